/*
 * A special subject with its banner, description and the posts, topics and users grouped under it,
 * plus links to the previous and next subject read from the JSON keys previous and next. The
 * constructor starts all three lists empty, and the size methods still return 0 if a setter later
 * stores null. getOtherSpecialSubjects turns the two neighbour links into a list that is built on
 * the first call and then cached in otherXYSpecialSubjects.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYSpecialSubject implements Serializable {

    private static final long serialVersionUID = 3443533429027912927L;

    private long id;
    private String name;

    @SerializedName("banner_url")
    private String bannerUrl;

    private String description;

    private List<XYNews> posts;

    private List<XYTopic> topics;
    private List<XYUser> users;


    @SerializedName("previous")
    private XYSpecialSubject previousSpecialSubject;

    @SerializedName("next")
    private XYSpecialSubject nextXYSpecialSubject;


    /**
     * Cache for getOtherSpecialSubjects; null means the list has not been built yet.
     */
    private List<XYSpecialSubject> otherXYSpecialSubjects;

    public XYSpecialSubject() {
        posts = new ArrayList<>();
        topics = new ArrayList<>();
        users = new ArrayList<>();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public List<XYNews> getPosts() {
        return posts;
    }

    public void setPosts(List<XYNews> posts) {
        this.posts = posts;
    }

    public List<XYTopic> getTopics() {
        return topics;
    }

    public void setTopics(List<XYTopic> topics) {
        this.topics = topics;
    }

    public List<XYUser> getUsers() {
        return users;
    }

    public void setUsers(List<XYUser> users) {
        this.users = users;
    }

    public int getPostListSize() {
        if (posts == null) {
            return 0;
        }
        return posts.size();
    }

    public int getTopicListSize() {
        if (topics == null) {
            return 0;
        }
        return topics.size();
    }

    public int getUserListSize() {
        if (users == null) {
            return 0;
        }
        return users.size();
    }

    /**
     * Counts the non-null neighbours on every call without using the cached list. For example,
     * previous set and next null gives 1.
     */
    public int getOtherSpecialSubjectSize() {
        int size = 0;
        if (previousSpecialSubject != null) size++;
        if (nextXYSpecialSubject != null) size++;
        return size;
    }

    /**
     * Builds the list once with previous before next: both set gives [previous, next], and neither
     * gives an empty list. Later calls return that same list, so neighbours changed through the
     * setters after the first call are not reflected in it.
     */
    public List<XYSpecialSubject> getOtherSpecialSubjects() {
        if (otherXYSpecialSubjects != null) return otherXYSpecialSubjects;

        otherXYSpecialSubjects = new ArrayList<>();
        if (previousSpecialSubject != null) {
            otherXYSpecialSubjects.add(previousSpecialSubject);
        }
        if (nextXYSpecialSubject != null) {
            otherXYSpecialSubjects.add(nextXYSpecialSubject);
        }
        return otherXYSpecialSubjects;
    }

    public XYSpecialSubject getPreviousSpecialSubject() {
        return previousSpecialSubject;
    }

    public void setPreviousSpecialSubject(XYSpecialSubject previousSpecialSubject) {
        this.previousSpecialSubject = previousSpecialSubject;
    }

    public XYSpecialSubject getNextXYSpecialSubject() {
        return nextXYSpecialSubject;
    }

    public void setNextXYSpecialSubject(XYSpecialSubject nextXYSpecialSubject) {
        this.nextXYSpecialSubject = nextXYSpecialSubject;
    }
}
