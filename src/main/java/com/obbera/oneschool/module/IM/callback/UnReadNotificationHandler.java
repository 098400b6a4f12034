package com.obbera.oneschool.module.IM.callback;

import android.text.TextUtils;
import android.util.Log;

import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.CacheNotificationData;
import com.obbera.oneschool.base.bean.ContentAndCount;
import com.obbera.oneschool.base.bean.XYUnReadNotification;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.NotificationData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.module.IM.bean.XYNotification;
import com.obbera.oneschool.module.IM.bean.XYOfficial;
import com.obbera.oneschool.module.IM.bean.XYOfficialNotificationData;
import com.obbera.oneschool.module.IM.notification2.IMCacheFiles;
import com.obbera.oneschool.module.IM.notification2.IMPushSettingsManager;
import com.obbera.oneschool.module.IM.notification.AlertManager;
import com.obbera.oneschool.module.IM.notification.AppStateUtil;
import com.obbera.oneschool.module.IM.notification.NotificationHelper;

import java.util.List;

/**
 * 处理 NotificationCallback 对应事件的逻辑
 */
public class UnReadNotificationHandler implements IMPushSettingsManager.NotificationCallback {

    private IMPushSettingsManager.NotificationCallback listener; // 需要写回且用到的 callback
    private OfficialNotificationCallback officialCallback = new OfficialNotificationCallback(); // 官方

    private IMPushSettingsManager.NotificationDataListener dataListener = new IMPushSettingsManager.NotificationDataListener() {
        @Override
        public void onNotificationDataLoaded(NotificationData data) {
            Log.d("obbera", "第二层event:" + data.getNotificationList());
            if (data != null && data.getNotificationList() != null
                    && unReadNotification != null) {

                int events = ToolUtil.safeParseInt(unReadNotification.getEvents());

                // 获取全部数据，每件 events 数据，添加到缓存中+播放铃声+震动响应处理
                ContentAndCount mentionData = new ContentAndCount();
                ContentAndCount commentedData= new ContentAndCount();
                ContentAndCount topicApplyData = new ContentAndCount();
                ContentAndCount topicAnnouncementData = new ContentAndCount();

                List<XYNotification> notificationList = data.getTopNotificationAndSortByTime(events, false);
                if (notificationList != null) {
                    for (int i = 0; i < notificationList.size(); i++) {
                        XYNotification item = notificationList.get(i);
                        String type = item.getType();
                        if (type.equals("mention")) {
                            mentionData.addContent(item.getDisplayData().getTitle());
                            if (!AppStateUtil.isAppInBackground(XiaoYouApp.getAppContext()) ) {
                                boolean isVibrate = AppSettings.loadBooleanPreferenceByKey("Pushvibrate", true);
                                boolean isRings = AppSettings.loadBooleanPreferenceByKey("Pushring", true);
                                if (isRings) {
                                    AlertManager.getInstance().playRingtone();
                                }
                                if (isVibrate) {
                                    AlertManager.getInstance().vibrate();
                                }
                            }else {
                                boolean isNeedNotification = AppSettings.loadBooleanPreferenceByKey("PushatMe", true);
                                if (isNeedNotification) {
                                    NotificationHelper notificationHelper = new NotificationHelper(XiaoYouApp.getAppContext(), 2,
                                            "2", "你收到一条消息", item.getDisplayData().getTitle());
                                    notificationHelper.showNotification();
                                }
                            }
                        } else if (type.equals("commented")) {
                            commentedData.addContent(item.getDisplayData().getTitle());
                            if (!AppStateUtil.isAppInBackground(XiaoYouApp.getAppContext()) ) {
                                boolean isVibrate = AppSettings.loadBooleanPreferenceByKey("Pushvibrate", true);
                                boolean isRings = AppSettings.loadBooleanPreferenceByKey("Pushring", true);
                                if (isRings) {
                                    AlertManager.getInstance().playRingtone();
                                }
                                if (isVibrate) {
                                    AlertManager.getInstance().vibrate();
                                }
                            }else {
                                boolean isNeedNotification = AppSettings.loadBooleanPreferenceByKey("Pushcomment", true);
                                if (isNeedNotification) {
                                    NotificationHelper notificationHelper = new NotificationHelper(XiaoYouApp.getAppContext(), 1,
                                            "1", "你收到一条消息", item.getDisplayData().getTitle());
                                    notificationHelper.showNotification();
                                }
                            }
                        } else if (ToolUtil.isTopicAffairs(type)) {
                            // 话题通知处理
                            topicApplyData.addContent(item.getDisplayData().getTitle());
                            if (!AppStateUtil.isAppInBackground(XiaoYouApp.getAppContext()) ) {
                                boolean isVibrate = AppSettings.loadBooleanPreferenceByKey("Pushvibrate", true);
                                boolean isRings = AppSettings.loadBooleanPreferenceByKey("Pushring", true);
                                if (isRings) {
                                    AlertManager.getInstance().playRingtone();
                                }
                                if (isVibrate) {
                                    AlertManager.getInstance().vibrate();
                                }
                            }else {
                                boolean isNeedNotification = AppSettings.loadBooleanPreferenceByKey("PushTopicApply", true);
                                if (isNeedNotification) {
                                    NotificationHelper notificationHelper = new NotificationHelper(XiaoYouApp.getAppContext(), 3,
                                            "3", "你收到一条消息", item.getDisplayData().getTitle());
                                    notificationHelper.showNotification();
                                }
                            }

                        } else if (type.equals("topic_announcement")) {
                            // 话题公告暂不处理

                        }
                    }
                }

                CacheNotificationData topData = new CacheNotificationData(mentionData, commentedData,
                        topicApplyData, topicAnnouncementData);

                unReadNotification.setUnReadCacheNotificationData(IMCacheFiles.INSTANCE.mergeCacheNotificationData(topData));
                IMCacheFiles.INSTANCE.saveUnReadNotification(unReadNotification); // 放入磁盘之中保存起来
            }
            if (listener != null) {
                listener.onUnReadLoaded(unReadNotification);
            }
        }

        @Override
        public void onNotificationDataFailed(ErrorData error) {
            onUnReadFailed(error);
            Log.d("obbera", "第二层event:"+error.getErrorMsg());
        }
    };

