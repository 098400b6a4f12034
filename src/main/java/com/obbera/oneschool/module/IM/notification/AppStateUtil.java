/*
 * Decides whether this app is in the background by asking ActivityManager what is in the
 * foreground. Newer APIs check the running processes, and older ones check the top task.
 */
package com.obbera.oneschool.module.IM.notification;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import java.util.List;

/**
 * App状态工具类
 */
public class AppStateUtil {
    /**
     * 判断程序是否在后台运行。
     *
     * @return 如果在前台运行，返回false，否则，返回true
     */
    public static boolean isAppInBackground(Context context) {
        // Background is assumed until a foreground match is found.
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 21 on, getRunningTasks is deprecated, so the process list is checked instead.
        if (android.os.Build.VERSION.SDK_INT > 20) {
            for (ActivityManager.RunningAppProcessInfo runningProcess : am.getRunningAppProcesses()) {
                // A foreground process whose package list contains this package marks the app as
                // foreground; all other processes are ignored.
                if (runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    for (String activeProcess : runningProcess.pkgList) {
                        if (activeProcess.equals(context.getPackageName())) {
                            isInBackground = false;
                        }
                    }
                }
            }
        } else {
            // The older path asks only for the most recent task and compares the package of its
            // top activity with this app's package.
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            ComponentName componentInfo = taskList.get(0).topActivity;
            if (componentInfo.getPackageName().equals(context.getPackageName())) {
                isInBackground = false;
            }
        }
        return isInBackground;
    }
}
