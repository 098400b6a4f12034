/*
 * Immutable-by-convention triple of image resource, title resource and click code passed together
 * for a clickable entry.
 */
package com.obbera.oneschool.base.bean;

public class ClickEventObj {
    public ClickEventObj(int imageResource, int titleRes, int clickCode) {
        this.imageResource = imageResource;
        this.titleRes = titleRes;
        this.clickCode = clickCode;
    }

    public int imageResource;
    public int titleRes;
    public int clickCode;
}
