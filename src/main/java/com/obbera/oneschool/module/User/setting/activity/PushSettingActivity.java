package com.obbera.oneschool.module.User.setting.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.module.IM.notification2.IMPushSettingsManager;
import com.obbera.oneschool.module.User.bean.PushSet;

/**
 * 推送设置：新消息通知、声音、振动，保存在本地并同步到服务器
 */
public class PushSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private CheckBox messageBox;
    private CheckBox ringBox;
    private CheckBox vibrateBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.push_setting_view);
        setTitle(R.string.push_setting_title);
        messageBox = bind(R.id.cb_push_message, "PushMessage");
        ringBox = bind(R.id.cb_push_ring, "Pushring");
        vibrateBox = bind(R.id.cb_push_vibrate, "Pushvibrate");
    }

    private CheckBox bind(int id, String key) {
        CheckBox box = (CheckBox) findViewById(id);
        box.setTag(key);
        box.setChecked(AppSettings.loadBooleanPreferenceByKey(key, true));
        box.setOnCheckedChangeListener(this);
        return box;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppSettings.saveBooleanPreferenceByKey((String) buttonView.getTag(), isChecked);
        PushSet pushSet = new PushSet();
        pushSet.setMessage(messageBox.isChecked());
        pushSet.setRing(ringBox.isChecked());
        pushSet.setVibrate(vibrateBox.isChecked());
        pushSet.setLike(true);
        pushSet.setMention(true);
        pushSet.setComment(true);
        pushSet.setSchedule(true);
        pushSet.setTopicApply(true);
        pushSet.setFolloweePost(true);
        IMPushSettingsManager.getInstance().updatePushSettings(pushSet);
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
