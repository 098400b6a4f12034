/*
 * Holds one token string; with a getter only, it is set only by deserialization.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * IM 登录签名: {"token"}, the user sig handed to the IM login.
 */
public class XYIMSignRespon implements Serializable {

    private static final long serialVersionUID = -1820571853410936623L;

    @SerializedName("token")
    private String token;

    public String getToken() {
        return token;
    }
}
