/*
 * Holds one page of weibo results with user data and paging cursors, as parsed by Gson, and hands
 * the next cursor on through GetNextCursorable.getCursor.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.interfaces.GetNextCursorable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class XYWeiboData implements GetNextCursorable, Serializable {

    private static final long serialVersionUID = 784177521847851742L;

    private List<XYWeibo> weibos;

    private List<HashMap<String, String>> usersHashMaps;

    @SerializedName("previous_cursor")
    private int previousCursor;

    @SerializedName("next_cursor")
    private int nextCursor;

    @SerializedName("total_number")
    private int totalNumber;

    public List<HashMap<String, String>> getUsersHashMaps() {
        return usersHashMaps;
    }

    public void setUsersHashMaps(List<HashMap<String, String>> usersHashMaps) {
        this.usersHashMaps = usersHashMaps;
    }

    public int getPreviousCursor() {
        return previousCursor;
    }

    public void setPreviousCursor(int previousCursor) {
        this.previousCursor = previousCursor;
    }

    public int getTotalNumber() {
        return totalNumber;
    }

    public void setTotalNumber(int totalNumber) {
        this.totalNumber = totalNumber;
    }

    public int getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(int nextCursor) {
        this.nextCursor = nextCursor;
    }

    public List<XYWeibo> getWeibos() {
        return weibos;
    }

    public void setWeibos(List<XYWeibo> weibos) {
        this.weibos = weibos;
    }

    @Override
    public String getCursor() {
        return String.valueOf(nextCursor);
    }

}
