/*
 * Splash-image record holding a name, a display start time and end time as strings, an image
 * address and a click target address.
 */
package com.obbera.oneschool.ads.bean;

/**
 * 闪屏图片信息
 */

public class SplashInfoBean {
    /**
     * 闪屏名称
     */
    public String name;

    /**
     * 闪屏图片开始显示时间
     */
    public String startTime;

    /**
     * 闪屏图片结束显示时间
     */
    public String endTime;

    /**
     * 闪屏图片地址
     */
    public String imageUrl;

    /**
     * 按钮点击后链接的地址
     */
    public String targetUrl;

    /**
     * Each getter turns a null field into an empty string. The public fields themselves can still
     * be read or written directly and can hold null.
     */
    public String getName() {
        return name == null ? "" : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStartTime() {
        return startTime == null ? "" : startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime == null ? "" : endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getImageUrl() {
        return imageUrl == null ? "" : imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTargetUrl() {
        return targetUrl == null ? "" : targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
