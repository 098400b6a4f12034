/*
 * Mutable record whose post fields (photos, content, sendNewsTime) and comment fields
 * (commentText, commentTime) are set separately, so saving one kind leaves the other as it was.
 * The times are longs with no unit fixed here and stay 0 until set.
 */
package com.obbera.oneschool.base.bean;

import java.util.List;

/**
 * 最近一次发帖和评论的内容与时间, kept in a local JSON file to block repeated posts and comments.
 */
public class XYUploadInfomationObject {

    /**
     * The setter keeps the list passed in, so later changes the caller makes to it show here too.
     */
    private List<String> multiPhotosPath;
    private long sendNewsTime;
    private String content;
    private String commentText;
    private long commentTime;

    public List<String> getMultiPhotosPath() {
        return multiPhotosPath;
    }

    public void setMultiPhotosPath(List<String> multiPhotosPath) {
        this.multiPhotosPath = multiPhotosPath;
    }

    public long getSendNewsTime() {
        return sendNewsTime;
    }

    public void setSendNewsTime(long sendNewsTime) {
        this.sendNewsTime = sendNewsTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public long getCommentTime() {
        return commentTime;
    }

    public void setCommentTime(long commentTime) {
        this.commentTime = commentTime;
    }
}
