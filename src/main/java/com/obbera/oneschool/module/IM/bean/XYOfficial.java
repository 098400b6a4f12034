/*
 * Maps one official notification from JSON through Gson: a time and the list of articles it
 * carries.
 */
package com.obbera.oneschool.module.IM.bean;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.bean.SubscriptionArticle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条官方通知: {"time", "articles":[SubscriptionArticle]}. Its articles open in
 * NotificationDetailActivity.
 */
public class XYOfficial implements Serializable {

    /**
     * A fixed id keeps Serializable round trips working while the class layout stays compatible.
     */
    private static final long serialVersionUID = -7365203319740214653L;

    @SerializedName("time")
    private long time;

    /**
     * An ArrayList, so it can be passed on as a Parcelable list extra.
     */
    @SerializedName("articles")
    private ArrayList<SubscriptionArticle> articles;

    /**
     * Returned as stored; callers such as the list item view format it.
     */
    public long getTime() {
        return time;
    }

    /**
     * Returns the stored list itself; it stays null when the JSON has no "articles".
     */
    public List<SubscriptionArticle> getArticles() {
        return articles;
    }
}
