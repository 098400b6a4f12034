/*
 * Gson-mapped filter with defaults sex "all", ages 0 to 200, used when the JSON omits them.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

public class CityFilter {
    @SerializedName("sex")
    public String sex = "all";
    @SerializedName("min_age")
    public int minAge = 0;
    @SerializedName("max_age")
    public int maxAge = 200;
}
