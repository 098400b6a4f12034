/*
 * Reads and writes whole text files in UTF-8; copies, measures and deletes files; clears the
 * picture cache; and moves the login user cache out of the cache directory. Deletion goes through
 * safelyDelete. checkAndChangeUserinfoPath chains copyFile and safelyDelete, so the old file
 * disappears only after a successful copy.
 */
package com.obbera.oneschool.base.utils;

import android.app.Activity;

import com.obbera.oneschool.base.data.LoginUserDataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写工具
 */
public class FileUtil {

    private static final String ENCODING = "UTF-8";

    /**
     * 读出整个文件的文本
     */
    public static String Read(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Reads in 4 KB chunks until -1, so the whole file is buffered before decoding.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Decodes all bytes at once, so a multi-byte character split across two chunks stays
            // intact.
            return out.toString(ENCODING);
        } finally {
            in.close();
        }
    }

    /**
     * 用 content 覆盖写入文件
     */
    public static void Write(String path, String content) throws IOException {
        // Opening without append truncates an existing file. A missing parent directory makes this
        // throw, which writeToFile avoids.
        OutputStream out = new FileOutputStream(path);
        try {
            out.write(content.getBytes(ENCODING));
        } finally {
            out.close();
        }
    }

    /**
     * 写入文件，目录不存在时先创建；失败只打印
     */
    public static void writeToFile(String path, String content) {
        try {
            File file = new File(path);
            // A bare file name has no parent, so this check avoids a null dereference; mkdirs does
            // nothing when the directories already exist.
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            Write(path, content);
        } catch (IOException e) {
            // Errors are only printed, so callers can't tell whether the write happened.
            e.printStackTrace();
        }
    }

    public static boolean copyFile(String fromPath, String toPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(fromPath);
            out = new FileOutputStream(toPath);
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Returns true once every byte has been written; a failure on the later close is
            // ignored.
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (in != null) in.close();
                if (out != null) out.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * 文件或目录（递归）的字节数
     */
    public static long getFileSize(File file) throws Exception {
        // Plain files return their length; a path that doesn't exist gets 0 from length.
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        // listFiles gives null for an unreadable directory, which then counts as 0 bytes.
        if (children != null) {
            for (File child : children) {
                size += getFileSize(child);
            }
        }
        return size;
    }

    public static boolean isFileCanReadAndWrite(String path) {
        File file = new File(path);
        return file.exists() && file.canRead() && file.canWrite();
    }

    /**
     * 先改名再删除，避免删除中的文件被同名新文件占用
     */
    public static void safelyDelete(File file) {
        // Appends the current milliseconds to the absolute path, e.g. a.jpg becomes a.jpg123, so
        // the original name is free at once.
        File renamed = new File(file.getAbsolutePath() + System.currentTimeMillis());
        if (file.renameTo(renamed)) {
            renamed.delete();
        } else {
            // If the rename fails, the file is deleted under its own name.
            file.delete();
        }
    }

    /**
     * 清空图片缓存目录中的文件
     */
    public static void deletePictureCacheFolderUselessFile() {
        File[] files = new File(SdcardUtils.getInstance().getPicPath()).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Only direct files are removed; subdirectories and their contents stay.
            if (file.isFile()) {
                safelyDelete(file);
            }
        }
    }

    /**
     * 旧版把登录用户缓存放在缓存目录，迁到应用私有目录
     */
    public static void checkAndChangeUserinfoPath(Activity activity) {
        String cachePath = SdcardUtils.getInstance().getCachePath();
        // Skips the move when there is no cache path.
        if (cachePath == null) {
            return;
        }
        // cachePath is joined to the name directly, so it must already end with a separator.
        File oldFile = new File(cachePath + LoginUserDataSource.LOGIN_USER_CACHE);
        File newFile = new File(activity.getFilesDir(), LoginUserDataSource.LOGIN_USER_CACHE);
        // Runs only when the old file exists and the new one doesn't, so an existing new file is
        // never overwritten. The old file is deleted only after copyFile succeeds, so a failed
        // copy leaves it in place for the next try.
        if (oldFile.exists() && !newFile.exists() && copyFile(oldFile.getAbsolutePath(), newFile.getAbsolutePath())) {
            safelyDelete(oldFile);
        }
    }
}
