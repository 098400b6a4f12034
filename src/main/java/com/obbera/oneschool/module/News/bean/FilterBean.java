/*
 * Holds the current filter choices, which Gson fills from JSON keys of the same names, and shares
 * them through a lazily created static instance. Each getter returns the fixed label "全部" for a
 * value that was never set or was set to null, so callers never receive null.
 */
package com.obbera.oneschool.module.News.bean;

import com.google.gson.annotations.SerializedName;

public class FilterBean {
    public static FilterBean instance;
    @SerializedName("school")
    private String school;
    @SerializedName("status")
    private String status;
    @SerializedName("hometown")
    private String hometown;
    @SerializedName("tag")
    private String tag;//标签

    /**
     * The static field is public, so other code can also replace or clear it; the next call here
     * then creates a fresh filter with all fields unset.
     */
    public static FilterBean getInstance() {
        if (instance == null) {
            instance = new FilterBean();
        }
        return instance;
    }

    public String getSchool() {
        return school == null ? "全部" : school;
    }

    public void setSchool(String school) {
        this.school = school;
    }

    public String getStatus() {
        return status == null ? "全部" : status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getHometown() {
        return hometown == null ? "全部" : hometown;
    }

    public void setHometown(String hometown) {
        this.hometown = hometown;
    }

    public String getTag() {
        return tag == null ? "全部" : tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }
}
