package com.obbera.oneschool.base.bean;

import com.google.gson.a.b;

public enum  XYWebLinkType {

	/**
	 * Gson reads and writes the type as strings "1" to "4"; getValue gives the same number as an
	 * int.
	 */
	@b(a = "1")
	SITE(1),
	@b(a = "2")
	VIDEO(2),
	@b(a = "3")
	MUSIC(3),
	@b(a = "4")
	MICROBLOG(4);

	private final int value;

	public int getValue() {
		return value;
	}

	private XYWebLinkType(int value) {
		this.value = value;
	}
}
