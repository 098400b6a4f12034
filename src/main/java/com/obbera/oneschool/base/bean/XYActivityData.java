/*
 * Serializable page of feed activities together with the cursor string returned for the next page;
 * addActivitys appends a further page to the same list.
 */
package com.obbera.oneschool.base.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XYActivityData implements Serializable {
	private static final long serialVersionUID = -3620483595337496229L;
	/**
	 * Starts as an empty list so addActivitys works on a fresh instance; after setActivities(null)
	 * it would fail.
	 */
	private List<XYActivity> activities = new ArrayList<XYActivity>();
	private String next_cursor;

	public List<XYActivity> getActivities() {
		return activities;
	}

	public void setActivities(List<XYActivity> activities) {
		this.activities = activities;
	}

	public String getNext_cursor() {
		return next_cursor;
	}

	public void setNext_cursor(String next_cursor) {
		this.next_cursor = next_cursor;
	}

	public void addActivitys(List<XYActivity> activitys) {
		// Appends in order and does not remove duplicates.
		this.activities.addAll(activitys);
	}

}
