/*
 * Post summary filled by Gson, with getters only; the nested topic uses XYTopic's own mapping.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 被引用的帖子概要 (in like notifications and activity entries): {"id", "content", "image_url",
 * "deleted", "topic"}. The id is kept as text; deleted is 1 for a deleted post.
 */
public class XYPost implements Serializable {

    private static final long serialVersionUID = 6154386914770628325L;

    @SerializedName("id")
    private String id;

    @SerializedName("content")
    private String content;

    /**
     * The JSON key image_url maps to this field, read through getImgeUrl.
     */
    @SerializedName("image_url")
    private String imgeUrl;

    /**
     * A primitive int, so a missing key parses as 0, which reads as not deleted.
     */
    @SerializedName("deleted")
    private int deleted;

    @SerializedName("topic")
    private XYTopic topic;

    public String getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public String getImgeUrl() {
        return imgeUrl;
    }

    public int getDeleted() {
        return deleted;
    }

    public XYTopic getTopic() {
        return topic;
    }
}
