/*
 * Pairs a tag name with its id; only the name has a getter.
 */
package com.obbera.oneschool.module.User.bean;

/**
 * 个人标签: its name and its number in the tag list.
 */
public class TagBean {

    private String name;
    private int id;

    public TagBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }
}
