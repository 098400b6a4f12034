/*
 * Enum singleton wrapping one Gson instance, created once when the enum loads, that turns objects
 * into JSON and back.
 */
package com.obbera.oneschool.base.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;

public enum GSONUtil {
	INSTANCE;

	private final Gson gson;

	GSONUtil(){
		gson = new Gson();
	}

	public String toString(final Object o) {
		return gson.toJson(o);
	}

	public <T> T toObject(final String s, final Class<T> clazz) {
		return gson.fromJson(s, clazz);
	}

	/**
	 * Pass the full generic list Type, for example one from a Gson TypeToken, so that element
	 * types are kept.
	 */
	public <T> ArrayList<T> toList(String json, final Type type) {
		return gson.fromJson(json, type);
	}

}
