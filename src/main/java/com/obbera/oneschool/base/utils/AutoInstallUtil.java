/*
 * Opens the system package installer on the apk at the given path, using a file Uri with the apk
 * MIME type.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 调起系统安装界面安装下载好的 apk
 */
public class AutoInstallUtil {

    public static void install(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // Needed because context may not be an Activity, and starting an activity from any other
        // kind of context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
