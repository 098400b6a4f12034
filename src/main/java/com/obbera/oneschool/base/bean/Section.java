/*
 * Pairs an int row type with a text; the no-argument constructor leaves the type at 0 and the text
 * null.
 */
package com.obbera.oneschool.base.bean;

import java.io.Serializable;

/**
 * A list row that knows its view type; itemString is the text of a section header row.
 */
public class Section implements Serializable {

    /**
     * Fixed, so serialized rows stay readable while the fields stay the same.
     */
    private static final long serialVersionUID = 1648103552416785347L;

    private int itemType;

    private String itemString;

    public Section() {
    }

    public Section(int itemType, String itemString) {
        this.itemType = itemType;
        this.itemString = itemString;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
