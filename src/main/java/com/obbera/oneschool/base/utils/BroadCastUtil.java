/*
 * Sends app-wide refresh signals as Android broadcasts: each static method builds an Intent that
 * carries only an action string and sends it, so any receiver whose filter lists that exact action
 * is notified, and no data rides along with it.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.content.Intent;

import com.obbera.oneschool.application.XiaoYouApp;

public class BroadCastUtil {
    public static void refreshTopicLikeCount(Context context) {
        Intent intent = new Intent();
        // The action text is the only link to receivers, so renaming it stops delivery to every
        // filter that still uses the old string.
        intent.setAction("refresh_topic_list_like");
        context.sendBroadcast(intent);
    }

    public static void refreshFollowStatus(Context context) {
        Intent intent = new Intent();
        intent.setAction("refresh_follow");
        context.sendBroadcast(intent);
    }

    public static void refreshBlackStatus(Context context) {
        Intent intent = new Intent();
        intent.setAction("blacklist");
        context.sendBroadcast(intent);
    }

    public static void refreshCollectStatus(Context context) {
        Intent intent = new Intent();
        intent.setAction("collectpost");
        context.sendBroadcast(intent);
    }

    public static void selectMessageFragment(Context context) {
        Intent intent = new Intent();
        intent.setAction("select_message_fragment_action");
        context.sendBroadcast(intent);
    }
    public static void refreshUnreadCountInfo(Context context) {
        Intent intent = new Intent();
        intent.setAction("refreshUnreadAction");
        context.sendBroadcast(intent);
    }

    /**
     * 广播删除贴子
     */
    public static void refreshDeleteTopic(Context context) {
        Intent intent = new Intent();
        intent.setAction("deletetopic");
        context.sendBroadcast(intent);
    }

    /**
     * 广播发帖，刷新界面
     */
    public static void refreshPostTopic(Context context) {
        Intent intent = new Intent();
        intent.setAction("sendnews");
        context.sendBroadcast(intent);
    }
    /**
     * This one sends through the instance returned by XiaoYouApp.getInstance() rather than a
     * caller's Context, so callers need no Context of their own.
     */
    public static void relogin() {
        Intent intent = new Intent();
        intent.setAction("reLogin");
        XiaoYouApp.getInstance().sendBroadcast(intent);
    }

    /**
     * Like the others, this adds no extras, so receivers get no identifier and cannot tell what
     * changed.
     */
    public static void refreshComments(Context context){
        Intent intent = new Intent();
        intent.setAction("comments");
        context.sendBroadcast(intent);
    }

}
