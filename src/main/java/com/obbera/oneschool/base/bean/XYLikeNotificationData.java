/*
 * Holds one page of like notifications together with the cursor for the next page.
 * addNotificationList appends later pages into the same list. getCursor returns the same
 * next_cursor value, which lets GetNextCursorable callers request the following page.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYLikeNotificationData implements GetNextCursorable, Serializable {


    /**
     * Page size of 20, shared by every instance; being static and not final, any assignment
     * changes it for all of them.
     */
    public static int DEFAULT_PAGE_COUNT = 20;

    private static final long serialVersionUID = -6629182683266120331L;

    @SerializedName("next_cursor")
    private String nextCursor;

    @SerializedName("notifications")
    private List<XYLikeNotification> likeNotifications = new ArrayList<>();

    public List<XYLikeNotification> getLikeNotifications() {
        return likeNotifications;
    }

    public void setLikeNotifications(List<XYLikeNotification> likeNotifications) {
        this.likeNotifications = likeNotifications;
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public void addNotificationList(List<XYLikeNotification> more) {
        // Appends in order and keeps duplicates. A null argument, or a null list stored through
        // the setter, makes addAll throw a NullPointerException.
        this.likeNotifications.addAll(more);
    }

    @Override
    public String getCursor() {
        return nextCursor;
    }
}
