/*
 * Groups the callback contracts used by network helpers with the calls that queue requests through
 * RequestManager. getQiNiuToken fetches upload credentials with a GsonRequest, stores them in
 * AppSettings and then passes them to the caller. setPush and feedback each queue a POST
 * CustomJsonObjectRequest. Each callback interface pairs a result method with
 * onErrorResponse(ErrorData), which receives failures that the request classes have already
 * converted to ErrorData.
 */
package com.obbera.oneschool.base.manager;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.obbera.oneschool.base.bean.XYQiniuRespon;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.net.CustomJsonObjectRequest;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.utils.UrlBuilder;

import java.util.HashMap;

import org.json.JSONObject;

public class BaseManager {

    public interface LikeOperationCallback {
        public void onResponse(int countLike);

        public void onErrorResponse(ErrorData data);
    }

    public interface OperationCallback {
        public void onResponse(boolean isSuccess);

        public void onErrorResponse(ErrorData data);
    }

    public interface SetPushCallback{
        public void isSuccess(boolean isSuccess);

        public void onErrorResponse(ErrorData data);
    }

    public interface FeedBackCallback{
        public void isSuccess(boolean isSuccess);

        public void onErrorResponse(ErrorData data);
    }

    public interface QiNiuTokenCallback {
        public void onResponse(XYQiniuRespon qiniuRespon);

        public void onErrorResponse(ErrorData data);
    }

    /**
     * The URL and its parameter map both come from the same UrlBuilder. Both listeners call
     * callback without a null check, so callback must be non-null.
     */
    public void getQiNiuToken(final QiNiuTokenCallback callback) {
        UrlBuilder urlBuilder = new UrlBuilder().setPath("/upload/qiniu/token").build();
        RequestManager.addToRequestQueue(new GsonRequest<XYQiniuRespon>(Request.Method.GET, urlBuilder.getUrl(), urlBuilder.getMap(), XYQiniuRespon.class, new GsonRequest.LZSuccessListener<XYQiniuRespon>() {
            @Override
            public void onResponse(XYQiniuRespon response) {
                // Saving bucket, token and expiry first means AppSettings already holds them when
                // the caller's onResponse runs.
                AppSettings.saveQiNiuInfo(response.getBucket(),response.getToken(),response.getExpires_at());
                callback.onResponse(response);
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData data) {
                callback.onErrorResponse(data);
            }
        }));
    }


    public static void setPush(boolean isRecall,SetPushCallback callback) {
        String url = Uri.parse("https://www.campus-app.example/v1/upload/qiniu/token")
                .buildUpon()
                .toString();
        // The map starts empty. CustomJsonObjectRequest's getParams then adds the token, app
        // version, OS release, channel and client fields to the POST body.
        HashMap<String, String> params = new HashMap<>();

        RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData data) {


            }
        }));
    }

    public static void feedback(String content,String contact,FeedBackCallback callback) {
        String url = Uri.parse("https://www.campus-app.example/v1/upload/qiniu/token")
                .buildUpon()
                .toString();
        // As in setPush, the body carries only the shared client fields that getParams adds.
        HashMap<String, String> params = new HashMap<>();

        RequestManager.addToRequestQueue(new CustomJsonObjectRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData data) {

            }
        }));
    }
}
