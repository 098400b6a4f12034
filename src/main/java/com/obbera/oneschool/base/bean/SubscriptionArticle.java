/*
 * Gson fills the four fields from JSON, and the Parcel constructor and writeToParcel move the same
 * four fields, so an article can cross an Intent unchanged. Only getters exist, so nothing changes
 * an article after parsing or unparceling.
 */
package com.obbera.oneschool.base.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * 官方通知中的一篇文章: {"time", "image_url", "text", "url"}. Parcelable, so a list of them can be
 * handed to NotificationDetailActivity.
 */
public class SubscriptionArticle implements Parcelable {

    @SerializedName("time")
    private long time;

    @SerializedName("image_url")
    private String imageUrl;

    @SerializedName("text")
    private String text;

    @SerializedName("url")
    private String url;

    /**
     * Reads time, imageUrl, text and url in exactly the order writeToParcel writes them; a new
     * field must go into both at the same position, or later values land in the wrong fields.
     */
    protected SubscriptionArticle(Parcel in) {
        time = in.readLong();
        imageUrl = in.readString();
        text = in.readString();
        url = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(time);
        dest.writeString(imageUrl);
        dest.writeString(text);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    /**
     * Android finds this public static CREATOR by name to rebuild single articles and arrays of
     * them from a Parcel.
     */
    public static final Creator<SubscriptionArticle> CREATOR = new Creator<SubscriptionArticle>() {
        @Override
        public SubscriptionArticle createFromParcel(Parcel in) {
            return new SubscriptionArticle(in);
        }

        @Override
        public SubscriptionArticle[] newArray(int size) {
            return new SubscriptionArticle[size];
        }
    };

    public long getTime() {
        return time;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }
}
