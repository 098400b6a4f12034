/*
 * Builds one status-bar notification at construction and posts it when showNotification is called.
 * The constructor stores the id, channel, title and content, then configures a
 * NotificationCompat.Builder with icons, auto-cancel and default sound, vibration and lights.
 * showNotification adds a tap intent that opens XiaoyouMainActivity with the extra "message" set
 * to 4. It then posts through NotificationManager after registering a channel on Android O and
 * later, or through NotificationManagerCompat on earlier versions.
 */
package com.obbera.oneschool.module.IM.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

/**
 * 消息发送辅助类
 */
public class NotificationHelper extends ContextWrapper {

    /**
     * Set in createChannel, on the Android O path only.
     */
    private NotificationManager notificationManager;
    /**
     * Set in initCompatManager, on the pre-O path only.
     */
    private NotificationManagerCompat notificationManagerCompat;
    private android.support.v4.app.NotificationCompat.Builder builder;
    /**
     * 消息的id
     */
    private int notificationId = 1;
    /**
     * 推送通道
     */
    private String channelId = String.valueOf(notificationId);

    private String title;
    private String content;
    private Context context;

    public NotificationHelper(Context context, int id, String channelID, String title, String content) {
        super(context);
        this.context = context;
        this.notificationId = id;
        // A null channel id falls back to the notification id as text; for example, id 7 gives
        // channel "7".
        this.channelId = (channelID != null) ? channelID : notificationId + "";
        this.title = title;
        this.content = content;
        // Runs last because building reads title, content and channelId, which must already be
        // set.
        buildNotification();
    }


    public void showNotification() {
        if(context == null){
            return ;
        }
        Intent notificationIntent = new Intent(context, XiaoyouMainActivity.class);
        notificationIntent.putExtra("message", 4);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching PendingIntent and replaces
        // its extras.
        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);
        this.postNotification(builder);
    }

    /**
     * 发送消息 分API处理
     *
     * @param builder 相关的消息
     */
    private void postNotification(android.support.v4.app.NotificationCompat.Builder builder) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On Android O and later, the channel must exist before notify, or the notification is
            // not shown.
            createChannel();
            notificationManager.notify(notificationId, builder.build());
        } else {
            initCompatManager();
            notificationManagerCompat.notify(notificationId, builder.build());
        }
    }

    /**
     * 创建NotificationCompat.Builder
     */
    private void buildNotification() {
        builder = createBuilder(getApplicationContext(), channelId);
        builder.setSmallIcon(R.mipmap.obbera_icon);
        builder.setContentTitle(title);//标题
        builder.setContentText(content);//内容
        builder.setAutoCancel(true); //用户点击后消失提示指示的通知
        builder.setWhen(System.currentTimeMillis());//通知产生的时间，会在通知信息里显示
        // -1 equals NotificationCompat.DEFAULT_ALL, which turns on the default sound, vibration
        // and lights.
        builder.setDefaults(-1);//使用默认声音、震动和灯光
        //设置大图标
        builder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.obbera_icon));
    }

    private android.support.v4.app.NotificationCompat.Builder createBuilder(Context context, String channelID) {
        // Assigns the field itself as well as returning it, so the caller's assignment stores the
        // same builder.
        builder = new android.support.v4.app.NotificationCompat.Builder(context, channelID);
        return builder;
    }

    /**
     * 初始化notificationManagerCompat实例
     */
    private void initCompatManager() {
        notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
    }

    /**
     * 创建NotificationChannel
     */
    private void createChannel() {
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // NotificationChannel exists only from API 26, so the constructor call is guarded here
        // too.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // "channel_name" is the channel name shown to the user, and the channel uses default
            // importance.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "channel_name", NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }
}
