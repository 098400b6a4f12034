/*
 * Singleton caching a NotificationData as JSON under the cache directory, in one of several files
 * chosen by cachePath. Callers pick the file with setCachePath, such as SYSTEM_NOTIFICATION or
 * LIKE_NOTIFICATION, before a load, save or delete, because getCacheFile reads the field on every
 * call. notificationData is null until it is loaded or set, and a missing or empty file sets it
 * back to null.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.obbera.oneschool.base.utils.SdcardUtils;
import com.obbera.oneschool.module.IM.bean.XYNotification;

import java.io.File;

public class NotificationDataSource extends BaseDataSource<XYNotification>
{

	public static final String SYSTEM_NOTIFICATION= "system_notification";
	public static final String LIKE_NOTIFICATION= "like_notification";

	private NotificationData notificationData;
	/**
	 * Defaults to the system notification file until setCachePath changes it.
	 */
	private String cachePath = SYSTEM_NOTIFICATION;

	private static NotificationDataSource instance;

	private NotificationDataSource()
	{
	}

	public static NotificationDataSource getInstance()
	{
		if (instance == null)
		{
			synchronized (NotificationDataSource.class) {
				if (instance == null) {
					instance = new NotificationDataSource();
				}
			}
		}
		return instance;

	}

    @Override
    public File getCacheFile() {
		return new File(SdcardUtils.getInstance().getCachePath()+cachePath);
    }

    @Override
    public XYNotification getObjectAtIndex(int index) {
        // Requires notificationData to be loaded; unlike numberOfObjects it has no null guard.
        return notificationData.getNotificationList().get(index);
    }

    @Override
    public void loadCacheFromDisk() {
        String json = loadStringFromDisk();
        if (json != null)
        {
			// Gson rebuilds the object from the file, dropping whatever was in memory.
			notificationData = new Gson().fromJson(json, new TypeToken<NotificationData>() {}.getType());
        }
        else
        {
			notificationData = null;
        }
    }

    @Override
    public int numberOfObjects() {
        // Zero when nothing has been loaded.
        if (notificationData == null)
        {
            return 0;
        }
        return notificationData.getNotificationList().size();
    }

    @Override
    public void saveCacheToDisk() {
        // Empty lists are skipped, leaving whatever the current file already holds.
        if (notificationData != null && notificationData.getNotificationList() != null && notificationData.getNotificationList().size() > 0)
        {
            saveStringToDisk(new Gson().toJson(notificationData,new TypeToken<NotificationData>(){}.getType()));
        }
    }

	public NotificationData getNotificationData() {
		return notificationData;
	}

	public void setNotificationData(NotificationData notificationData) {
		this.notificationData = notificationData;
	}

	public String getCachePath() {
		return cachePath;
	}

	public void setCachePath(String cachePath) {
		this.cachePath = cachePath;
	}
	
}
