package com.obbera.oneschool.base.utils;

import com.google.gson.e;

import java.lang.reflect.Type;
import java.util.ArrayList;

public enum GSONUtil {
	INSTANCE;

	private final e gson;

	GSONUtil(){
		gson = new e();
	}

	public String toString(final Object o) {
		return gson.a(o);
	}

	public <T> T toObject(final String s, final Class<T> clazz) {
		return gson.a(s, clazz);
	}

	/**
	 * The type must describe an ArrayList of T, otherwise the result is not that list.
	 */
	public <T> ArrayList<T> toList(String json, final Type type) {
		return gson.a(json, type);
	}

}
