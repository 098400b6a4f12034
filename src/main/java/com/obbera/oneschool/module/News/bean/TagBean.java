/*
 * Holds a list of tags and an area string, which Gson fills from the JSON keys "tag" and "area",
 * and shares them through a lazily created static instance.
 */
package com.obbera.oneschool.module.News.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagBean {

    public static TagBean instance;
    @SerializedName("tag")
    private List<String> tagList;
    @SerializedName("area")
    private String area;

    public static TagBean getInstance() {
        if (instance == null) {
            instance = new TagBean();
        }
        return instance;
    }

    /**
     * Returns the held list itself, which is null until set, so changes made through it alter the
     * shared instance.
     */
    public List<String> getTagList() {
        return tagList;
    }

    public void setTagList(List<String> tagList) {
        this.tagList = tagList;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }
}
