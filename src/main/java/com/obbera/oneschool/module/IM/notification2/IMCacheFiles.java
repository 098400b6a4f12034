/*
 * Enum singleton that keeps cached notification data in memory and mirrors it to a JSON file in
 * the app's files directory. loadFromDisk fills the cache from that file,
 * mergeCacheNotificationData and clearUnreadCount change it and write it back, and
 * loadCacheNotificationData returns what is held, which stays null until a load or merge succeeds.
 * Unread notification data is kept in memory only and is never written to the file.
 */
package com.obbera.oneschool.module.IM.notification2;

import com.google.gson.Gson;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.CacheNotificationData;
import com.obbera.oneschool.base.bean.XYUnReadNotification;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.FileUtil;

import java.io.File;

public enum IMCacheFiles {
    INSTANCE;
    /**
     * Computed once when the enum class initializes, so the application context must already exist
     * by then.
     */
    public static final String cachePath = XiaoYouApp.getAppContext().getFilesDir().getAbsolutePath().concat(File.separator)
            + "un_read_notification_data";
    private Gson gson;
    private CacheNotificationData cacheData;
    private XYUnReadNotification unreadData;

    IMCacheFiles() {
        this.gson = new Gson();
    }

    public void loadFromDisk() {
        try {
            File file = new File(cachePath);
            if (file.exists()) {
                String json = FileUtil.Read(cachePath);
                // A missing file leaves cacheData untouched; a read or parse failure is reported
                // and also keeps the previous value.
                cacheData = gson.fromJson(json, CacheNotificationData.class);
            }
        } catch (Exception e) {
            ToolUtil.reportError(e);
        }
    }

    public CacheNotificationData loadCacheNotificationData() {
        return cacheData;
    }

    private void saveToDisk() {
        // Nothing is written while the cache is null, so no file is created before data exists.
        if (cacheData == null) return;
        String json = gson.toJson(cacheData);
        FileUtil.writeToFile(cachePath, json);
    }

    /**
     * The first merge adopts the argument itself as the cache; later merges fold it into the
     * existing object with addContent. Either way the result is saved and returned.
     */
    public CacheNotificationData mergeCacheNotificationData(CacheNotificationData notificationData) {
        if (cacheData == null) {
            cacheData = notificationData;
            saveToDisk();
            return notificationData;
        } else {
            cacheData.addContent(notificationData);
            saveToDisk();
            return cacheData;
        }
    }

    public XYUnReadNotification getUnreadData() {
        return unreadData;
    }

    public void saveUnReadNotification(XYUnReadNotification unreadNotification) {
        this.unreadData = unreadNotification;
    }

    public void clearUnreadCount(int position) {
        if (cacheData == null) return;
        // Positions 0 to 3 zero the at-me, comment, topic affair and topic announcement counts;
        // any other position changes nothing but still rewrites the file.
        switch (position) {
            case 0:
                if (cacheData.getAtMeContentAndCount() != null) cacheData.getAtMeContentAndCount().setCount(0);
                break;
            case 1:
                if (cacheData.getCommentContentAndCount() != null)
                    cacheData.getCommentContentAndCount().setCount(0);
                break;
            case 2:
                if (cacheData.getTopicAffairContentAndCount() != null)
                    cacheData.getTopicAffairContentAndCount().setCount(0);
                break;
            case 3:
                if (cacheData.getTopicAnnouncementContentAndCount() != null)
                    cacheData.getTopicAnnouncementContentAndCount().setCount(0);
                break;
        }
        saveToDisk();
    }
}