    private XYUnReadNotification unReadNotification;

    public UnReadNotificationHandler(IMPushSettingsManager.NotificationCallback callback) {
            listener = callback;
    }

    @Override
    public void onUnReadLoaded(XYUnReadNotification data) {
        if (listener == null) {
            return;
        }

        // 错误处理
        if (data == null) {
            listener.onUnReadLoaded(data);
            return;
        }

        // 还原缓存的通知数据
        data.setUnReadCacheNotificationData(IMCacheFiles.INSTANCE.loadCacheNotificationData());
        IMCacheFiles.INSTANCE.saveUnReadNotification(data);

        unReadNotification = data;

        // 先处理 官方的未读提示
        if (!TextUtils.isEmpty(data.getOfficials())) {
            if (ToolUtil.safeParseInt(data.getOfficials()) > 0) {
                officialCallback.setOfficialCount(ToolUtil.safeParseInt(data.getOfficials()));
                IMPushSettingsManager.getInstance().requestOfficialNotifications("0", officialCallback);
            }
        }

        Log.d("obbera", "系统通知event:"+data.getEvents());
        // 再处理 普通的未读提示，未读 events>0的拉取
        if (ToolUtil.safeParseInt(data.getEvents()) > 0) {
            IMPushSettingsManager.getInstance().requestEvents("0", 100, dataListener);
        } else {
            // 直接调用写回的listener
            listener.onUnReadLoaded(data);
        }
    }

    @Override
    public void onUnReadFailed(ErrorData error) {
        Log.d("obbera", "系统通知event报错:"+error.getErrorMsg());
        if (listener == null) {
            return;
        }

        // 直接报错就行了
        listener.onUnReadFailed(error);
    }

    private void handleOfficial(XYOfficial xyOfficial) {
        if (xyOfficial == null) {
            return;
        }
    }

    private class OfficialNotificationCallback implements IMPushSettingsManager.OfficialNotificationListener {

        private int officialCount;

        public OfficialNotificationCallback() {
            officialCount = 0;
        }

        @Override
        public void onOfficialNotifications(XYOfficialNotificationData data) {
            if (data != null) {
                if (data.getNotifications() != null && data.getNotifications().size() > 0) {
                    List<XYOfficial> officialList = data.getTopOfficialAndSortByTime(officialCount, false);
                    // 只遍历最新的同步下来的结果
                    if (officialList != null) {
                        for (int i = 0; i < officialList.size(); i++) {
                            handleOfficial(officialList.get(i));
                        }
                    }
                }
            }
        }

        @Override
        public void onError(ErrorData error) {

        }

        public void setOfficialCount(int count) {
            officialCount = count;
        }
    }
}
