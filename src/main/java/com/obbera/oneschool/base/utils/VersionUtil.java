/*
 * Returns the installed app's versionName from the package manager for its own package, or an
 * empty string when that lookup fails.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obbera.oneschool.application.XiaoYouApp;

/**
 * 应用版本信息
 */
public class VersionUtil {

    public static String getAppVersionName() {
        Context context = XiaoYouApp.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
