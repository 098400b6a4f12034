/*
 * Plain holder pairing a title with a content string; both start null and are set independently.
 */
package com.obbera.oneschool.base.bean;

/**
 * 通知在界面上展示的标题和内容
 */
public class NotificationDisplayData {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
