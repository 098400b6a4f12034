/*
 * Gson fills the five private fields from their JSON keys, and only getters are exposed, so an
 * instance does not change after parsing. Being Serializable lets a whole promotion travel as one
 * value.
 */
package com.obbera.oneschool.ads.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 推广/广告位: {"title", "url", "share_text", "share_image_url", "share_sina_image_url"}. The
 * explore banners come as an array of these; show_promotion links carry one as URL-encoded JSON.
 */
public class AdPromotion implements Serializable {

    /**
     * Fixed, so serialized promotions stay readable while the field layout stays the same.
     */
    private static final long serialVersionUID = -4407760812237151390L;

    @SerializedName("title")
    private String title;

    @SerializedName("url")
    private String url;

    @SerializedName("share_text")
    private String shareText;

    /**
     * The two share images are separate fields; the getters return each as parsed, with no
     * fallback from one to the other.
     */
    @SerializedName("share_image_url")
    private String shareImageUrl;

    @SerializedName("share_sina_image_url")
    private String shareSinaImageUrl;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getShareText() {
        return shareText;
    }

    public String getShareImageUrl() {
        return shareImageUrl;
    }

    public String getShareSinaImageUrl() {
        return shareSinaImageUrl;
    }
}
