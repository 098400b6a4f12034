/*
 * Process-wide holder for the vibrator and the default notification ringtone, both obtained in
 * init. vibrate and playRingtone do nothing until init has run. Each also consults an overridable
 * check, which returns true by default.
 */
package com.obbera.oneschool.module.IM.notification;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

/**
 * 警告管理者，包括震动和铃声
 */
public class AlertManager {
    /**
     * Created lazily on the first getInstance call.
     */
    public static AlertManager instance;
    private Context context;
    private Vibrator vibrator;
    private Ringtone ringtone;

    public static AlertManager getInstance() {
        if (instance == null) {
            instance = new AlertManager();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        // init must run before vibrate or playRingtone; until then both fields are null and those
        // calls are ignored.
        vibrator = (Vibrator) this.context.getSystemService(Context.VIBRATOR_SERVICE);
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // getRingtone can return null when no ringtone is available, and the null check in
        // playRingtone covers that case.
        ringtone = RingtoneManager.getRingtone(this.context, uri);
    }

    /**
     * 震动
     */
    public void vibrate() {
        if (vibrator != null && canVibrate()) {
            // Vibrates for 300 milliseconds.
            vibrator.vibrate(300);
        }
    }

    /**
     * 播放铃声
     */
    public void playRingtone() {
        if (ringtone != null && canPlayRingtone()) {
            ringtone.play();
        }
    }

    /**
     * 是否可以播放铃声
     * 子类可进行覆写，重新进行判断
     * @return 默认可以播放铃声
     */
    protected boolean canPlayRingtone() {
        return true;
    }

    /**
     * 是否可以震动
     * 子类可进行覆写，重新进行判断
     * @return 默认可以震动
     */
    protected boolean canVibrate() {
        return true;
    }
}
