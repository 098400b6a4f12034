/*
 * Guards actions against visitors by sending them to login, and opens a post's detail screen after
 * a short delay on the main thread.
 */
package com.obbera.oneschool.base.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.tool.ToolUtil;

/**
 * 访客限制与帖子跳转
 */
public class TopicAndNewsPrivacyUtil {

    /**
     * 打开帖子前的延时（毫秒）
     */
    private static final long START_NEWS_DELAY = 300;

    /**
     * 未登录（访客）时打开登录页并返回 true，调用方随即中止操作
     */
    public static boolean loginIfVistor(Context context) {
        // Logged-in users get false and nothing opens.
        if (ToolUtil.isAlreadyLogin()) {
            return false;
        }
        ActivityLauncher.startToLoginAndRegisterActivity(context);
        return true;
    }

    /**
     * 稍后打开帖子详情；tid 为帖子所在话题，详情页不需要它
     */
    public static void delayStartNewsActivity(final Context context, final long pid, long tid) {
        // Posts to the main looper, so this can be called from any thread; the screen opens 300 ms
        // later, and context is held until then.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The last argument is true exactly when context is not an Activity.
                ActivityLauncher.startToNewsDetailActivity(context, pid, !(context instanceof Activity));
            }
        }, START_NEWS_DELAY);
    }
}
