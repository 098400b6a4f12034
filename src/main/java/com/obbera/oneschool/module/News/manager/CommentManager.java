/*
 * Builds and queues the network calls for post comments: paging a post's comment timeline or the
 * replies under a comment, and creating, replying to and deleting comments. Each method fills in a
 * parameter set and wraps it in a request. A GsonRequest parses the reply into a bean class, while
 * a CustomJsonObjectRequest hands back a raw JSONObject. The request then goes to RequestManager.
 * Results arrive later through the caller's callback and are never returned. The only shared state
 * is the lazily created singleton.
 */
package com.obbera.oneschool.module.News.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.data.CommentData;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.interfaces.BaseResponseJsonCallBack;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.net.CustomJsonObjectRequest;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.utils.UrlBuilder;
import com.obbera.oneschool.module.News.callback.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentManager extends BaseManager{

    private static CommentManager instance = null;

    /**
     * Creates the single instance on first use. The second null check inside the lock stops two
     * threads that both passed the first check from each creating one.
     */
    public static CommentManager getInstance(){
        if (instance == null){
            synchronized (CommentManager.class){
                if (instance == null){
                    instance = new CommentManager();
                }
            }
        }
        return instance;
    }

    /**  加载帖子评论  **/
    public void loadPostComments(long postId, String cursor, String scope, int count,final ResponseCallback callback){

        // Uses a full fixed URL with its own map and listeners instead of UrlBuilder. It asks for
        // the same comment timeline path as getPostComments, but reports through
        // ResponseCallback's onCommentsLoaded and onLoadFailed.
        String newsUrl = Uri.parse("https://www.campus-app.example/v1/comment/timeline/post").buildUpon().build().toString();

        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("pid",String.valueOf(postId));
        paramsMap.put("cursor",cursor);
        paramsMap.put("count",String.valueOf(count));

        // TextUtils.isEmpty is true for both null and "", so either one leaves scope out of the
        // request entirely.
        if (!TextUtils.isEmpty(scope)){
            paramsMap.put("scope", scope);
        }

        GsonRequest request = new GsonRequest(0, newsUrl, paramsMap, CommentData.class, new GsonRequest.LZSuccessListener() {
            @Override
            public void onResponse(Object response) {
                // The cast holds because the request was built with CommentData.class as the type
                // to parse into.
                handleResult((CommentData) response);
            }
            private void handleResult(CommentData result){
                // A null callback is allowed, and the parsed result is then simply dropped.
                if(callback != null){
                    callback.onCommentsLoaded(result);
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if(callback != null){
                    callback.onLoadFailed(errorData);
                }
            }
        });

        RequestManager.addToRequestQueue(request,newsUrl);
    }


    /**评论列表*/
    public void getPostComments(long postId, String cursor, String scope, int count, BaseResponseCallBack<CommentData> callback) {

        UrlBuilder builder = new UrlBuilder()
                .setPath("/comment/timeline/post")
                .addParam("pid", String.valueOf(postId))
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count));
        if (!TextUtils.isEmpty(scope)) {
            builder.addParam("scope", scope);
        }
        // The same callback object is passed as both the success and the error listener, so it has
        // to handle both outcomes. Method code 0 is used by the read calls here, and 1 by the
        // create, reply and delete calls.
        GsonRequest request = new GsonRequest(
                0, builder.getUrl(), builder.getMap(),
                CommentData.class, callback, callback);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * Pages the replies under one comment, keyed by cid rather than pid. scope follows the same
     * empty-value rule as the post timeline.
     */
    public void getCommentList(long commentId, String cursor, String scope, int count, BaseResponseCallBack<CommentData> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/comment/list")
                .addParam("cid", String.valueOf(commentId))
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count));
        if (!TextUtils.isEmpty(scope)) {
            builder.addParam("scope", scope);
        }
        GsonRequest request = new GsonRequest(
                0, builder.getUrl(), builder.getMap(),
                CommentData.class, callback, callback);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }


    /*创建帖子评论*/
    public void createComment(long postId, String content, String annotation,
                                 BaseResponseCallBack<XYComment> callback){
        UrlBuilder builder = new UrlBuilder()
                .setPath("/comment/create")
                .build();

        builder.addParam("pid", String.valueOf(postId));
        // String.valueOf on a null content yields the text "null", so a null content is sent as
        // that word rather than left out.
        builder.addParam("content",String.valueOf(content));
        if(!TextUtils.isEmpty(annotation)){
            builder.addParam("annotation",annotation);
        }
        GsonRequest request = new GsonRequest(1, builder.getUrl(), builder.getMap(), XYComment.class, callback, callback);
        // Unlike the reads, this call uses the single-argument queue method, with no URL passed as
        // a second argument.
        RequestManager.addToRequestQueue(request);
    }

    /*评论回复*/
    public void replyComment(long commentId, String content,
                                    BaseResponseCallBack<XYComment> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/comment/reply")
                .build();

        // detail is always sent as the text true, and the replied comment's id goes under
        // replied_id, not cid.
        builder.addParam("detail", "true");
        builder.addParam("content", String.valueOf(content));
        builder.addParam("replied_id", String.valueOf(commentId));

        GsonRequest request = new GsonRequest(1, builder.getUrl(), builder.getMap(), XYComment.class, callback, callback);
        RequestManager.addToRequestQueue(request);
    }

    public void deleteComment(long commentId, final BaseResponseJsonCallBack<JSONObject> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/comment/delete")
                .build();
        builder.addParam("cid", String.valueOf(commentId));

        // Uses the raw JSON request, so the callback receives an org.json JSONObject instead of a
        // parsed bean.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                1, builder.getUrl(), builder.getMap(),
                callback, callback);
        RequestManager.addToRequestQueue(request);
    }


}
