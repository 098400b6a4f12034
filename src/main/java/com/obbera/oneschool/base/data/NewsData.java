/*
 * Gson fills the first page, and later pages are merged into the same object with addNewsList and
 * setNextCursor. getCursor and getNextCursor return the same field, so GetNextCursorable users
 * always see the cursor of the last page set.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一页帖子: {"posts":[XYNews], "next_cursor"}
 */
public class NewsData implements GetNextCursorable, Serializable {

    private static final long serialVersionUID = -1402816934758241720L;

    /**
     * Default number of posts asked for per page.
     */
    public static final int DEFAULT_PAGE_COUNT = 20;

    /**
     * An ArrayList, since callers cast the list to ArrayList; later pages are appended to it.
     */
    @SerializedName("posts")
    private ArrayList<XYNews> newsList = new ArrayList<>();

    /**
     * Null when the key is absent from the JSON.
     */
    @SerializedName("next_cursor")
    private String nextCursor;

    public List<XYNews> getNewsList() {
        return newsList;
    }

    /**
     * Appends to the existing list, so the list returned by getNewsList grows in place; passing
     * null throws a NullPointerException.
     */
    public void addNewsList(List<XYNews> newsList) {
        this.newsList.addAll(newsList);
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    @Override
    public String getCursor() {
        return nextCursor;
    }
}
