/*
 * Gson sets the two counts, which stay text as parsed; the cache data is attached afterwards
 * through its setter.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 未读通知数: {"events", "officials"}, counts sent as text (parsed with ToolUtil.safeParseInt).
 * The cached display data is filled in locally, not by the server.
 */
public class XYUnReadNotification implements Serializable {

    private static final long serialVersionUID = -2942175635829931406L;

    /**
     * Strings, so a missing key is null rather than 0 and must be handled before parsing.
     */
    @SerializedName("events")
    private String events;

    @SerializedName("officials")
    private String officials;

    private CacheNotificationData unReadCacheNotificationData;

    public String getEvents() {
        return events;
    }

    public String getOfficials() {
        return officials;
    }

    public void setUnReadCacheNotificationData(CacheNotificationData unReadCacheNotificationData) {
        this.unReadCacheNotificationData = unReadCacheNotificationData;
    }
}
