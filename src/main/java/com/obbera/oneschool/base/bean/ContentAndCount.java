/*
 * Counts unread notices of one kind and keeps the text of the latest one; addContent and mergeData
 * both raise the count, and each keeps the newest content it sees.
 */
package com.obbera.oneschool.base.bean;

/**
 * 某类未读通知: the latest display text and how many there are. Kept in the local cache only.
 */
public class ContentAndCount {

    private String content;
    private int count;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * One more unread notification; its text becomes the latest content.
     */
    public void addContent(String content) {
        this.content = content;
        count++;
    }

    /**
     * Adds the other's count; its content, when present, is newer and replaces this one.
     */
    public void mergeData(ContentAndCount data) {
        // Merging null changes neither count nor content.
        if (data == null) {
            return;
        }
        count += data.count;
        // A null content in data keeps this one; for example, 2 merged with 3 and a null content
        // gives 5 with the old text.
        if (data.content != null) {
            content = data.content;
        }
    }
}
