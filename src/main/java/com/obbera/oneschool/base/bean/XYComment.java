/*
 * Represents one comment as Gson reads it from JSON. It links the post it belongs to, its author,
 * an optional annotation, and the comment it replies to. That reply is itself an XYComment, so
 * replies can nest to any depth. Besides plain accessors, getTopic and getTopicName reach through
 * the post to its topic, returning null or an empty string when any link in that chain is missing.
 */
package com.obbera.oneschool.base.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Content : 评论实体bean
 */
public class XYComment implements Serializable {
    private static final long serialVersionUID = 7601793639389594779L;
    @SerializedName("id")
    private long id;
    @SerializedName("post")
    private XYNews news;

    private XYAnnotation annotation;
    /**
     * Recursive: a replied object may carry its own replied object, and each level becomes another
     * XYComment. The field is null when the JSON has no replied object.
     */
    @SerializedName("replied")
    private XYComment replyComment;
    @SerializedName("create_time")
    private long create_time;
    @SerializedName("content")
    private String content;
    @SerializedName("author")
    private XYUser user;
    @SerializedName("liked")
    private boolean like;
    /**
     * commented_count and replied_count are separate keys held in separate fields, so
     * getCommentsCount and getReplyedCount do not return the same value.
     */
    @SerializedName("commented_count")
    private int commentsCount;
    @SerializedName("liked_count")
    private int likeCount;


    /**
     * Holds the latest likers exactly as sent. Nothing here ties the list's size to likeCount.
     */
    @SerializedName("latest_likers")
    private List<XYUser> recentLikers;
    @SerializedName("post_id")
    private long post_id;

    /** 被评论次数*/
    @SerializedName("replied_count")
    private int replied_count;

    @SerializedName("image_url")
    private String imageUrl;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public XYUser getUser() {
        return user;
    }

    public void setUser(XYUser user) {
        this.user = user;
    }

    public XYNews getNews() {
        return news;
    }

    public void setNews(XYNews news) {
        this.news = news;
    }

    public XYComment getReplyComment() {
        return replyComment;
    }

    /**
     * Reads replied_count, not commentsCount.
     */
    public int getReplyedCount() {
        return replied_count;
    }

    public void setReplyedCount(int replied_count) {
        this.replied_count = replied_count;
    }

    public void setReplyComment(XYComment replyComment) {
        this.replyComment = replyComment;
    }

    /**
     * Exposes create_time under the name createdAt. The long is returned as parsed, with no unit
     * conversion.
     */
    public long getCreatedAt() {
        return create_time;
    }

    public void setCreatedAt(long createdAt) {
        this.create_time = createdAt;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isLike() {
        return like;
    }

    public void setLike(boolean like) {
        this.like = like;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public void setCommentsCount(int commentsCount) {
        this.commentsCount = commentsCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public XYAnnotation getAnnotation() {
        return annotation;
    }

    public void setAnnotation(XYAnnotation annotation) {
        this.annotation = annotation;
    }

    public List<XYUser> getRecentLikers() {
        return recentLikers;
    }

    public void setRecentLikers(List<XYUser> recentLikers) {
        this.recentLikers = recentLikers;
    }

    public long getPost_id() {
        return post_id;
    }

    public void setPost_id(long post_id) {
        this.post_id = post_id;
    }


    /**
     * Returns null when the comment has no post; otherwise returns whatever the post reports,
     * which may itself be null.
     */
    public XYTopic getTopic() {
        XYTopic topic = null;
        if (news != null) {
            topic = news.getTopic();
        }
        return topic;
    }

    /**
     * Returns "" rather than null, so callers need no null check. A post with no topic yields "",
     * and so does a topic whose title is null or "", because TextUtils.isEmpty is true for both.
     */
    public String getTopicName() {
        String topicName = "";
        if (getNews() != null
                && getNews().getTopic() != null
                && !TextUtils.isEmpty(getNews().getTopic().getTitle())) {
            topicName = getNews().getTopic().getTitle();
        }
        return topicName;
    }


}
