/*
 * Gson fills code and both messages from JSON; the two-argument constructor builds an error
 * locally and leaves displayMessage null.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 服务器返回的一条错误: {"code", "message", "display_message"}
 */
public class XYError implements Serializable {

    private static final long serialVersionUID = 3510942187254602371L;

    /**
     * A primitive int, so a missing code parses as 0.
     */
    @SerializedName("code")
    private int code;

    @SerializedName("message")
    private String message;

    /**
     * Text meant for the user; when empty, ErrorCodeTable maps the code to a tip instead.
     */
    @SerializedName("display_message")
    private String displayMessage;

    /**
     * Gson can build instances through this no-argument constructor before setting the fields.
     */
    public XYError() {
    }

    public XYError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMesssage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
