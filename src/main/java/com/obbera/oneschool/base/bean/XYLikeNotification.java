/*
 * Holds one like notification: who liked, when, and references to a post and a comment. With no
 * @SerializedName, Gson's default naming reads the keys time, liker, post and comment.
 */
package com.obbera.oneschool.base.bean;

import java.io.Serializable;

/**
 * Content : 喜欢通知条目model
 */
public class XYLikeNotification implements Serializable{

    private static final long serialVersionUID = 1096379957214454690L;
    /**
     * The raw long from the data; nothing here converts its unit.
     */
    private long time;
    private XYUser liker;
    private XYPost post;
    private XYComment comment;


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public XYUser getLiker() {
        return liker;
    }

    public void setLiker(XYUser liker) {
        this.liker = liker;
    }

    public XYPost getPost() {
        return post;
    }

    public void setPost(XYPost post) {
        this.post = post;
    }

    public XYComment getComment() {
        return comment;
    }

    public void setComment(XYComment comment) {
        this.comment = comment;
    }
}
