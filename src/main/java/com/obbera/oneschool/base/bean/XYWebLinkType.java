/*
 * Link categories that Gson reads from the JSON values "1" to "4", each exposing its number
 * through getValue.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

public enum  XYWebLinkType {

	@SerializedName("1")
	SITE(1),
	@SerializedName("2")
	VIDEO(2),
	@SerializedName("3")
	MUSIC(3),
	@SerializedName("4")
	MICROBLOG(4);

	private final int value;

	public int getValue() {
		return value;
	}

	private XYWebLinkType(int value) {
		this.value = value;
	}
}
