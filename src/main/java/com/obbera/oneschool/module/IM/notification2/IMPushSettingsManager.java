/*
 * Lazily created singleton that issues the app's notification requests and the push-settings
 * update through RequestManager. Each request method builds a parameter map and wraps the caller's
 * callback in GsonRequest success and error listeners that parse the response into a fixed bean
 * class. It then queues the request together with its URL. Event listings are also written to the
 * shared NotificationDataSource cache under the "system_notification" path, under a class-level
 * lock so the path, data and save steps run as one unit.
 */
package com.obbera.oneschool.module.IM.notification2;

import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.XYLikeNotificationData;
import com.obbera.oneschool.base.bean.XYUnReadNotification;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NotificationData;
import com.obbera.oneschool.base.data.NotificationDataSource;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.net.GsonRequest;
import com.obbera.oneschool.base.net.RequestManager;
import com.obbera.oneschool.base.utils.UrlBuilder;
import com.obbera.oneschool.module.IM.bean.XYOfficialNotificationData;
import com.obbera.oneschool.module.User.bean.PushSet;

import java.util.HashMap;
import java.util.Map;

public class IMPushSettingsManager {
    public interface NotificationCallback {
        void onUnReadLoaded(XYUnReadNotification unReadNotification);

        void onUnReadFailed(ErrorData error);
    }
    public interface LikeNotificationCallback {
        void onLikes(XYLikeNotificationData likeNotificationData);
        void onError(ErrorData error);
    }

    public interface OfficialNotificationListener {
        void onOfficialNotifications(XYOfficialNotificationData data);

        void onError(ErrorData error);
    }

    public interface NotificationDataListener {
        void onNotificationDataLoaded(NotificationData eventsNotification);

        void onNotificationDataFailed(ErrorData error);
    }

    private static IMPushSettingsManager instance;

