/*
 * Compresses a list of local pictures and uploads them one at a time, then reports the resulting
 * URLs and a JSON annotation through UploadPictureManagerCallback. A caller sets paths and options
 * with the chained setters, sets a callback and calls startUpload. That builds one operation per
 * path, plus a second set when high quality is on, compresses all of them in an AsyncTask, and
 * then starts the first normal upload. Each success removes the finished operation and starts the
 * next, so the operation lists act as upload queues. All state lives in the single enum instance
 * and is cleared at each start or cancel.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.PictureUploadData;
import com.obbera.oneschool.base.bean.XYAnnotation;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.helper.CompressAndUploadFileOperation;
import com.obbera.oneschool.base.helper.CompressAndUploadFileOperation.CompressOrRotateOption;
import com.obbera.oneschool.base.helper.CompressAndUploadFileOperation.UploadCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The single INSTANCE holds every list and flag below, so all callers share one current run.
 */
public enum CompressAndUploadPictureManager {
    INSTANCE;

    public static final String TAG = "CompressAndUploadPictureManager";
    private Context context = XiaoYouApp.getInstance();

    /**
     * When true, each path is uploaded twice: first the normally compressed copy, then a second
     * copy compressed with the high-quality option.
     */
    private boolean isUploadHihgQuality = false;
    private boolean needWaterMark = true;
    private ArrayList<String> uploadPhotoPath = new ArrayList<>();

    //高画质模式下 是否压缩
    private boolean needCompress = true;

    /**
     * Pending operations for each pass; each success removes its entry, so a list is empty once
     * every picture of that pass has been uploaded.
     */
    private List<CompressAndUploadFileOperation> compressAndUploadFileOperations = new ArrayList<>();
    private List<CompressAndUploadFileOperation> highQualityCompressAndUploadFileOperations = new ArrayList<>();
    /**
     * One PictureUploadData per successful upload, in completion order; the first normal entry
     * supplies the annotation's main image.
     */
    private List<PictureUploadData> pictureUrList = new ArrayList<>();
    private List<PictureUploadData> highQualityPictureUrList = new ArrayList<>();
    private boolean isUploadingPicture = false;
    private boolean isCompressing = false;
    private boolean isNeedStopUploadPicture = false;
    /**
     * Sum of the prepared file sizes of both passes, added during compression. Because
     * progressSize counts what both passes report as written, the percentage in onProgress covers
     * the two passes together.
     */
    private long uploadPictureTotalSize = 0;
    private long progressSize = 0;

    //存储图片信息
    private String imageUrl;
    private float imageWidth;
    private float imageHeight;
    private String annotationJson;

    public boolean isUploadHihgQuality() {
        return isUploadHihgQuality;
    }

    public CompressAndUploadPictureManager setUploadHihgQuality(boolean uploadHihgQuality) {
        isUploadHihgQuality = uploadHihgQuality;
        return this;
    }

    public CompressAndUploadPictureManager setNeedWaterMark(boolean needWaterMark) {
        this.needWaterMark = needWaterMark;
        return this;
    }

    public ArrayList<String> getUploadPhotoPath() {
        return uploadPhotoPath;
    }

    /**
     * Keeps the caller's list itself rather than a copy, so later edits by the caller are still
     * seen here, for example by the single-picture check in onRotate.
     */
    public CompressAndUploadPictureManager setUploadPhotoPath(ArrayList<String> uploadPhotoPath) {
        this.uploadPhotoPath = uploadPhotoPath;
        return this;
    }

    public boolean isNeedCompress() {
        return needCompress;
    }

    /**
     * Only the high-quality pass reads this flag: true gives its operations a compress size of
     * 5120, false gives Integer.MAX_VALUE.
     */
    public CompressAndUploadPictureManager setNeedCompress(boolean needCompress) {
        this.needCompress = needCompress;
        return this;
    }

    /**
     * A null or empty path list is only logged, and no callback is sent. Otherwise the method
     * clears what a previous run left, then queues and compresses. Uploading starts later, in
     * CompressPictureTask.onPostExecute.
     */
    public void startUpload() {
        if (uploadPhotoPath == null || uploadPhotoPath.size() == 0) {
            Logger.getInstance().error(TAG, "upload picture is empty");
            return;
        }

        resetUploadMultiPhotoFlagAndGetNewPhotoList();
        compressThenUploadPhoto(isUploadHihgQuality);
    }

