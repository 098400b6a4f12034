/*
 * Fetches one video news item by id with a GET request, has Gson parse it into XYNews, and passes
 * the result or the error to a VideoCallback. A lazily created shared instance serves all callers.
 */
package com.obbera.oneschool.module.Active.loader;

import android.content.Context;
import android.net.Uri;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.Active.callback.VideoCallback;

import java.util.HashMap;
import java.util.Map;

public class VideoLoader {
    public static VideoLoader instance;

    public static VideoLoader getInstance(){
        if(instance == null){
            instance = new VideoLoader();
        }
        return instance;
    }

    public void loadVideo(final Context context, String id, final VideoCallback callback){
        // With no network, a toast is shown and the callback is never called, so callers get
        // neither onLoaded nor onFailed.
        if (!XiaoYouApp.isNetworkAvailable(context)) {
            UIHelper.ToastBadMessage(R.string.network_broken);
            return;
        }
        Uri.Builder builder = Uri.parse("http://www.campus-video.example/v1/ugsv/video").buildUpon();

        String url = builder.build().toString();
        // The id goes into the params map rather than being appended to the URL built above.
        Map<String, String> params = new HashMap<>();
        params.put("id",id);
        // method 0 is a GET request
        GsonRequest<XYNews> request = new GsonRequest<>(0, url,
                params, XYNews.class, new GsonRequest.LZSuccessListener<XYNews>() {
            @Override
            public void onResponse(XYNews jsonObject) {
                handleNews(jsonObject);
            }

            private void handleNews(XYNews news){
                // A null callback is allowed on both paths, and the result is then dropped.
                if(callback != null){
                    callback.onLoaded(news);
                }
            }
        }, new GsonRequest.LZErrorListener() {

            @Override
            public void onErrorResponse(ErrorData errorData) {
                if(callback != null){
                    callback.onFailed(errorData);
                }
            }
        });

        // Nothing is sent until the request is queued; results arrive later through the listeners
        // above.
        RequestManager.addToRequestQueue(request, url);
    }

}
