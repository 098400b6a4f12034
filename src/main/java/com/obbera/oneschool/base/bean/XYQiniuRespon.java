/*
 * Upload credentials parsed from JSON, with getters only; the three values line up with the
 * bucket, token and expiresAt arguments of AppSettings.saveQiNiuInfo.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 七牛上传凭证: {"bucket", "token", "expires_at"}; expires_at is in seconds since the epoch.
 */
public class XYQiniuRespon implements Serializable {

    private static final long serialVersionUID = 8270133496532154112L;

    @SerializedName("bucket")
    private String bucket;

    @SerializedName("token")
    private String token;

    @SerializedName("expires_at")
    private long expires_at;

    public String getBucket() {
        return bucket;
    }

    public String getToken() {
        return token;
    }

    public long getExpires_at() {
        return expires_at;
    }
}
