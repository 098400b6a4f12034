/*
 * Holds one parsed province for Gson: its name and its cities, each city with a plain list of
 * school names. No code here sets the fields, so each stays null until Gson fills it.
 */
package com.obbera.oneschool.module.News.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 省份, one element of assets/province.json: {"name", "city":[{"name", "area":[学校名]}]}.
 * toString gives the name the picker shows in its first column.
 */
public class JsonBean {

    @SerializedName("name")
    private String name;

    @SerializedName("city")
    private List<CityBean> cityList;

    /**
     * Returns null, not an empty list, when the JSON object has no "city" key, because Gson leaves
     * missing fields unset.
     */
    public List<CityBean> getCityList() {
        return cityList;
    }

    @Override
    public String toString() {
        return name;
    }

    public static class CityBean {

        @SerializedName("name")
        private String name;

        @SerializedName("area")
        private List<String> area;

        public String getName() {
            return name;
        }

        public List<String> getArea() {
            return area;
        }
    }
}
