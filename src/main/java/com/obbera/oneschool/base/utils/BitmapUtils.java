/*
 * Reads an image file's width and height without decoding its pixels.
 */
package com.obbera.oneschool.base.utils;

import android.graphics.BitmapFactory;

/**
 * 位图尺寸工具
 */
public class BitmapUtils {

    /**
     * 只读文件头取图片宽高 {宽, 高}
     */
    public static int[] getImageWH(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag set, decodeFile returns null and only fills outWidth and outHeight; both
        // are -1 when the file can't be decoded.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }
}
