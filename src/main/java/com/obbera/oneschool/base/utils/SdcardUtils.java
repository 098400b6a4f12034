/*
 * Keeps one lazily created SdcardUtils holding the app's storage directories, all under
 * obbera/oneschool. initStoragePath must run with an Activity before the getters return anything
 * but null. It picks a root: external storage when it is mounted and the write permission is held,
 * otherwise a writable internal path found by initInternalStoragePath, otherwise the app's files
 * directory. It then creates every directory. The setters let individual paths be replaced
 * afterwards.
 */
package com.obbera.oneschool.base.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.obbera.oneschool.base.define.Define;

import java.io.File;

public class SdcardUtils {

    private String path;
    private String picPath;
    private String logPath;
    private String cachePath;
    private String downloadPath;
    private String expressionsPath;
    private String currentDirectory;
    private String internalStoragePath;
    private String savePicPath;

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static SdcardUtils instance;

    private SdcardUtils() {
        super();
    }

    public static SdcardUtils getInstance() {
        if(instance==null){
            instance = new SdcardUtils();
        }
        return instance;
    }

    public String getPath() {
        return path;
    }

    public String getPicPath() {
        return picPath;
    }

    public void setPicPath(String picPath) {
        this.picPath = picPath;
    }

    public String getSavePicPath() {
        return savePicPath;
    }

    public void setSavePicPath(String savePicPath) {
        this.savePicPath = savePicPath;
    }

    public String getLogPath() {
        return logPath;
    }

    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    public String getCachePath() {
        return cachePath;
    }

    public void setCachePath(String cachePath) {
        this.cachePath = cachePath;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public void setDownloadPath(String downloadPath) {
        this.downloadPath = downloadPath;
    }

    public String getExpressionsPath() {
        return expressionsPath;
    }

    public void setExpressionsPath(String expressionsPath) {
        this.expressionsPath = expressionsPath;
    }

    /**
     * Only the read-write MEDIA_MOUNTED state counts; a read-only mount reports false.
     */
    public boolean isSDCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * 初始化内部存储区路径
     */
    private void initInternalStoragePath(Activity activity) {
        if (!isSDCardMounted()) {
            return;
        }

        // On API 23 and above without the write permission, this asks the user and returns without
        // scanning. The answer arrives later in the Activity, where request code 100 identifies
        // it.
        if (Build.VERSION.SDK_INT >= 23 &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
            return;
        }

        // 检查常用存储区
        String[] storagePaths = Define.INTERNAL_STORAGE_PATHS;
        // The first candidate from Define that is readable and writable is taken as it is, with no
        // separator appended. Otherwise its visible subdirectories are tried in listing order, and
        // the first writable one is taken with a trailing separator. Example: if "/a" fails but
        // "/a/b" passes, the result is "/a/b/".
        for (String path : storagePaths) {
            if (FileUtil.isFileCanReadAndWrite(path)) {
                internalStoragePath = path;
                return;
            } else {
                File file = new File(path);
                if (file.isDirectory()) {
                    // listFiles can return null, for example on an I/O error; such a path is
                    // then skipped.
                    File[] folders = file.listFiles();
                    for (File folder : folders != null ? folders : new File[0]) {
                        if (folder != null && folder.isDirectory()
                            && !folder.isHidden()
                                && FileUtil.isFileCanReadAndWrite(folder.getPath())) {
                            internalStoragePath = folder.getPath();
                            if (!internalStoragePath.endsWith(File.separator)) {
                                internalStoragePath += File.separator;
                            }
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * First sets every path under the app files directory, then overrides them with external
     * storage when it is mounted and write permission is held, or else with the scanned internal
     * path. All paths except path
     * end with a separator.
     */
    public void initStoragePath(Activity activity) {
        // The scan runs first, so it may start a permission request before any path is set.
        initInternalStoragePath(activity);
        // Ends with a separator, so the fallback paths below join without a doubled separator.
        currentDirectory = activity.getFilesDir().getAbsolutePath().concat(File.separator);

        // Example: with a files directory of "/x/files", path becomes "/x/files/obbera/oneschool"
        // and cachePath "/x/files/obbera/oneschool/.cache/".
        path = currentDirectory + "obbera" + File.separator
                   + "oneschool";
        cachePath = currentDirectory + "obbera" + File.separator + "oneschool"
                        + File.separator + ".cache" + File.separator;
        // The last segment, .nomedia, is created as a directory, and pictures go inside it.
        picPath = currentDirectory + "obbera" + File.separator + "oneschool"
                      + File.separator + ".pic" + File.separator + ".nomedia" +
                      File.separator;

        expressionsPath = currentDirectory + "obbera" + File.separator
                           + "oneschool" + File.separator + ".expressions" + File.separator;
        savePicPath = currentDirectory + "obbera" + File.separator + "oneschool"
                          + File.separator + "save" + File.separator;
        logPath = currentDirectory + "obbera" + File.separator + "oneschool"
                      + File.separator + ".log" + File.separator;
        downloadPath = currentDirectory + "obbera" + File.separator
                           + "oneschool" + File.separator + ".download" + File.separator;
        String sdcardPath = null;
        // Same permission test as initInternalStoragePath; below API 23 storage permissions are
        // granted at install, so no runtime check is made.
        if (isSDCardMounted() && (Build.VERSION.SDK_INT < 23
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED)) {
            sdcardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        } else if (internalStoragePath != null) {
            sdcardPath = internalStoragePath;
        }
        if (sdcardPath != null) {
            // When internalStoragePath came from the subdirectory branch it already ends with a
            // separator, so concat doubles it; java.io.File collapses the repeat.
            path = sdcardPath.concat(File.separator) + "obbera" + File.separator
                       + "oneschool";
            cachePath = sdcardPath.concat(File.separator) + "obbera" + File.separator
                            + "oneschool" + File.separator + ".cache" + File.separator;
            picPath = sdcardPath.concat(File.separator) + "obbera" + File.separator
                          + "oneschool" + File.separator + ".pic" + File.separator + ".nomedia" +
                          File.separator;
            expressionsPath = sdcardPath.concat(File.separator) + "obbera" + File.separator
                               + "oneschool" + File.separator + ".expressions" + File.separator;
            savePicPath = sdcardPath.concat(File.separator) + "obbera" + File.separator
                              + "oneschool" + File.separator + "save" + File.separator;
            logPath = sdcardPath.concat(File.separator) + "obbera" + File.separator
                          + "oneschool" + File.separator + ".log" + File.separator;
            downloadPath = sdcardPath.concat(File.separator) + "obbera" + File.separator
                               + "oneschool" + File.separator + ".download" + File.separator;
        }

        // mkdirs also creates missing parents, and its result is ignored, so a directory that
        // cannot be created goes unreported.
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        File cache = new File(cachePath);
        if (!cache.exists()) {
            cache.mkdirs();
        }
        File pic = new File(picPath);
        if (!pic.exists()) {
            pic.mkdirs();
        }
        File save = new File(savePicPath);
        if (!save.exists()) {
            save.mkdirs();
        }
        File saveLog = new File(logPath);
        if (!saveLog.exists()) {
            saveLog.mkdirs();
        }
        File download = new File(downloadPath);
        if (!download.exists()) {
            download.mkdirs();
        }
        File expressionsFile = new File(expressionsPath);
        if(!expressionsFile.exists()){
            // mkdir creates only the last level, which is enough because path, its parent, was
            // created above.
            expressionsFile.mkdir();
        }
    }
}
