/*
 * Result of parsing only: token, lifetime and user have no setters.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 登录/注册结果: {"token", "expire_in", "user"}; the token becomes the access_token of later
 * requests and expire_in is its lifetime in seconds.
 */
public class XYLoginUser implements Serializable {

    private static final long serialVersionUID = 4405238166471190388L;

    @SerializedName("token")
    private String token;

    /**
     * A primitive long, so a missing expire_in parses as 0.
     */
    @SerializedName("expire_in")
    private long expireIn;

    /**
     * Parsed with XYUser's own mapping; null when the key is absent.
     */
    @SerializedName("user")
    private XYUser user;

    public String getToken() {
        return token;
    }

    public long getExpireIn() {
        return expireIn;
    }

    public XYUser getUser() {
        return user;
    }
}
