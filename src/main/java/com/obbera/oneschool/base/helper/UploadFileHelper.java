/*
 * Uploads one file, given as a Uri, to Qiniu storage and reports progress, the resulting URL or an
 * ErrorData through an UploadFileCallback. uploadPictureToQiniu reuses the token and expiry kept
 * in AppSettings while they are valid, otherwise fetches a token through BaseManager, then calls
 * doUpload. The uploading flag turns away a second upload on the same instance until the first
 * completes, and the Qiniu SDK polls isCancelled to abort. A 401 response clears the stored token
 * and restarts the whole flow.
 */
package com.obbera.oneschool.base.helper;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.qiniu.android.common.FixedZone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYError;
import com.obbera.oneschool.base.bean.XYQiniuRespon;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.manager.BaseManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件上传辅助类
 */
public class UploadFileHelper {

    private final String TAG = getClass().getSimpleName();

    private Context context;
    /**
     * Only its path is used, so it must point at a local file.
     */
    private Uri uploadUri; // 上传图片资源的uri
    /**
     * Set before each doUpload, either from preferences or from a freshly fetched token.
     */
    private String token;
    /**
     * Set when an upload starts and cleared in both completion branches.
     */
    private boolean uploading = false; // 是否上传中

    /**
     * Polled by the UpCancellationSignal below; setCancelled(true) asks a running upload to stop.
     */
    private boolean isCancelled = false; // 是否取消

    public UploadFileHelper(Context context, Uri uri) {
        this.context = context;
        this.uploadUri = uri;
    }

    /**
     * 验证七牛Token
     */
    public boolean authToken() {
        String systemToken = AppSettings.loadStringPreferenceByKey("token", null);
        long expireTime = AppSettings.loadLongPreferenceByKey("expire", 0L);
        // The expiry is compared in seconds: with expire 1000 and the clock at 999500 ms (999 s)
        // the token is valid, and at 1000000 ms it has expired. A missing token or the default
        // expiry of 0 always fails.
        if (systemToken == null || expireTime <= System.currentTimeMillis() / 1000) { // 时间过期
            return false;
        }
        return true;
    }

    /**
     * 上传七牛
     */
    public void uploadPictureToQiniu(final UploadFileCallback callback) {
        if (authToken()) {
            token = AppSettings.loadStringPreferenceByKey("token", "");
            doUpload(callback);
        } else {
            // The fetched token is kept only in this instance's field.
            new BaseManager().getQiNiuToken(new BaseManager.QiNiuTokenCallback() {
                @Override
                public void onResponse(XYQiniuRespon qiniuRespon) {
                    token = qiniuRespon.getToken();
                    doUpload(callback);
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    // Token fetch failures go to the callback without a null check, so callback
                    // must be non-null on this path.
                    callback.onErrorResponse(errorData);
                }

            });
        }
    }

    public void doUpload(final UploadFileCallback callback) {
        Log.d("asdsfad", "上传中");
        // A call made while an upload is running is dropped without notifying the callback.
        if (uploading) {
            Logger.getInstance().debug(TAG, "上传中，请稍后");
            return;
        }
        uploading = true;
        Logger.getInstance().debug(TAG, "上传中");
        // Files up to the 512 KB put threshold go in one request and larger ones in 256 KB chunks;
        // connect and response timeouts are 10 and 60 seconds, the zone is fixed, and retryMax(0)
        // allows one attempt.
        Configuration config = new Configuration.Builder()
                .chunkSize(256 * 1024)
                .putThreshhold(512 * 1024)
                .connectTimeout(10)
                .responseTimeout(60).zone(FixedZone.zone0)
                .retryMax(0).build();

        UploadManager uploadManager = new UploadManager(config);

        // The null key leaves the stored name to the server; the success branch reads that name
        // back from the response.
        uploadManager.put(uploadUri.getPath(), null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                if (info.isOK()) {
                    String name = "";
                    try {
                        // If the key is missing, name stays empty and the URL ends at the base
                        // path.
                        name = response.getString("key");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Cleared before the callback runs, so the callback may start another upload.
                    uploading = false;
                    String pictureUrl = "http://cdn.example/" + name;
                    if (callback != null) {
                        callback.onResponse(pictureUrl);
                    }

                    Logger.getInstance().debug(TAG, "上传成功-s:" + key + "---jsonObject:"
                            + response.toString() + "---pictureUrl:" + pictureUrl);
                } else {
                    uploading = false;
                    Logger.getInstance().debug(TAG, "上传失败!");
                    List<XYError> errors = new ArrayList<>();
                    // Every failure carries code 500 and only the display message differs: network
                    // broken, server error, or the Qiniu tip for the status code followed by the
                    // code in brackets, as in "tip(404)".
                    XYError error = new XYError(500, "System error");
                    if (info.isNetworkBroken()) {
                        error.setDisplayMessage(XiaoYouApp.getInstance().getResources()
                                .getString(R.string.network_broken));
                    } else if (info.isServerError()) {
                        error.setDisplayMessage(XiaoYouApp.getInstance().getResources()
                                .getString(R.string.server_error));
                    } else {
                        String status = String.valueOf(info.statusCode);
                        String display = ErrorCodeTable.getQiniuErrorTipsByStatusCode(info.statusCode);
                        error.setDisplayMessage(String.format("%1$s(%2$s)", display, status));
                    }

                    errors.add(error);
                    ErrorData errorData = new ErrorData(errors);

                    // Clears the stored Qiniu info and restarts from uploadPictureToQiniu, which
                    // then fetches a new token. uploading was cleared above, so the new doUpload
                    // is not turned away; the ErrorData built here is discarded and the callback
                    // never hears of this failure.
                    if (info.statusCode == 401) { // token过期
                        AppSettings.clearQiNiuInfo();
                        uploadPictureToQiniu(callback);
                        return;
                    }

                    if (callback != null) {
                        callback.onErrorResponse(errorData);
                    }
                }

                // Runs after both branches, except the 401 restart; it only logs the path and
                // leaves the file in place.
                if (uploadUri != null && !TextUtils.isEmpty(uploadUri.getPath())) {
                    Logger.getInstance().info("upload file delete", uploadUri.getPath());
                }
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                if (callback != null) {
                    // Progress is passed as a fraction of a total of 1.0, so a quarter done
                    // reports 0.25 against 1.0.
                    callback.onProcess(percent, 1.0);
                }
                Logger.getInstance().info("asdsfad", "onProcess---" + key + "---" + String.valueOf(percent));
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // The outer field is named explicitly because this anonymous class's own method is
                // also called isCancelled.
                return UploadFileHelper.this.isCancelled;
            }
        }));
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }

    /**
     * onResponse and onProcess come from the Qiniu handlers; onErrorResponse also comes from
     * BaseManager when a token fetch fails.
     */
    public interface UploadFileCallback {
        void onProcess(double progress, double total);

        void onResponse(String pictureUrl);

        void onErrorResponse(ErrorData errorData);

    }

}
