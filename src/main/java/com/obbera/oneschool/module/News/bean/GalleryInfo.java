/*
 * Describes one gallery picture: its normal and optional high-quality URLs, whether it is a GIF,
 * its pixel size, and two flags. hasHighQualityPic is derived from the high-quality URL, while
 * hasLocalQualityPic is set from outside. getDownloadImgUrl uses the first flag to pick which URL
 * to fetch.
 */
package com.obbera.oneschool.module.News.bean;

import android.text.TextUtils;

import java.io.Serializable;

public class GalleryInfo implements Serializable {

    private String pictureUrl;
    private String highQualitypicturesUrl;
    /**
     * 后台数据判断是否有高清图
     */
    private boolean hasHighQualityPic = false;

    /**
     * 本地判断是否需要下载高清图
     */
    private boolean hasLocalQualityPic = false;
    private boolean isGif;

    private int imageWidth;

    private int imageHeight;

    public GalleryInfo() {
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getHighQualitypicturesUrl() {
        return highQualitypicturesUrl;
    }

    /**
     * The flag is only ever raised here. A non-empty URL sets it, while a null or empty URL leaves
     * its earlier value, so a URL cleared after being set still counts as present.
     */
    public void setHighQualitypicturesUrl(String highQualitypicturesUrl) {
        this.highQualitypicturesUrl = highQualitypicturesUrl;
        if (!TextUtils.isEmpty(highQualitypicturesUrl)) {
            hasHighQualityPic = true;
        }
    }

    public boolean isHasLocalQualityPic() {
        return hasLocalQualityPic;
    }

    public void setHasLocalQualityPic(boolean hasLocalQualityPic) {
        this.hasLocalQualityPic = hasLocalQualityPic;
    }

    public boolean isHasHighQualityPic() {
        return hasHighQualityPic;
    }

    /**
     * Example: with pictureUrl "a.jpg" and high-quality URL "a_hd.jpg" set, this returns
     * "a_hd.jpg"; if no non-empty high-quality URL was ever set, it returns "a.jpg".
     */
    public String getDownloadImgUrl() {
        return hasHighQualityPic ? highQualitypicturesUrl : pictureUrl;
    }

    public boolean isGif() {
        return isGif;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }
}
