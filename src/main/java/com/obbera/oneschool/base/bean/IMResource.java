/*
 * Gson-mapped shareable resource for instant messages: content, type, link, thumbnail, title,
 * colour and subtitle. The title and content getters swap their fields unless the type is "8". The
 * three setSubtitle overloads build the subtitle from a topic, a news item or a user.
 */
package com.obbera.oneschool.base.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.utils.DateUtil;

public class IMResource {
    @SerializedName("resource_content")
    private String resourceContent;
    @SerializedName("resource_type")
    private String resourceType;
    @SerializedName("resource_link")
    private String resourceLink;
    @SerializedName("resource_thumb")
    private String resourceThumb;
    @SerializedName("resource_title")
    private String resourceTitle;
    /**
     * No SerializedName here, so Gson maps it from a JSON key spelled exactly "color".
     */
    private String color;
    @SerializedName("resource_subtitle")
    private String subtitle;

    public String getResourceThumb() {
        return resourceThumb;
    }

    public void setResourceThumb(String resourceThumb) {
        this.resourceThumb = resourceThumb;
    }

    public String getResourceTitle() {
        // Only type "8" returns the title field. Any other type, including null or empty, returns
        // the content field. Example: type "1", title "A", content "B" returns "B", while
        // getResourceContent returns "A".
        boolean isVideoType = !TextUtils.isEmpty(resourceType) && resourceType.equals("8") ? true : false;
        return isVideoType ? resourceTitle : resourceContent;
    }

    public void setResourceTitle(String resourceTitle) {
        this.resourceTitle = resourceTitle;
    }

    public String getResourceLink() {
        return resourceLink;
    }

    public void setResourceLink(String resourceLink) {
        this.resourceLink = resourceLink;
    }

    public String getResourceContent() {
        // Mirror of getResourceTitle: the content field for type "8", the title field otherwise.
        boolean isVideoType = !TextUtils.isEmpty(resourceType) && resourceType.equals("8") ? true : false;
        return isVideoType ? resourceContent : resourceTitle;
    }

    public void setResourceContent(String resourceContent) {
        this.resourceContent = resourceContent;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    /**
     * Fills the pattern with the topic's follower count and its manager's nickname. A missing
     * manager or nickname gives an empty name, and a null topic leaves the subtitle unchanged.
     */
    public void setSubtitle(XYTopic topic) {
        if (topic == null) {
            return;
        }
        String managerNick = topic.getManager() == null || TextUtils.isEmpty(topic.getManager().getNickName()) ? "" : topic.getManager().getNickName();
        //XXX成员·领主XXX
        this.subtitle = String.format("%1$s成员·领主 %2$s", topic.getFollowersCount(), managerNick);
    }

    public void setSubtitle(XYNews news) {
        if (news == null) {
            return;
        }
        //IT之家 | 2012年12月15日
        this.subtitle = String.format("%1$s | %2$s", news.getTopicName(), DateUtil.timestampToStr(news.getCreatedAt(), "yyyy年MM月dd日"));
    }

    public void setSubtitle(XYUser user) {
        if (user == null) {
            return;
        }
        //个人页分享 | 2012年12月15日
        this.subtitle = String.format("%1$s | %2$s", "个人页分享", DateUtil.timestampToStr(user.getCreatedAt(), "yyyy年MM月dd日"));
    }
}