    /**
     * Marks the run as stopped, stops every queued operation and clears its callback, then empties
     * the lists and counters. CompressPictureTask iterates its own copies of the operations, so
     * emptying the lists does not touch a compression that is already running.
     */
    public void cancelUpload() {
        isUploadingPicture = false;
        isNeedStopUploadPicture = true;

        if (compressAndUploadFileOperations.size() > 0) {
            for (CompressAndUploadFileOperation compressAndUploadFileOperation : compressAndUploadFileOperations) {
                compressAndUploadFileOperation.stopUpload();
                compressAndUploadFileOperation.setUploadCallback(null);
            }
        }

        if (highQualityCompressAndUploadFileOperations.size() > 0) {
            for (CompressAndUploadFileOperation compressAndUploadFileOperation : highQualityCompressAndUploadFileOperations) {
                compressAndUploadFileOperation.stopUpload();
                compressAndUploadFileOperation.setUploadCallback(null);
            }
        }

        resetUploadMultiPhotoFlagAndGetNewPhotoList();
    }

    /**
     * Both passes get one operation per path in the same order, each wired to its own callback, so
     * a result can only land in the list of its own pass.
     */
    private void compressThenUploadPhoto(boolean isUploadHihgQuality) {
        for (int i = 0; i < uploadPhotoPath.size(); i++) {
            CompressAndUploadFileOperation compressAndUploadFileOperation = new CompressAndUploadFileOperation(uploadPhotoPath.get(i), context);
            compressAndUploadFileOperation.setUploadCallback(uploadCallback);
            compressAndUploadFileOperations.add(compressAndUploadFileOperation);
        }

        if (isUploadHihgQuality) {
            for (int i = 0; i < uploadPhotoPath.size(); i++) {
                CompressAndUploadFileOperation compressAndUploadFileOperation = new CompressAndUploadFileOperation(uploadPhotoPath.get(i), context);
                compressAndUploadFileOperation.setUploadCallback(uploadHighQualityPictureCallback);
                highQualityCompressAndUploadFileOperations.add(compressAndUploadFileOperation);
            }
        }

        // The task copies both lists when it is constructed here, after they have been filled.
        CompressPictureTask compressPictureTask = new CompressPictureTask();
        compressPictureTask.execute();
    }

    /**
     * Empties results, queues and counters and clears the stop flag. uploadPhotoPath, the options
     * and the callback are kept, so a later startUpload reuses them.
     */
    private void resetUploadMultiPhotoFlagAndGetNewPhotoList() {
        isNeedStopUploadPicture = false;
        pictureUrList.clear();
        compressAndUploadFileOperations.clear();

        highQualityPictureUrList.clear();
        highQualityCompressAndUploadFileOperations.clear();

        annotationJson = "";
        uploadPictureTotalSize = 0;
        progressSize = 0;
    }

    /**
     * Callback for the normal pass. Example with paths a, b and c: onPostExecute starts a; a's
     * success records it and removes it, so b moves to index 0 and starts; after c the queue is
     * empty, and the run either moves to the high-quality queue or finishes and reports.
     */
    private UploadCallback uploadCallback = new UploadCallback() {
        @Override
        public void onSuccess(String pictureUrl, String uploadImageFilePath) {
            Logger.getInstance().info(TAG, "normal-onSuccess:" + pictureUrl);
            // A success that arrives while the stop flag is set is dropped without being recorded.
            if (isNeedStopUploadPicture) {
                return;
            }
            addUploadDataToList(pictureUrl, uploadImageFilePath, compressAndUploadFileOperations, pictureUrList);
            if (compressAndUploadFileOperations.size() > 0) {
                compressAndUploadFileOperations.get(0).startUpload();
            } else {
                // With high quality on, the final report is left to the high-quality callback,
                // which sends both lists and an annotation that includes the original-photo URLs.
                if (isUploadHihgQuality) {
                    if (highQualityCompressAndUploadFileOperations.size() > 0) {
                        highQualityCompressAndUploadFileOperations.get(0).startUpload();
                    } else {
                        isUploadingPicture = false;
                    }
                } else {
                    // With high quality off, highQualityPictureUrList is passed as an empty list.
                    isUploadingPicture = false;
                    annotationJson = generatePictureAnnotation(false);
                    if (uploadPictureManagerCallback != null) {
                        uploadPictureManagerCallback.onSuccess(pictureUrList, highQualityPictureUrList, annotationJson);
                    }
                }
            }
        }

        // Only forwards the error. The queue is not advanced and the lists and flags keep their
        // state, so the remaining operations are not started.
        @Override
        public void onFail(ErrorData errorData) {
            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onFail(errorData);
            }
        }

        @Override
        public void onRotate(int width, int height) {
            // The rotated size is kept only when exactly one picture is being uploaded;
            // generatePictureAnnotation later overwrites these fields from the first result.
            if (uploadPhotoPath != null && uploadPhotoPath.size() == 1) {
                imageWidth = width;
                imageHeight = height;
            }
        }

