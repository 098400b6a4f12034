package com.obbera.oneschool.base.bean;

import com.google.gson.a.b;

/**
 * Filter defaults match everyone: any sex and ages from 0 to 200.
 */
public class CityFilter {
    @b(a = "sex")
    public String sex = "all";
    @b(a = "min_age")
    public int minAge = 0;
    @b(a = "max_age")
    public int maxAge = 200;
}
