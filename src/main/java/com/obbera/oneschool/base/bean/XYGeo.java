/*
 * Location parsed from JSON; only getters exist, so it stays as parsed.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 帖子的位置: {"longitude", "latitude", "address"}; 0 means no coordinate.
 */
public class XYGeo implements Serializable {

    private static final long serialVersionUID = -3098246716651482107L;

    /**
     * Primitive doubles, so a missing coordinate parses as 0.0 rather than null, while a missing
     * address stays null.
     */
    @SerializedName("longitude")
    private double longitude;

    @SerializedName("latitude")
    private double latitude;

    @SerializedName("address")
    private String address;

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getAddress() {
        return address;
    }
}
