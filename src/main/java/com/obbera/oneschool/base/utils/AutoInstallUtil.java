/*
 * Opens the system package installer on a downloaded APK path with an ACTION_VIEW intent, using a
 * FileProvider content URI from API level 24 and a plain file URI below it.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 调起系统安装界面安装下载好的 apk
 */
public class AutoInstallUtil {

    public static void install(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Android 7 起不能把 file:// 交给别的应用，经应用的 FileProvider 授权读取
        Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context,
                "com.obbera.oneschool.uikit.fileprovider", new File(apkPath)) : Uri.fromFile(new File(apkPath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets a non-Activity context start the installer, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
