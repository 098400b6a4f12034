/*
 * Cached notification state split into four categories (at-me, comments, topic affairs, topic
 * announcements), each held as a ContentAndCount. The getters never return null, substituting a
 * fresh empty object for a missing category. addContent merges another instance into this one
 * category by category, after both sides have had their empty slots filled. getAllUnreadCount
 * totals the unread counts.
 */
package com.obbera.oneschool.base.bean;

/**
 * 本地存储的Notification Data
 */
public class CacheNotificationData {
    private ContentAndCount atMeContentAndCount;
    private ContentAndCount commentContentAndCount;
    private ContentAndCount topicAffairContentAndCount;
    private ContentAndCount topicAnnouncementContentAndCount;

    public CacheNotificationData() {
    }

    public CacheNotificationData(ContentAndCount atMeContentAndCount,
                                 ContentAndCount commentContentAndCount,
                                 ContentAndCount topicAffairContentAndCount,
                                 ContentAndCount topicAnnouncementContentAndCount) {
        this.atMeContentAndCount = atMeContentAndCount;
        this.commentContentAndCount = commentContentAndCount;
        this.topicAffairContentAndCount = topicAffairContentAndCount;
        this.topicAnnouncementContentAndCount = topicAnnouncementContentAndCount;
    }

    public ContentAndCount getAtMeContentAndCount() {
        // The substitute object is not stored, so changes made to it are lost; call
        // makeSureNoEmptyObject first when the result will be modified.
        if (atMeContentAndCount == null) {
            return new ContentAndCount();
        }
        return atMeContentAndCount;
    }

    public void setAtMeContentAndCount(ContentAndCount atMeContentAndCount) {
        this.atMeContentAndCount = atMeContentAndCount;
    }

    public ContentAndCount getCommentContentAndCount() {
        if (commentContentAndCount == null) {
            return new ContentAndCount();
        }
        return commentContentAndCount;
    }

    public void setCommentContentAndCount(ContentAndCount commentContentAndCount) {
        this.commentContentAndCount = commentContentAndCount;
    }

    public ContentAndCount getTopicAffairContentAndCount() {
        if (topicAffairContentAndCount == null) {
            return new ContentAndCount();
        }
        return topicAffairContentAndCount;
    }

    public void setTopicAffairContentAndCount(ContentAndCount topicAffairContentAndCount) {
        this.topicAffairContentAndCount = topicAffairContentAndCount;
    }

    public ContentAndCount getTopicAnnouncementContentAndCount() {
        if (topicAnnouncementContentAndCount == null) {
            return new ContentAndCount();
        }
        return topicAnnouncementContentAndCount;
    }

    public void setTopicAnnouncementContentAndCount(ContentAndCount topicAnnouncementContentAndCount) {
        this.topicAnnouncementContentAndCount = topicAnnouncementContentAndCount;
    }

    /**
     * Merges each of the four categories of data into the matching category here. A null argument
     * leaves this object unchanged.
     */
    public void addContent(CacheNotificationData data) {
        if (data == null) {
            return;
        }
        // mergeData is called on the fields directly, so they must exist first.
        makeSureNoEmptyObject();
        // Fills the argument's empty slots too, which changes it. After this, its getters return
        // its real fields rather than throwaway empties.
        data.makeSureNoEmptyObject();
        atMeContentAndCount.mergeData(data.getAtMeContentAndCount());
        commentContentAndCount.mergeData(data.getCommentContentAndCount());
        topicAffairContentAndCount.mergeData(data.getTopicAffairContentAndCount());
        topicAnnouncementContentAndCount.mergeData(data.getTopicAnnouncementContentAndCount());
    }

    public void makeSureNoEmptyObject() {
        if (atMeContentAndCount == null) {
            atMeContentAndCount = new ContentAndCount();
        }
        if (commentContentAndCount == null) {
            commentContentAndCount = new ContentAndCount();
        }
        if (topicAffairContentAndCount == null) {
            topicAffairContentAndCount = new ContentAndCount();
        }
        if (topicAnnouncementContentAndCount == null) {
            topicAnnouncementContentAndCount = new ContentAndCount();
        }
    }

    /**
     * Adds the at-me, comment and topic-affair counts; a null category adds nothing. The
     * announcement count is not part of this total. Example: counts 2, 3 and 1 give 6.
     */
    public int getAllUnreadCount() {
        int result = 0;
        if (atMeContentAndCount != null) {
            result += atMeContentAndCount.getCount();
        }
        if (commentContentAndCount != null) {
            result += commentContentAndCount.getCount();
        }
        if (topicAffairContentAndCount != null) {
            result += topicAffairContentAndCount.getCount();
        }
        return result;
    }
}