    public static IMPushSettingsManager getInstance() {
        // The unlocked check skips the lock once the instance exists, and the second check inside
        // the lock stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (IMPushSettingsManager.class) {
                if (instance == null) {
                    instance = new IMPushSettingsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Fetches one page of event notifications for the stored uid, starting at cursor and asking
     * for count items; the parsed NotificationData goes to the listener and then to the cache.
     */
    public void requestEvents(String cursor, int count, final NotificationDataListener listener) {
        // Parsing and rebuilding the fixed address leaves it unchanged; parameters travel
        // separately as a map handed to GsonRequest rather than in the query string.
        Uri imUri = Uri.parse("https://www.campus-app.example/v1/notification/event").buildUpon().build();
        String url = imUri.toString();
        // A missing uid preference falls back to -1, which is still sent as the uid parameter.
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("cursor", cursor);
        params.put("count", String.valueOf(count));
        // Method code 0 is used here and by every request in this class except the settings
        // update, which uses 1.
        GsonRequest<NotificationData> request = new GsonRequest<>(0,
                url, params,
                NotificationData.class,
                new GsonRequest.LZSuccessListener<NotificationData>() {
                    @Override
                    public void onResponse(NotificationData response) {
                        deliver(response);
                    }

                    public void deliver(NotificationData response) {
                        // A null listener skips caching as well as delivery, so a response is
                        // cached only when someone receives it.
                        if (listener != null) {
                            listener.onNotificationDataLoaded(response);
                            saveNotificationCache(response, "system_notification");
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (listener != null) {
                    listener.onNotificationDataFailed(error);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    public void requestEventsById(String cursor, int count, String id, final NotificationDataListener listener) {
        // The id is appended to the path as given; unlike requestEvents, no uid parameter is sent.
        Uri imUri = Uri.parse("https://www.campus-app.example/v1/notification/event/" + id).buildUpon().build();
        String url = imUri.toString();
        Map<String, String> params = new HashMap<>();
        params.put("cursor", cursor);
        params.put("count", String.valueOf(count));
        GsonRequest<NotificationData> request = new GsonRequest<>(0,
                url, params,
                NotificationData.class,
                new GsonRequest.LZSuccessListener<NotificationData>() {
                    @Override
                    public void onResponse(NotificationData response) {
                        deliver(response);
                    }

                    public void deliver(NotificationData response) {
                        if (listener != null) {
                            listener.onNotificationDataLoaded(response);
                            // Both event requests save to the same "system_notification" cache
                            // path.
                            saveNotificationCache(response, "system_notification");
                        }
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (listener != null) {
                    listener.onNotificationDataFailed(error);
                }
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Fetches a page of like notifications; success and failure go straight to the callback with
     * no caching.
     */
    public void requestLikeNotifications(String cursor, int count, final LikeNotificationCallback callback){
        Uri imUri = Uri.parse("https://www.campus-app.example/v1/notification/like").buildUpon().build();
        String url = imUri.toString();
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1);
        Map<String, String> params = new HashMap<>();
        params.put("uid", String.valueOf(uid));
        params.put("cursor", cursor);
        params.put("count", String.valueOf(count));
        GsonRequest<XYLikeNotificationData> request = new GsonRequest<XYLikeNotificationData>(0,
                url, params,
                XYLikeNotificationData.class,
                new GsonRequest.LZSuccessListener<XYLikeNotificationData>() {
                    @Override
                    public void onResponse(XYLikeNotificationData response) {
                        deliverLikes(response);
                    }

                    public void deliverLikes(XYLikeNotificationData response) {
                        // Unlike most requests here, the callback is called without a null check,
                        // so it must be supplied.
                        callback.onLikes(response);
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                callback.onError(error);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Asks for unread counts since the app's start time; the response is only delivered, not
     * stored in IMCacheFiles.
     */
    public void requestUnreadCount(final NotificationCallback callback) {
        Uri imUri = Uri.parse("https://www.campus-app.example/v1/notification/unread_count").buildUpon().build();
        String url = imUri.toString();
        Map<String, String> params = new HashMap<>();
        // Integer division by 1000 drops the remainder; for example a start time of 12345 is sent
        // as 12.
        params.put("last_update_time", String.valueOf(XiaoYouApp.getInstance().getStartTime() / 1000));
        GsonRequest<XYUnReadNotification> request = new GsonRequest<XYUnReadNotification>(0,
                url, params,
                XYUnReadNotification.class,
                new GsonRequest.LZSuccessListener<XYUnReadNotification>() {
                    @Override
                    public void onResponse(XYUnReadNotification response) {
                        deliverUnread(response);
                    }

                    public void deliverUnread(XYUnReadNotification response) {
                        if (callback != null) callback.onUnReadLoaded(response);
                    }
                },
                new GsonRequest.LZErrorListener() {
                    @Override
                    public void onErrorResponse(ErrorData error) {
                        if (callback != null) callback.onUnReadFailed(error);
                    }
                });
        RequestManager.addToRequestQueue(request, url);
    }

    /**
     * Sends all ten push switches in one request rather than only the changed ones.
     */
    public void updatePushSettings(PushSet oldSet) {
        // Each switch is converted with switchStateForString and added as a parameter; the builder
        // then supplies both the URL and the parameter map for the request.
        UrlBuilder builder = new UrlBuilder().setPath("/notification/push/setting/update")
                .addParam("ring", oldSet.switchStateForString(oldSet.getRing())).addParam("vibrate", oldSet.switchStateForString(oldSet.getVibrate()))
                .addParam("like", oldSet.switchStateForString(oldSet.getLike())).addParam("mention", oldSet.switchStateForString(oldSet.getMention()))
                .addParam("comment", oldSet.switchStateForString(oldSet.getComment())).addParam("message", oldSet.switchStateForString(oldSet.getMessage()))
                .addParam("schedule", oldSet.switchStateForString(oldSet.getSchedule())).addParam("topic_apply", oldSet.switchStateForString(oldSet.getTopicApply()))
                .addParam("followee_post", oldSet.switchStateForString(oldSet.getFolloweePost())).addParam("followee_anchor", oldSet.switchStateForString(oldSet.getFolloweeAnchor())).build();
        String url = builder.getUrl();
        // The outcome reaches the user only as a toast saying the push settings were saved or
        // failed to save; nothing else is updated.
        GsonRequest<JsonObject> request = new GsonRequest<JsonObject>(1,
                url, builder.getMap(),
                JsonObject.class, new GsonRequest.LZSuccessListener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                onSaved(response);
            }

            public void onSaved(JsonObject response) {
                Toast.makeText(XiaoYouApp.getAppContext(), "推送设置保存成功", Toast.LENGTH_SHORT).show();
            }
        }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                Log.d("sdfcxefs", error.getErrorMsg());
                Toast.makeText(XiaoYouApp.getAppContext(), "推送设置保存失败", Toast.LENGTH_SHORT).show();
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    public void requestOfficialNotifications(String cursor, final OfficialNotificationListener callback) {
        Uri imUri = Uri.parse("https://www.campus-app.example/v1/notification/official").buildUpon().build();
        String url = imUri.toString();
        Map<String, String> params = new HashMap<>();
        // Only the cursor is sent, with no uid or count parameter, and the result is delivered
        // without caching.
        params.put("cursor", cursor);
        GsonRequest<XYOfficialNotificationData> request = new GsonRequest<>(0,
                url, params,
                XYOfficialNotificationData.class,
                new GsonRequest.LZSuccessListener<XYOfficialNotificationData>() {
                    @Override
                    public void onResponse(XYOfficialNotificationData response) {
                        deliverOfficial(response);
                    }

                    public void deliverOfficial(XYOfficialNotificationData response) {
                        if (callback != null) callback.onOfficialNotifications(response);
                    }
                }, new GsonRequest.LZErrorListener() {
            @Override
            public void onErrorResponse(ErrorData error) {
                if (callback != null) callback.onError(error);
            }
        });
        RequestManager.addToRequestQueue(request, url);
    }

    public void saveNotificationCache(NotificationData data, String cachePath) {
        // Locking on NotificationDataSource.class stops another caller that takes the same lock
        // from switching the path or data of the shared instance between these three steps.
        synchronized (NotificationDataSource.class) {
            NotificationDataSource source = NotificationDataSource.getInstance();
            source.setCachePath(cachePath);
            source.setNotificationData(data);
            source.saveCacheToDisk();
        }
    }
}
