/*
 * Builds and queues the network calls for posts: the following, user and column timelines, and
 * fetching, creating, deleting, liking, reporting, favoriting, sticking or announcing a post, plus
 * likes on comments. Most methods assemble a path and parameters with UrlBuilder. They pass the
 * caller's callback straight in as both the success and error listener of a GsonRequest or
 * CustomJsonObjectRequest. The stick, unstick and announce methods instead use a fixed full URL
 * and turn the reply into StickCallback calls. Nothing is returned, and every outcome comes back
 * asynchronously through a callback. Shared state is the lazily made singleton and two public
 * page-size fields.
 */
package com.obbera.oneschool.module.News.manager;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obbera.oneschool.base.bean.XYGeo;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NewsData;
import com.obbera.oneschool.base.interfaces.BaseResponseCallBack;
import com.obbera.oneschool.base.interfaces.BaseResponseJsonCallBack;
import com.obbera.oneschool.base.net.CustomJsonObjectRequest;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.search.SearchData;
import com.obbera.oneschool.base.utils.UrlBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewsManager  {


    private static NewsManager instance = null;

    /**
     * Lazily creates one instance. The null check is repeated inside the lock so that threads
     * racing past the first check do not each build one.
     */
    public static NewsManager getInstance(){
        if (instance == null){
            synchronized (NewsManager.class){
                if (instance == null){
                    instance = new NewsManager();
                }
            }
        }
        return instance;
    }

    /**
     * These are public and non-final, so any caller can change them for the whole app. The methods
     * here take count as a parameter instead, and getFavoritePosts sends a fixed 20.
     */
    public static int smallPageSize = 10;
    public static int largePageSize = 20;

    //获取关注时间线
    public void getFollowingTimeline(String cursor, int count, String scope,
                                     BaseResponseCallBack<NewsData> callback) {
        UrlBuilder builder = new UrlBuilder()
                .setPath("/post/timeline/following")
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count));
        // Only null leaves scope out; an empty string is still added as a parameter. The comment
        // timelines differ, because they skip empty values as well.
        if (scope != null) {
            builder.addParam("scope", scope);
        }

        GsonRequest request = new GsonRequest(
                0, builder.getUrl(), builder.getMap(),
                NewsData.class, callback, callback);
        // The read is queued with its URL as the second argument, which is the same form the other
        // timelines, reports and favorites use.
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * 举报帖子
     *
     * @param postId             举报的id
     * @param callback json对象返回值
     */
    public void reportPost(String postId,
                           final BaseResponseJsonCallBack<JSONObject> callback) {
        // The post id is taken as text and added unchanged. The report goes out with method code
        // 1, and its reply comes back as a raw JSONObject.
        UrlBuilder builder = (new UrlBuilder()).setPath("/report/post")
                .build();
        builder.addParam("post_id", postId);

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                1, builder.getUrl(), builder.getMap(),
                callback,callback);
        RequestManager.addToRequestQueue(request,
                builder.getUrl());
    }

    /**
     * 举报用户
     *
     * @param userId    举报的id
     * @param callback json对象返回值
     */
    public void reportUser(String userId,
                           final BaseResponseJsonCallBack<JSONObject> callback) {
        UrlBuilder builder = new UrlBuilder().setPath("/report/user")
                .build();
        builder.addParam("user_id", userId);

        // Same shape as reportPost, but on the user path, with the id under user_id.
        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                1, builder.getUrl(), builder.getMap(),
                callback,callback);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * 获取用户帖子
     * @param userId 用户Id
     * @param cursor 时间戳
     * @param count 刷新个数
     * @param callback 帖子列表返回值
     */
    public void getUserTimeline(long userId, String cursor, int count, BaseResponseCallBack<NewsData> callback ){
        // Pages one user's posts by uid. Unlike the following timeline, this path sends no scope
        // parameter.
        UrlBuilder builder = new UrlBuilder().setPath("/post/plain/timeline/user")
                .addParam("uid", String.valueOf(userId))
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count))
                .build();

        GsonRequest request = new GsonRequest(0, builder.getUrl(), builder.getMap(), NewsData.class, callback, callback);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * 创建帖子
     *
     * @param title     帖子标题
     * @param content   帖子内容
     * @param topicId   圈子id
     * @param isAnonymous 是否匿名
     * @param imageUrl  图片
     * @param geo       地址
     * @param annotation 附言注解
     * @param callback  帖子新建成功回调
     */
    public void createPost(final String type, long repostedId, long topicId, final String isAnonymous, String title, String content, String imageUrl, String videoUrl, XYGeo geo
            , String annotation, String imGroupName, final BaseResponseCallBack<XYNews> callback) {
        // Each optional field is added only when set. The ids go in only when greater than zero,
        // so 0 or -1 means none. title, image_url and type go in whenever they are not null, even
        // if empty. video_url, im_group_name and annotation need a non-empty value.
        UrlBuilder builder = (new UrlBuilder()).setPath("/post/create").build();
        builder.addParam("content", content);
        if (repostedId>0){
            builder.addParam("reposted_id", String.valueOf(repostedId));
        }
        if (topicId > 0) {
            builder.addParam("topic_id", String.valueOf(topicId));
        }
        if (title != null) {
            builder.addParam("title", title);
        }
        if (imageUrl != null) {
            builder.addParam("image_url", imageUrl);
        }
        if (!TextUtils.isEmpty(videoUrl)) {
            builder.addParam("video_url", videoUrl);
        }
        if (type != null) {
            builder.addParam("type", type);
        }
        // is_anonymous is added unconditionally, with whatever text the caller passes.
        builder.addParam("is_anonymous", isAnonymous);
        if(!TextUtils.isEmpty(imGroupName))
        {
            builder.addParam("im_group_name", imGroupName);

        }
        if(!TextUtils.isEmpty(annotation))
        {
            builder.addParam("annotation", annotation);

        }
        if (geo != null) {
            // Only strictly positive coordinates are sent. A longitude of 116.4 is added, but 0 or
            // a negative value such as -73.9 is left out, and latitude follows the same rule.
            // address is added whenever it is not null.
            if(geo.getLongitude() > 0){
                builder.addParam("longitude", String.valueOf(geo.getLongitude()));
            }
            if(geo.getLatitude() > 0){
                builder.addParam("latitude", String.valueOf(geo.getLatitude()));
            }

            if(geo.getAddress() != null){
                builder.addParam("address", geo.getAddress());
            }
        }

        GsonRequest request = new GsonRequest(
                1, builder.getUrl(), builder.getMap(),
                XYNews.class, callback,callback);
        // The create, get, like, unlike and delete calls use the one-argument queue method. The
        // timelines, reports and favorites also pass the URL.
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 获取帖子
     *
     * @param postId   帖子id
     * @param callback 帖子返回值
     */
    public void getPost(long postId, final BaseResponseCallBack<XYNews> callback) {
        UrlBuilder builder = (new UrlBuilder()).setPath("/post/get")
                .addParam("pid", String.valueOf(postId))
                .build();
        // Reads a single post with method code 0 and parses the body into an XYNews bean.
        GsonRequest request = new GsonRequest(
                0, builder.getUrl(), builder.getMap(),
                XYNews.class, callback,callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 赞帖子
     *
     * @param postId   帖子id
     * @param callback json对象返回值
     */
    public void likePost(long postId, final BaseResponseJsonCallBack<JSONObject> callback) {
        // Like and unlike for posts and comments share one shape: the id goes under pid for posts
        // or cid for comments, the method code is 1, and the reply is a raw org.json JSONObject.
        UrlBuilder builder = (new UrlBuilder()).setPath("/post/like")
                .build();
        builder.addParam("pid", String.valueOf(postId));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                1, builder.getUrl(), builder.getMap(),
                callback,callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 取消赞帖子
     *
     * @param postId   帖子id
     * @param callback json对象返回值
     */
    public void unlikePost(long postId, final BaseResponseJsonCallBack<JSONObject> callback) {
        UrlBuilder builder = (new UrlBuilder()).setPath("/post/unlike")
                .build();
        builder.addParam("pid", String.valueOf(postId));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                1, builder.getUrl(), builder.getMap(),
                callback,callback);
        RequestManager.addToRequestQueue(request);
    }


    /**
     * 赞评论
     *
     * @param commentId   评论id
     * @param callback json对象返回值
     */
    public void likeComment(long commentId, final BaseResponseJsonCallBack<JSONObject> callback) {
        UrlBuilder builder = (new UrlBuilder()).setPath("/comment/like")
                .build();
        builder.addParam("cid", String.valueOf(commentId));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                1, builder.getUrl(), builder.getMap(),
                callback,callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 取消赞评论
     *
     * @param commentId   评论id
     * @param callback json对象返回值
     */
    public void unlikeComment(long commentId, final BaseResponseJsonCallBack<JSONObject> callback) {
        UrlBuilder builder = (new UrlBuilder()).setPath("/comment/unlike")
                .build();
        builder.addParam("cid", String.valueOf(commentId));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                1, builder.getUrl(), builder.getMap(),
                callback,callback);
        RequestManager.addToRequestQueue(request);
    }

    /**
     * 删除帖子
     *
     * @param postId   帖子id
     * @param callback json对象返回值
     */
    public void deletePost(long postId, final BaseResponseJsonCallBack<JSONObject> callback) {
        // Deletes by pid with method code 1 and hands the raw JSON reply to the callback as it is.
        UrlBuilder builder = (new UrlBuilder()).setPath("/post/delete")
                .build();
        builder.addParam("pid", String.valueOf(postId));

        CustomJsonObjectRequest request = new CustomJsonObjectRequest(
                1, builder.getUrl(), builder.getMap(),
                callback,callback);
        RequestManager.addToRequestQueue(request);
    }


    /*获取专栏帖子*/
    public void getColumnPosts(String columnId, String cursor, int count,
                                  BaseResponseCallBack<NewsData> callback) {
        // column_id is a string id, added as given alongside the usual cursor and count paging
        // pair.
        UrlBuilder builder = new UrlBuilder()
                .setPath("/recommendation/column/post/list")
                .addParam("cursor", cursor)
                .addParam("count", String.valueOf(count))
                .addParam("column_id", columnId)
                .build();
        GsonRequest request = new GsonRequest(
                0, builder.getUrl(), builder.getMap(),
                NewsData.class, callback, callback);
        RequestManager.addToRequestQueue(request, builder.getUrl());
    }

    /**
     * 贴顶帖子
     *
     * @param postId 帖子id
     * @param callback 结果回调
     */
    public void stickPost(final String postId, final StickCallback callback) {
        String newsUrl = Uri.parse("https://www.campus-app.example/v1/post/stick").buildUpon().toString();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pid",postId);
        // Parses the reply into a Gson JsonObject and reports it to StickCallback. isStick is true
        // here and in announcePost but false in unstickPost, so one callback can tell the actions
        // apart.
        GsonRequest request = new GsonRequest(1, newsUrl, paramsMap, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                // Nothing is reported if the parsed reply or the callback is null.
                if (response != null && callback != null) {
                    // getAsString turns both a JSON string "true" and a boolean true into the text
                    // true, so either one counts as success. Any other value, such as false or 1,
                    // reports isSuccess false, with isStick still set.
                    if (response.get("result").getAsString().equals("true")) {
                        callback.onStickResult(true,true,postId);
                    } else {
                        callback.onStickResult(true,false,postId);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                // Network or server errors go only to onError, never to onStickResult.
                if (callback != null) {
                    callback.onError(errorData);
                }
            }
        });
        RequestManager.addToRequestQueue(request, newsUrl);

    }

    /**
     * 设置公告
     *
     * @param postId 帖子id
     * @param callback 结果回调
     */
    public void announcePost(final String postId, final StickCallback callback) {
        // Announcing a post reuses StickCallback and reports isStick true. It hits the topic
        // announce path and sends the id under post instead of pid.
        String newsUrl = Uri.parse("https://www.campus-app.example/v1/topic/announce").buildUpon().toString();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("post",postId);
        GsonRequest request = new GsonRequest(1, newsUrl, paramsMap, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null && callback != null) {
                    if (response.get("result").getAsString().equals("true")) {
                        callback.onStickResult(true,true,postId);
                    } else {
                        callback.onStickResult(true,false,postId);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onError(errorData);
                }
            }
        });
        RequestManager.addToRequestQueue(request, newsUrl);

    }

    /**
     * 取消贴顶帖子
     *
     * @param postId 帖子id
     * @param callback 结果回调
     */
    public void unstickPost(final String postId, final StickCallback callback) {
        String newsUrl = Uri.parse("https://www.campus-app.example/v1/post/unstick").buildUpon().toString();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("pid",postId);
        // Handles the reply the same way as stickPost, but every result carries isStick false.
        GsonRequest request = new GsonRequest(1, newsUrl, paramsMap, JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                if (response != null && callback != null) {
                    if (response.get("result").getAsString().equals("true")) {
                        callback.onStickResult(false,true,postId);
                    } else {
                        callback.onStickResult(false,false,postId);
                    }
                }
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData errorData) {
                if (callback != null) {
                    callback.onError(errorData);
                }
            }
        });
        RequestManager.addToRequestQueue(request, newsUrl);

    }

    /**
     * 收藏帖子
     */
    public void addFavoritePost(long postId, final BaseResponseCallBack<JsonObject> callback) {
        // Favorites use GsonRequest with Gson's JsonObject as the parsed type. The callback
        // therefore gets a com.google.gson.JsonObject, not the org.json JSONObject that likes and
        // deletes return.
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/add").build();
        builder.addParam("pid",String.valueOf(postId));
        GsonRequest request = new GsonRequest(1, builder.getUrl(), builder.getMap(), JsonObject.class, callback, callback);
        RequestManager.addToRequestQueue(request, builder.getUrl());

    }

    /**
     * 取消收藏帖子
     */
    public void removeFavoritePost(long postId, final BaseResponseCallBack<JsonObject> callback) {
        // Mirror of addFavoritePost on the remove path, with the same pid parameter and the same
        // JsonObject reply.
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/remove").build();
        builder.addParam("pid",String.valueOf(postId));
        GsonRequest request = new GsonRequest(1, builder.getUrl(), builder.getMap(), JsonObject.class, callback, callback);
        RequestManager.addToRequestQueue(request, builder.getUrl());

    }
    /**
     * 获取收藏帖子
     */
    public void getFavoritePosts(String cursor, final BaseResponseCallBack<NewsData> callback) {
        UrlBuilder builder = new UrlBuilder().setPath("/favorite/posts/list").build();
        builder.addParam("cursor",cursor);
        // The page size is fixed at 20 here, and only cursor comes from the caller.
        builder.addParam("count","20");
        GsonRequest request = new GsonRequest(0, builder.getUrl(), builder.getMap(), NewsData.class, callback, callback);
        RequestManager.addToRequestQueue(request, builder.getUrl());

    }

    public interface NewsResultCallback {
        public void onNewsResult(boolean hasMore, XYNews news);
    }

    public interface GetSearchCallback {
        public void onSearchCallback(SearchData data);
    }

    public interface ReportCallback
    {
        public void onReportCallback(boolean isSuccess);
    }

    /**
     * Receives the result of stick, unstick and announce. isStick says which kind of action it
     * was, and isSuccess says whether the server's result field read true. postId echoes the id
     * that was sent.
     */
    public interface StickCallback
    {
        public void onStickResult(boolean isStick, boolean isSuccess, String postId);

        public void onError(ErrorData error);

    }
}
