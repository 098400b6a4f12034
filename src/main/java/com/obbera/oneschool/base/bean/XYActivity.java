/*
 * Serializable feed entry: who (user) did which action at what time, plus the objects it may refer
 * to. These are a followed user, a post, a comment, a topic and a reposted post. Only the time and
 * action carry explicit JSON names; the rest map by field name, and any of them may be null.
 */
package com.obbera.oneschool.base.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class XYActivity implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable while the class shape is compatible.
	 */
	private static final long serialVersionUID = -5584001653321914912L;

	@SerializedName("time")
	private long time;
	private XYUser user;
	@SerializedName("action")
	private String action;
	/**
	 * Only the fields relevant to a given action are expected to be filled; the others are left
	 * null.
	 */
	private XYUser followee;
	private XYPost post;
	private XYComment comment;
	private XYTopic topic;
	private XYPost reposted;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public XYUser getUser() {
		return user;
	}

	public void setUser(XYUser user) {
		this.user = user;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public XYUser getFollowee() {
		return followee;
	}

	public void setFollowee(XYUser followee) {
		this.followee = followee;
	}

	public XYPost getPost() {
		return post;
	}

	public void setPost(XYPost post) {
		this.post = post;
	}

	public XYComment getComment() {
		return comment;
	}

	public void setComment(XYComment comment) {
		this.comment = comment;
	}

	public XYPost getReposted() {
		return reposted;
	}

	public void setReposted(XYPost reposted) {
		this.reposted = reposted;
	}

	public XYTopic getTopic() {
		return topic;
	}

	public void setTopic(XYTopic topic) {
		this.topic = topic;
	}

}
