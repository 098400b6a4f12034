/*
 * A cursor and a topic list, both set in the constructor; setTopicList swaps the whole list by
 * reference and leaves the cursor alone.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.bean.XYTopic;

import java.io.Serializable;
import java.util.List;

/**
 * 一页次元: {"topics":[XYTopic], "next_cursor"}; also the form of the local recent-topics cache.
 */
public class TopicData implements Serializable {

    private static final long serialVersionUID = 7731680457296418220L;

    /**
     * Default number of items asked for per page.
     */
    public static final int DEFAULT_PAGE_COUNT = 20;

    @SerializedName("next_cursor")
    private String nextCursor;

    @SerializedName("topics")
    private List<XYTopic> topicList;

    public TopicData(String nextCursor, List<XYTopic> topicList) {
        this.nextCursor = nextCursor;
        this.topicList = topicList;
    }

    /**
     * Returns the stored list itself, which is null if the constructor got null or the JSON had no
     * topics.
     */
    public List<XYTopic> getTopicList() {
        return topicList;
    }

    public void setTopicList(List<XYTopic> topicList) {
        this.topicList = topicList;
    }
}
