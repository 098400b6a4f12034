/*
 * Serializable pair of a download address and an app name. The constructor trims both, and
 * getAppName never returns null.
 */
package com.obbera.oneschool.base.bean;

import com.obbera.oneschool.base.utils.StringUtil;

import java.io.Serializable;

public class DownloadInfo implements Serializable {

    private String downloadUrl;
    private String appName;

    public DownloadInfo() {
    }

    public DownloadInfo(String downloadUrl, String appName) {
        // Only non-empty inputs are trimmed and stored; otherwise the field stays null. The
        // setters below store values untrimmed.
        if (StringUtil.noEmpty(downloadUrl)) {
            this.downloadUrl = downloadUrl.trim();
        }
        if (StringUtil.noEmpty(appName)) {
            this.appName = appName.trim();
        }
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getAppName() {
        // A missing name reads as an empty string, so callers can display it without a null check.
        return appName == null ? "" : appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}
