/*
 * A page of official notifications plus a cursor for the next page, which is exposed through
 * getCursor. getTopOfficialAndSortByTime copies the first N entries in list order and sorts the
 * copy by time. addNotificationList appends a further page to the held list.
 */
package com.obbera.oneschool.module.IM.bean;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XYOfficialNotificationData implements GetNextCursorable, Serializable {
    private static final long serialVersionUID = 5626460123467588072L;
    private List<XYOfficial> notifications;

    /**
     * Gson maps the JSON key next_cursor here; getCursor and getNextCursor return the same value.
     */
    @SerializedName("next_cursor")
    private String nextCursor;

    public List<XYOfficial> getNotifications() {
        return notifications;
    }

    public void setNotifications(List<XYOfficial> notifications) {
        this.notifications = notifications;
    }

    /**
     * 取前top条通知并按时间排序
     */
    public List<XYOfficial> getTopOfficialAndSortByTime(int top, final boolean isDesc) {
        // Returns null rather than an empty list when there is no list or fewer than top entries.
        // A top of 0 or below yields an empty list.
        if (notifications == null) {
            return null;
        }
        if (top > notifications.size()) {
            return null;
        }

        List<XYOfficial> subNotificationList = new ArrayList<>();
        // Takes the first top entries in the order received and sorts only those; later entries
        // are never considered, even if they are newer.
        for (int i = 0; i < top; i++) {
            subNotificationList.add(notifications.get(i));
        }
        //对通知进行排序
        Collections.sort(subNotificationList, new Comparator<XYOfficial>() {
            @Override
            public int compare(XYOfficial o1, XYOfficial o2) {
                // Long.compare avoids overflow from subtracting times, and negating the result
                // gives newest first. With times 5 and 9, ascending returns -1, so 5 comes first;
                // with isDesc it returns 1, so 9 comes first.
                int result = Long.compare(o1.getTime(), o2.getTime());
                if (isDesc) {
                    result = -result;
                }
                return result;
            }
        });
        return subNotificationList;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    /**
     * 添加集合中新加的数据
     *
     * @param result 返回的结果
     */
    public void addNotificationList(List<XYOfficial> result) {
        // Appends in place, so notifications must already be non-null.
        notifications.addAll(result);
    }

    @Override
    public String getCursor() {
        return nextCursor;
    }
}
