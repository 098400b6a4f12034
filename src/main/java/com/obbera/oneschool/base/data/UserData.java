/*
 * Gson fills the first page, and addUserList and setNextCursor merge later pages into the same
 * object.
 */
package com.obbera.oneschool.base.data;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.bean.XYUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一页用户: {"users":[XYUser], "next_cursor"}
 */
public class UserData implements Serializable {

    private static final long serialVersionUID = 5046923370291685319L;

    /**
     * Starts empty, so addUserList can append to an object built with new before any page has been
     * set.
     */
    @SerializedName("users")
    private List<XYUser> userList = new ArrayList<>();

    @SerializedName("next_cursor")
    private String nextCursor;

    public List<XYUser> getUserList() {
        return userList;
    }

    /**
     * Appends in place, so adapters holding getUserList() see the new page.
     */
    public void addUserList(List<XYUser> userList) {
        this.userList.addAll(userList);
    }

    public String getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(String nextCursor) {
        this.nextCursor = nextCursor;
    }
}
