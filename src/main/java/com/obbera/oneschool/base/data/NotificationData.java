/*
 * Gson and Serializable model for a page of notifications plus the next-page cursor, which
 * getCursor also returns for GetNextCursorable paging. New pages are appended with
 * addNotificationList, and getTopNotificationAndSortByTime returns a sorted copy of the leading
 * items.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;
import com.obbera.oneschool.module.IM.bean.XYNotification;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NotificationData implements GetNextCursorable, Serializable {

    private static final long serialVersionUID = -4883398474864447364L;
    @SerializedName("next_cursor")
    private String nextCursor;
    @SerializedName("notifications")
    private List<XYNotification> notificationList = new ArrayList<>();

	public String getNextCursor() {
		return nextCursor;
	}

	public void setNextCursor(String nextCursor) {
		this.nextCursor = nextCursor;
	}

    public List<XYNotification> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<XYNotification> notificationList) {
        this.notificationList = notificationList;
    }

    public void addNotificationList(List<XYNotification> notificationList){
        this.notificationList.addAll(notificationList);
    }

    /**
     * 拿到前几个并按照时间来排列
     */
    public List<XYNotification> getTopNotificationAndSortByTime(int count, final boolean isDesc){
        if(this.notificationList == null){
            return null;
        }
        // Asking for more items than the list holds returns null instead of a shorter list; a
        // count of 0 or less gives an empty list.
        if(count > notificationList.size()){
            return null;
        }

        List<XYNotification> notifications = new ArrayList<>();
        for(int i = 0; i < count; i ++ ){
            notifications.add(notificationList.get(i));
        }

        // Only the copy is sorted, so notificationList keeps its order; for example, times 30, 10,
        // 20 come out 10, 20, 30 ascending and 30, 20, 10 when isDesc is true.
        Collections.sort(notifications, new Comparator<XYNotification>() {
            @Override
            public int compare(XYNotification lhs, XYNotification rhs) {
                int time = (int) (lhs.getTime() - rhs.getTime());
                return isDesc ? -time : time;
            }
        });

        return notifications;
    }

    @Override
    public String getCursor() {
        return nextCursor;
    }
}
