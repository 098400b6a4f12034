/*
 * One page of posts from a cursor-paged list: posts holds the page, and nextCursor, read from the
 * JSON key next_cursor, is the cursor for the next request.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYPostData implements GetNextCursorable, Serializable {
    private static final long serialVersionUID = 2302969161392706462L;
    @SerializedName("next_cursor")
    private String nextCursor;
    private List<XYPost> posts;

    /**
     * Starts with an empty list, so an instance built through this constructor with no posts value
     * gives an empty page rather than null.
     */
    public XYPostData() {
        posts = new ArrayList<>();
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<XYPost> getPosts() {
        return posts;
    }

    public void setPosts(List<XYPost> posts) {
        this.posts = posts;
    }

    /**
     * Satisfies GetNextCursorable with the same field that getNextCursor reads.
     */
    @Override
    public String getCursor() {
        return nextCursor;
    }
}
