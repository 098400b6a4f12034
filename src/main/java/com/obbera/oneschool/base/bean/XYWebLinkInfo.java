/*
 * Describes a known kind of web link by name, type and prefix, and tests whether a URL contains
 * that prefix, ignoring case.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

public class XYWebLinkInfo {

	@SerializedName("prefix")
	public String prefix;
	@SerializedName("name")
	public String name;
	@SerializedName("type")
	public XYWebLinkType type;

	public boolean isMatchUrl(String url) {
		if (url.startsWith("http://")) {
			url = url.substring(7);
		} else if (url.startsWith("https://")){
			url = url.substring(8);
		}
		String []array = url.split("/");
		if (array.length > 0 && array[0].toLowerCase().contains(this.prefix.toLowerCase())) {
			return true;
		}else if (url.toLowerCase().contains(this.prefix.toLowerCase())) {
			return true;
		}
		return false;
	}
}
