/*
 * Gson-mapped record of a live broadcast's image, nickname and live id, read from the "radio_img",
 * "radio_nick" and "radio_liveid" JSON keys.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

public class AnnotationLiveInfo {
    @SerializedName("radio_img")
    private String radioImg;
    @SerializedName("radio_nick")
    private String radioNick;
    @SerializedName("radio_liveid")
    private long radioLiveid;

    public String getRadioImg() {
        return radioImg;
    }

    public void setRadioImg(String radioImg) {
        this.radioImg = radioImg;
    }

    public long getRadioLiveid() {
        return radioLiveid;
    }

    public void setRadioLiveid(long radioLiveid) {
        this.radioLiveid = radioLiveid;
    }

    public String getRadioNick() {
        return radioNick;
    }

    public void setRadioNick(String radioNick) {
        this.radioNick = radioNick;
    }
}
