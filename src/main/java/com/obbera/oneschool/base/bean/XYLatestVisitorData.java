/*
 * Gson wrapper for a response whose users array lists recent visitors. The list stays null when
 * that key is absent.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class XYLatestVisitorData implements Serializable {

    private static final long serialVersionUID = 1837250305423241535L;

    @SerializedName("users")
    private List<XYUser> visitors;

    public List<XYUser> getVisitors() {
        return visitors;
    }

    public void setVisitors(List<XYUser> visitors) {
        this.visitors = visitors;
    }


}
