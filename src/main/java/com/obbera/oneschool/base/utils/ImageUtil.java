/*
 * Reads images with downsampling and EXIF rotation, shrinks them by JPEG quality or by scaling,
 * saves them as JPEG, and checks names and URLs. isNeedRotateBitmap returns the ExifInterface that
 * the five-argument loadBitmap uses for rotation, and that overload builds on the sampled decode.
 * Size limits are in KB, measured as the encoded byte count divided by 1024 and rounded down.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片读取、旋转、压缩与保存
 */
public class ImageUtil {

    /**
     * 上传后的图片所在的七牛域名，见 UploadFileHelper
     */
    private static final String QINIU_HOST = "http://cdn.example/";

    /**
     * 微信缩略图边长
     */
    private static final int THUMB_SIZE = 150;

    /**
     * 需要旋转时返回图片的 ExifInterface，不需要或读取失败时返回 null
     */
    public static ExifInterface isNeedRotateBitmap(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Returning the ExifInterface lets the caller pass it to loadBitmap without reading
            // the file's EXIF again.
            return getRotateDegree(exif) != 0 ? exif : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static int getRotateDegree(ExifInterface exif) {
        // Only the three plain rotations are handled. A missing tag or a mirrored orientation
        // gives 0, so no rotation is applied.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    public static Bitmap loadBitmap(Context context, String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 按目标宽高取采样率解码
     */
    public static Bitmap loadBitmap(Context context, String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        if (width > 0 && height > 0) {
            // Doubles the sample size while halving once more still leaves both sides at least the
            // target. E.g. 4000x3000 aimed at 1000x750 goes 1, 2, 4 and stops at 4 because 4000/8
            // < 1000, decoding to 1000x750. Zero or negative targets keep 1.
            while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
                sampleSize *= 2;
            }
        }
        // The first decode only filled in the bounds; clearing the flag makes the second decode
        // produce pixels.
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 解码后按 exif 的方向旋转
     */
    public static Bitmap loadBitmap(Context context, String path, int width, int height, ExifInterface exif) {
        Bitmap bitmap = loadBitmap(context, path, width, height);
        int degree = exif != null ? getRotateDegree(exif) : 0;
        // A failed decode, or no rotation needed, returns the bitmap unchanged.
        if (bitmap == null || degree == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap can return the same instance, and recycling that would break the returned
        // bitmap, so only a distinct source is recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    /**
     * 逐步降低 JPEG 质量，直到不超过 maxSize KB 后写入文件；质量降到 10 仍超出时返回 false
     */
    public static boolean compressBmpToFile(Bitmap bitmap, File file, int maxSize) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        // Steps quality down from 100 by 10 to a floor of 10. E.g. maxSize 200, with 350 KB at 100
        // and 190 KB at 80, writes the quality-80 version.
        while (baos.size() / 1024 > maxSize && quality > 10) {
            quality -= 10;
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        }
        // If the image is still too large at quality 10, nothing is written.
        if (baos.size() / 1024 > maxSize) {
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Writes the bytes already encoded rather than compressing again.
            baos.writeTo(out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * 缩小位图直到 JPEG 不超过 targetSize KB（微信缩略图限制）
     */
    public static Bitmap compressImageToTargetSize(Bitmap bitmap, int targetSize) {
        Bitmap result = bitmap;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Quality is fixed at 85; only the dimensions change.
        result.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        while (baos.size() / 1024 > targetSize && result.getWidth() > 1 && result.getHeight() > 1) {
            // Each round keeps 4/5 of each side with integer division, e.g. 1000x800 to 800x640 to
            // 640x512. The loop also stops once a side reaches 1, so the result may still exceed
            // targetSize. The input bitmap itself is never changed.
            result = Bitmap.createScaledBitmap(result, result.getWidth() * 4 / 5, result.getHeight() * 4 / 5, true);
            baos.reset();
            result.compress(Bitmap.CompressFormat.JPEG, 85, baos);
        }
        return result;
    }

    /**
     * 先编码成字节数组，再按缩略图边长采样解码，缩小位图占用的内存
     */
    public static Bitmap compressBitmapMemorySizeFromByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encoding at quality 100 and decoding again makes it possible to use inSampleSize, which
        // only applies on decode.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Uses the same doubling rule as loadBitmap, against THUMB_SIZE on both sides. E.g.
        // 1200x900 stops at 4 because 900/8 < 150, giving 300x225.
        while (bitmap.getWidth() / (options.inSampleSize * 2) >= THUMB_SIZE
                && bitmap.getHeight() / (options.inSampleSize * 2) >= THUMB_SIZE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    public static boolean saveBitmap(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(path);
        // Creates any missing directories so that opening the stream does not fail for a new
        // folder.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Returns compress's own result. The file is written as JPEG whatever extension path
            // has.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean isFromQiniu(String url) {
        // A plain prefix test against the full host string, so the scheme must match exactly.
        return url != null && url.startsWith(QINIU_HOST);
    }

    public static boolean isImage(String fileName) {
        if (fileName == null) {
            return false;
        }
        // Lowercasing makes the extension test case-insensitive. Only the name is checked, not the
        // content as FileType does.
        String name = fileName.toLowerCase();
        return name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
                || name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp");
    }
}
