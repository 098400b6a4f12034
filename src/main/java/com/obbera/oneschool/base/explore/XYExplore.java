/*
 * A serializable item for the explore list. It holds either a news post or an arbitrary extra
 * object, plus an integer itemType that says which kind it is. Storing a post rewrites its
 * thumbnail through ThumbnailUtil and marks the item as TYPE_POST. Other kinds are set through
 * setItemType.
 */
package com.obbera.oneschool.base.explore;

import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.utils.ThumbnailUtil;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 发现页面的数据对象
 */
public class XYExplore implements Serializable {
    private XYNews XYNews;
    private Object expandObject;
    /**
     * Starts at 0, which matches no LzExploreItemType constant until a post is stored or a type is
     * set.
     */
    private int itemType = 0;

    public XYNews getXYNews() {
        return XYNews;
    }

    public void setXYNews(XYNews XYNews) {
        // Stores whatever ThumbnailUtil returns for the post, not necessarily the argument itself.
        // It also forces the type to TYPE_POST, overwriting any earlier setItemType, so call
        // setItemType afterwards if another type is wanted.
        this.XYNews = ThumbnailUtil.setNewThumbnailUrl(XYNews);
        this.itemType = LzExploreItemType.TYPE_POST;
    }

    public Object getExpandObject() {
        return expandObject;
    }

    public void setExpandObject(Object expandObject) {
        this.expandObject = expandObject;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    /**
     * Compares by the other post's id using the stored post's own rule. Returns false when either
     * side is null.
     */
    public boolean isEqualsInNormal(XYNews XYNews) {
        if (XYNews != null && this.XYNews != null) {
            return this.XYNews.isEqualsInNormal(XYNews.getId());
        }
        return false;
    }

    /**
     * With SOURCE retention the annotation is dropped at compile time, so only its int constants
     * matter at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LzExploreItemType {
        int TYPE_POST = 1;//跟帖
        int TYPE_AD_BANNER = 5;//banner广告
    }
}