        @Override
        public void onProgress(long writtenSize) {
            // Each report is treated as an increment and added up. Example: with
            // uploadPictureTotalSize 4000 and two reports of 1000, progressSize is 2000 and the
            // callback gets 50.0.
            progressSize += writtenSize;

            float perFloat = (float) progressSize / uploadPictureTotalSize * 100f;
            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onProgress(perFloat);
            }
        }
    };

    /**
     * Callback for the high-quality pass. It starts only after the normal queue is empty, and when
     * high quality is on, its completion is what reports the whole run.
     */
    private UploadCallback uploadHighQualityPictureCallback = new UploadCallback() {
        @Override
        public void onSuccess(String pictureUrl, String uploadImageFilePath) {
            Logger.getInstance().info(TAG, "HighQuality-onSuccess:" + pictureUrl);
            if (isNeedStopUploadPicture) {
                return;
            }
            addUploadDataToList(pictureUrl, uploadImageFilePath, highQualityCompressAndUploadFileOperations, highQualityPictureUrList);
            if (highQualityCompressAndUploadFileOperations.size() > 0) {
                highQualityCompressAndUploadFileOperations.get(0).startUpload();
            } else {
                isUploadingPicture = false;
                annotationJson = generatePictureAnnotation(true);
                if (uploadPictureManagerCallback != null) {
                    uploadPictureManagerCallback.onSuccess(pictureUrList, highQualityPictureUrList, annotationJson);
                }
            }
        }

        @Override
        public void onFail(ErrorData errorData) {
            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onFail(errorData);
            }
        }

        // Rotation sizes from this pass are ignored, so only the normal pass can set imageWidth
        // and imageHeight.
        @Override
        public void onRotate(int width, int height) {
        }

        @Override
        public void onProgress(long writtenSize) {
            progressSize += writtenSize;

            float perFloat = (float) progressSize / uploadPictureTotalSize * 100f;
            if (uploadPictureManagerCallback != null) {
                uploadPictureManagerCallback.onProgress(perFloat);
            }
        }
    };

    /**
     * Builds one result from the returned URL and the data of the matching operation. The
     * operation is found by its upload file path, and removing it is what shrinks the queue. If
     * nothing matches, the result is still added with only its URL, and the queue is unchanged.
     * Width and height are copied only when positive; otherwise the result keeps its default.
     */
    private void addUploadDataToList(String pictureUrl, String uploadImageFilePath, List<CompressAndUploadFileOperation> uploadFileOperations, List<PictureUploadData> pictureUploadDataList) {
        PictureUploadData data = new PictureUploadData();
        data.setPictureUrl(pictureUrl);

        //按文件路径找到完成上传的操作，取其宽高等信息后移除
        Iterator iterator = uploadFileOperations.iterator();
        while (iterator.hasNext()) {
            CompressAndUploadFileOperation compressAndUploadFileOperation = (CompressAndUploadFileOperation) iterator.next();
            if (compressAndUploadFileOperation.getUploadImageFilePath().equals(uploadImageFilePath)) {
                if (compressAndUploadFileOperation.getPictureWidth() > 0) {
                    data.setWidth(compressAndUploadFileOperation.getPictureWidth());
                }

                if (compressAndUploadFileOperation.getPictureHeight() > 0) {
                    data.setHeight(compressAndUploadFileOperation.getPictureHeight());
                }
                data.setGif(compressAndUploadFileOperation.isGif());
                iterator.remove();
                break;
            }
        }

        pictureUploadDataList.add(data);
    }

    /**
     * Requires at least one normal result, since the main image is read from index 0. This holds
     * because the method is only called after the normal queue has emptied through successes. It
     * also stores that entry's URL and size in the manager's image fields.
     */
    private String generatePictureAnnotation(boolean isHighQualityUpload) {
        imageUrl = pictureUrList.get(0).getPictureUrl();
        imageWidth = pictureUrList.get(0).getWidth();
        imageHeight = pictureUrList.get(0).getHeight();
        XYAnnotation annotation = new XYAnnotation();
        annotation.setImageWidth((int) imageWidth);
        annotation.setImageHeight((int) imageHeight);
        annotation.setOriginalPicUrl(pictureUrList.get(0).getPictureUrl());

        List<String> multiPicList = new ArrayList<>();
        List<Integer> widthList = new ArrayList<>();
        List<Integer> heightList = new ArrayList<>();
        for (int i = 0; i < pictureUrList.size(); i++) {
            multiPicList.add(pictureUrList.get(i).getPictureUrl());
            // A picture without a size adds nothing here, so the two size lists can end up shorter
            // than the URL list.
            if (pictureUrList.get(i).hasWidthAndHeight()) {
                widthList.add(pictureUrList.get(i).getWidth());
                heightList.add(pictureUrList.get(i).getHeight());
            }
        }
        annotation.setMultiPhotos(multiPicList);

        if (isHighQualityUpload && highQualityPictureUrList != null && highQualityPictureUrList.size() > 0) {
            List<String> multiOriginalPhotos = new ArrayList<>();
            for (int i = 0; i < highQualityPictureUrList.size(); i++) {
                multiOriginalPhotos.add(highQualityPictureUrList.get(i).getPictureUrl());
            }
            annotation.setMultiOriginalPhotos(multiOriginalPhotos);
        }

        // Per-picture sizes are written only when every picture has one. With gaps, the sizes
        // could not be matched to positions, so the annotation then carries no size lists.
        if (multiPicList.size() == widthList.size() && widthList.size() == heightList.size()){
            annotation.setMultiPhotosWidths(widthList);
            annotation.setMultiPhotosHeights(heightList);
        }

        //如果是gif，则添加gif的index
        List<Integer> gifIndexList = new ArrayList<>();
        // Indices are positions in pictureUrList, the same order as multiPhotos. Example: if the
        // second and third results are GIFs, the list is [1, 2].
        for (int i = 0; i < pictureUrList.size(); i++) {
            if (pictureUrList.get(i).isGif()){
                gifIndexList.add(i);
            }
        }
        if (gifIndexList.size() > 0){
            annotation.setMultiPhotoGifIndex(gifIndexList);
        }

        // Fields that were never set stay null, and Gson leaves null fields out of its output by
        // default.
        Gson gson = new Gson();
        return gson.toJson(annotation);
    }

    private UploadPictureManagerCallback uploadPictureManagerCallback;

    public UploadPictureManagerCallback getUploadPictureManagerCallback() {
        return uploadPictureManagerCallback;
    }

    public CompressAndUploadPictureManager setUploadPictureManagerCallback(UploadPictureManagerCallback uploadPictureManagerCallback) {
        this.uploadPictureManagerCallback = uploadPictureManagerCallback;
        return this;
    }

    public boolean isUploadingPicture() {
        return isUploadingPicture;
    }

    public boolean isCompressing() {
        return isCompressing;
    }

    public interface UploadPictureManagerCallback {
        void onCompressDone();

        void onSuccess(List<PictureUploadData> pictureUploadData, @Nullable List<PictureUploadData> highQualityPictureUploadData, String picAnnotation);

        void onFail(ErrorData errorData);

        void onProgress(float percentage);
    }

    /**
     * Compresses both passes in doInBackground and starts the first upload from onPostExecute.
     */
    private class CompressPictureTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Copies taken when the task is constructed, so the background loops work on lists that
         * clearing the shared ones cannot change.
         */
        private final List<CompressAndUploadFileOperation> operations = new ArrayList<>(compressAndUploadFileOperations);
        private final List<CompressAndUploadFileOperation> highQualityOperations = new ArrayList<>(highQualityCompressAndUploadFileOperations);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isCompressing = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Normal pass: each operation is compressed with a 70 percent setting from the
            // original size. The first failure returns false and leaves the rest unprocessed,
            // including the whole high-quality pass.
            if (operations.size() > 0) {
                for (int i = 0; i < operations.size(); i++) {
                    CompressOrRotateOption option = new CompressOrRotateOption().setCompressFromOriginalSizePercent(70.0F);
                    if (!operations.get(i).compressOrRotatePicture(option)) {
                        return false;
                    }

                    // The total is built here before any upload starts; the callbacks that divide
                    // by it run only after onPostExecute starts the first upload.
                    uploadPictureTotalSize += operations.get(i).getUploadImageFileSize();
                }
            }

            if (highQualityOperations.size() > 0) {
                for (int i = 0; i < highQualityOperations.size(); i++) {
                    CompressOrRotateOption option = new CompressOrRotateOption().setCompressSize(
                            isNeedCompress() ? 5120 : Integer.MAX_VALUE);
                    if (!highQualityOperations.get(i).compressOrRotatePicture(option)) {
                        return false;
                    }

                    uploadPictureTotalSize += highQualityOperations.get(i).getUploadImageFileSize();
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean isCompress) {
            super.onPostExecute(isCompress);
            isCompressing = false;

            if (uploadPictureManagerCallback != null){
                uploadPictureManagerCallback.onCompressDone();
            }

            if (!isCompress) {
                UIHelper.ToastBadMessage(XiaoYouApp.getInstance().getResources().getString(R.string.not_start_task_because_compress_fail));
            } else {
                if (compressAndUploadFileOperations.size() > 0) {
                    isUploadingPicture = true;
                    compressAndUploadFileOperations.get(0).startUpload();
                }
            }
        }
    }
}
