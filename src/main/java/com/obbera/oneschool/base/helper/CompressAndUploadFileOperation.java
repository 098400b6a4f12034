/*
 * Prepares a local image for upload and then uploads it through UploadFileHelper. Callers
 * construct it with a path, set an UploadCallback, and call compressOrRotatePicture. That method
 * compares the file's size in KB with a target, applies the WebP and GIF rules, checks EXIF for
 * rotation, and writes any changed image to a new file. startUpload then sends that resulting file
 * and relays success, failure and progress to the callback. Every failure reaches onFail as an
 * ErrorData holding one XYError. Writes to uploadCallback and most reports through it hold the
 * class-wide lock.
 */
package com.obbera.oneschool.base.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.util.Log;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYError;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.BitmapUtils;
import com.obbera.oneschool.base.utils.FileUtil;
import com.obbera.oneschool.base.utils.ImageUtil;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.base.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 压缩并上传图片至七牛
 */
public class CompressAndUploadFileOperation {

    /**
     * Used for string resources, bitmap loading and the low-memory broadcast.
     */
    private Context context;

    //七牛图片帮助类
    private UploadFileHelper uploadFileHelper;
    //上传图片的大小(KB)
    private long uploadImageFileSize;
    //待压缩文件
    private File uploadImageFile;
    //压缩后或者旋转后的文件
    private String compressPathOrUploadPicturePath;
    // 上传时候的进度
    private double lastProcess;
    /**
     * May be null. Each report checks it first, so with no callback, failures are only signalled
     * by return values.
     */
    private UploadCallback uploadCallback;

    private String uploadImageFilePath;
    /**
     * Stay 0 until compressOrRotatePicture reads the final file's dimensions.
     */
    private int pictureWidth = 0, pictureHeight = 0;

    //是否是Gif图片
    private boolean isGif = false;

    public CompressAndUploadFileOperation(String uploadImageFilePath, Context context) {
        this.uploadImageFilePath = uploadImageFilePath;
        this.uploadImageFile = new File(uploadImageFilePath.replace("file://", ""));
        this.context = context;
    }

    public long getUploadImageFileSize() {
        return uploadImageFileSize;
    }

    public File getUploadImageFile() {
        return uploadImageFile;
    }

    public void setUploadImageFile(File uploadImageFile) {
        this.uploadImageFile = uploadImageFile;
    }

    /**
     * 开始压缩或者旋转图片，等待回调结果
     *
     * @param compressOrRotateOption 压缩/旋转的参数
     * @return true,正确执行过程，false，执行过程中存在异常，执行过程中如果发生错误，则通过onFail回调错误消息
     */
    public boolean compressOrRotatePicture(@NonNull CompressOrRotateOption compressOrRotateOption) {
        // Stays true if the size check below throws before assigning it.
        boolean needCompressImageFile = true;
        String localFilePath = uploadImageFile.getAbsolutePath();
        // Target size in KB, either fixed or a percentage of this file's size.
        int compressImageSize = compressOrRotateOption.getCompressSize(uploadImageFile);
        //查看文件大小是否超过需要压缩的大小
        try {
            // Bytes are integer-divided to KB. For example, a 300 KB file with a 200 KB target
            // needs compressing; a 150 KB file does not.
            long fileSize = FileUtil.getFileSize(new File(localFilePath)) / 1024;
            // 如果文件大于需要压缩的大小，则一定需要压缩
            needCompressImageFile = fileSize > compressImageSize;
            // WebP files are always compressed, whatever their size.
            if (ToolUtil.isWebp(localFilePath)) {
                //Webp格式默认压缩
                needCompressImageFile = true;
            }
            isGif = StringUtil.isGif(localFilePath);
            // A GIF over the target but under 5120 KB is uploaded as is. For example, a 3000 KB
            // GIF with a 200 KB target skips compression, while a 6000 KB GIF fails in the next
            // check.
            if(isGif && (needCompressImageFile) && fileSize<5120){
                //gif图小于5M就不压缩处理了
                needCompressImageFile = false;
            }
            if (isGif && (needCompressImageFile)) {
                //gif不压缩，直接通知图片过大
                callbackError(context.getResources().getString(R.string.gif_picture_size_limit));
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //查看图片是否需要旋转
        ExifInterface exifInterface = ImageUtil.isNeedRotateBitmap(localFilePath);
        // A non-null EXIF result is the signal that rotation is needed.
        boolean needRotate = exifInterface == null ? false : true;

        //获取图片旋转压缩后的文件（即将被上传到七牛的）路径
        compressPathOrUploadPicturePath = getUploadPicturePath(needCompressImageFile, needRotate, localFilePath);

        if (needCompressImageFile) {//压缩图片
            try {
                //获得图片的宽度
                int[] widthHeightArray = BitmapUtils.getImageWH(localFilePath);
                // The bitmap is loaded at the full width and height read from the file.
                Bitmap bitmap = ImageUtil.loadBitmap(context, localFilePath, widthHeightArray[0], widthHeightArray[1]);
                File compressToFile = new File(compressPathOrUploadPicturePath);
                // Compresses to the target size into the new file. If that size cannot be reached,
                // the method reports through onFail and returns false.
                if (ImageUtil.compressBmpToFile(bitmap, compressToFile, compressImageSize)) {
                    bitmap.recycle();
                } else {
                    callbackError("图片过大,无法压缩至指定大小");
                    return false;
                }
                if (needRotate) {//如果也需要旋转，则执行旋转并压缩
                    // Reloads the just-compressed file with the EXIF data and rewrites the same
                    // path, compressing to the target again.
                    int[] sizeWH = rotatoUploadPicture(compressPathOrUploadPicturePath, compressImageSize, exifInterface);

                    // {-1, -1} is rotatoUploadPicture's signal that recompression failed.
                    if (sizeWH != null && sizeWH.length == 2 && sizeWH[0] == -1 && sizeWH[1] == -1) {
                        callbackError("旋转失败" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                        return false;
                    }

                    // Takes the same class lock as setUploadCallback, so the callback cannot be
                    // swapped during the report.
                    synchronized (CompressAndUploadFileOperation.class) {
                        if (uploadCallback != null) {
                            uploadCallback.onRotate(sizeWH[0], sizeWH[1]);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // On running out of memory, sends a "clearFragment" broadcast and requests garbage
                // collection before reporting failure.
                Intent c = new Intent();
                c.setAction("clearFragment");
                context.sendBroadcast(c);
                System.gc();
                callbackError("图片占用内存过大,请重试");
                return false;
            } catch (NullPointerException e) {
                callbackError("空指针异常" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                return false;
            }

        } else {
            // The original is copied first, so rotation overwrites the copy and the source file is
            // left untouched.
            if (needRotate) {//不需要压缩但需要旋转。则执行：复制(压缩路径)->旋转并覆盖旋转后的压缩文件
                try {
                    if (!FileUtil.copyFile(localFilePath, compressPathOrUploadPicturePath)) {
                        callbackError("复制失败" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                        return false;
                    }
                } catch (OutOfMemoryError e) {
                    Intent c = new Intent();
                    c.setAction("clearFragment");
                    context.sendBroadcast(c);
                    System.gc();
                    callbackError("图片占用内存过大,请重试");
                    return false;
                } catch (NullPointerException e) {
                    callbackError("空指针异常" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                    return false;
                }
                int[] sizeWH = rotatoUploadPicture(compressPathOrUploadPicturePath, compressImageSize, exifInterface);
                if (sizeWH != null && sizeWH.length == 2 && sizeWH[0] == -1 && sizeWH[1] == -1) {
                    callbackError("旋转失败" + context.getResources().getString(R.string.chat_to_ciyo_jiang));
                    return false;
                }
                synchronized (CompressAndUploadFileOperation.class) {
                    if (uploadCallback != null) {
                        uploadCallback.onRotate(sizeWH[0], sizeWH[1]);
                    }
                }
            }
        }
        // Records the final file's size in KB, which startUpload uses for progress, and its
        // dimensions. A failure here is only logged and still returns true.
        File uploadFile = new File(compressPathOrUploadPicturePath);
        try {
            uploadImageFileSize = FileUtil.getFileSize(uploadFile) / 1024;

            int[] widthHeight = BitmapUtils.getImageWH(compressPathOrUploadPicturePath);
            if (widthHeight != null && widthHeight.length == 2) {
                pictureWidth = widthHeight[0];
                pictureHeight = widthHeight[1];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 开始上传
     */
    public void startUpload() {
        // compressOrRotatePicture must have run first. Before that the path is null and
        // constructing the File throws NullPointerException.
        Uri uri = Uri.fromFile(new File(compressPathOrUploadPicturePath));
        uploadFileHelper = new UploadFileHelper(context, uri);
        uploadFileHelper.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
            @Override
            public void onResponse(String imageUrl) {
                synchronized (CompressAndUploadFileOperation.class) {
                    if (uploadCallback != null) {
                        uploadCallback.onSuccess(imageUrl, uploadImageFilePath);
                    }
                }
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                synchronized (CompressAndUploadFileOperation.class) {
                    if (uploadCallback != null) {
                        uploadCallback.onFail(errorData);
                    }
                }
            }

            @Override
            public void onProcess(double process, double totalSize) {
                // Reports the KB uploaded since the previous call, scaled by uploadImageFileSize.
                // For example, with 200 KB and process moving from 0.25 to 0.5, 100 − 50 = 50 is
                // reported. When the size is 0, nothing is reported. Unlike the other reports,
                // this one takes no lock.
                if (uploadCallback != null) {
                    if (uploadImageFileSize != 0) {
                        long processSize = (long) (uploadImageFileSize * process) - (long) (uploadImageFileSize * lastProcess);
                        uploadCallback.onProgress(processSize);
                        lastProcess = process;
                        Log.d("asdsfad", "processSize" + process);
                    }
                }
            }
        });

    }

    /**
     * 停止上传任务
     */
    public void stopUpload() {
        // Before startUpload there is no helper, and this does nothing.
        if (uploadFileHelper != null) {
            uploadFileHelper.setCancelled(true);
        }
    }

    /**
     * 根据需要是否需要压缩或旋转来决定是否需要创建一个新的文件以作为：压缩或旋转后的文件 。
     */
    private String getUploadPicturePath(boolean needCompressImageFile, boolean needRotateImageFile, String filepath) {
        // Both the compress case and the rotate-only case get a new timestamped ".jpg" name in the
        // pictures directory, so the source is never overwritten.
        String newFilePath = null;
        if (needCompressImageFile) {//压缩图片
            newFilePath = SdcardUtils.getInstance().getPicPath() + "upload_" + System.currentTimeMillis() + ".jpg";
        } else if (needRotateImageFile) {//只旋转
            newFilePath = SdcardUtils.getInstance().getPicPath() + "upload_" + System.currentTimeMillis() + ".jpg";
        } else {
            newFilePath = filepath;
        }
        return newFilePath;
    }

    /**
     * 旋转压缩文件
     *
     * @param outFilePath 旋转路径
     * @param maxSize     压缩的大小
     * @return 旋转后图片的宽高
     */
    private int[] rotatoUploadPicture(String outFilePath, int maxSize, ExifInterface exifInterface) {
        // Loads the file at its stored size with the EXIF data passed to loadBitmap, and
        // compresses it back over the same path. Returns the loaded bitmap's width and height, or
        // {-1, -1} if compression failed.
        int[] widthHeightArray = BitmapUtils.getImageWH(outFilePath);// 获得图片的宽度
        Bitmap bitmap = ImageUtil.loadBitmap(context, outFilePath, widthHeightArray[0], widthHeightArray[1], exifInterface);
        File compressToFile = new File(outFilePath);
        boolean b = ImageUtil.compressBmpToFile(bitmap, compressToFile, maxSize);
        if (!b) {
            return new int[]{-1, -1};
        }
        int[] retArray = new int[]{bitmap.getWidth(), bitmap.getHeight()};
        bitmap.recycle();
        return retArray;
    }

    /**
     * 错误回调
     *
     * @param errorMessage 错误消息
     */
    private void callbackError(String errorMessage) {
        // Without a callback the error is dropped. Otherwise it sends one XYError with code 0, an
        // empty message, and the text as its display message.
        if (uploadCallback != null) {
            ErrorData errorData = new ErrorData();
            List<XYError> errorList = new ArrayList<>();
            XYError errorData1 = new XYError();
            errorData1.setCode(0);
            errorData1.setMessage("");
            errorData1.setDisplayMessage(errorMessage);
            errorList.add(errorData1);
            errorData.setErrors(errorList);
            uploadCallback.onFail(errorData);
        }
    }

    public UploadCallback getUploadCallback() {
        return uploadCallback;
    }

    public void setUploadCallback(UploadCallback uploadCallback) {
        // Uses the same class-wide lock as the callback reports in compressOrRotatePicture and the
        // upload responses.
        synchronized (CompressAndUploadFileOperation.class) {
            this.uploadCallback = uploadCallback;
        }
    }

    public String getUploadImageFilePath() {
        return uploadImageFilePath;
    }

    public void setUploadImageFilePath(String uploadImageFilePath) {
        this.uploadImageFilePath = uploadImageFilePath;
    }

    public int getPictureWidth() {
        return pictureWidth;
    }

    public int getPictureHeight() {
        return pictureHeight;
    }

    public boolean isGif(){
        return isGif;
    }

    /**
     * 上传回调
     */
    public interface UploadCallback {

        /**
         * 需要先旋转图片的情况下，旋转图片完成，得到长宽
         *
         * @param rotatedWidth  旋转后图片的宽
         * @param rotatedHeight 旋转后图片的高
         */
        void onRotate(int rotatedWidth, int rotatedHeight);

        /**
         * 上传成功回调
         *
         * @param qiniuUrl     七牛返回的url
         * @param localFileUrl 本地文件的url
         */
        void onSuccess(String qiniuUrl, String localFileUrl);

        /**
         * 上传失败回调
         *
         * @param errorData 错误信息
         */
        void onFail(ErrorData errorData);

        /**
         * @param progressSize 上传的进度
         */
        void onProgress(long progressSize);

    }

    /**
     * 压缩/旋转时候需要的参数
     */
    public static class CompressOrRotateOption {
        /**
         * Fixed target in KB, used when percentage mode is off.
         */
        private int compressSize;
        /**
         * -1 leaves percentage mode off; any positive value turns it on.
         */
        private float compressFromOriginalSizePercent = -1;

        public CompressOrRotateOption setCompressSize(int compressSize) {
            this.compressSize = compressSize;
            return this;
        }

        public float getCompressFromOriginalSizePercent() {
            return compressFromOriginalSizePercent;
        }

        public CompressOrRotateOption setCompressFromOriginalSizePercent(float compressFromOriginalSizePercent) {
            this.compressFromOriginalSizePercent = compressFromOriginalSizePercent;
            return this;
        }

        /**
         * In percentage mode the target is fileSize × percent / 100. For example, an 800 KB file
         * at 25 gives 200 KB. If the size cannot be read the target is 0. Otherwise the fixed
         * compressSize is returned.
         */
        public int getCompressSize(File file) {
            if (compressFromOriginalSizePercent > 0 && file != null) {
                try {
                    long fileSize = FileUtil.getFileSize(new File(file.getAbsolutePath())) / 1024;
                    return (int) (fileSize * (compressFromOriginalSizePercent / 100f));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return 0;
            }
            return compressSize;
        }
    }

}
