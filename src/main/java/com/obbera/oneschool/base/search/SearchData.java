/*
 * Holds one search response of topics, users and posts, filled from JSON by Gson and Serializable
 * so it can be put into an Intent or Bundle. Each category carries its result list, a flag saying
 * more results exist, and a total count. The three size methods give a display count for each
 * list, never more than three and zero for a null list.
 */
package com.obbera.oneschool.base.search;

import com.google.gson.annotations.SerializedName;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;

import java.io.Serializable;
import java.util.List;

public class SearchData implements Serializable {
	private static final long serialVersionUID = -4950125435156986234L;

	private List<XYTopic> topics;
	private List<XYUser> users;
	private List<XYNews> posts;
	/**
	 * Gson maps more_topic and the other snake_case keys below onto these camelCase fields;
	 * without the annotations the keys would not match and the fields would stay false or 0.
	 */
	@SerializedName("more_topic")
	private boolean moreTopic;
	@SerializedName("more_user")
	private boolean moreUser;
	@SerializedName("more_post")
	private boolean morePost;
	@SerializedName("topic_total")
	private int topicTotal;
	@SerializedName("user_total")
	private int userTotal;
	@SerializedName("post_total")
	private int postTotal;

	public List<XYTopic> getTopics() {
		return topics;
	}

	public void setTopics(List<XYTopic> topics) {
		this.topics = topics;
	}

	public List<XYUser> getUsers() {
		return users;
	}

	public void setUsers(List<XYUser> users) {
		this.users = users;
	}

	public List<XYNews> getPosts() {
		return posts;
	}

	public void setPosts(List<XYNews> posts) {
		this.posts = posts;
	}

	public boolean isMoreTopic() {
		return moreTopic;
	}

	public void setMoreTopic(boolean moreTopic) {
		this.moreTopic = moreTopic;
	}

	public boolean isMoreUser() {
		return moreUser;
	}

	public void setMoreUser(boolean moreUser) {
		this.moreUser = moreUser;
	}

	public boolean isMorePost() {
		return morePost;
	}

	public void setMorePost(boolean morePost) {
		this.morePost = morePost;
	}
	
	

	public int getTopicTotal() {
		return topicTotal;
	}

	public void setTopicTotal(int topicTotal) {
		this.topicTotal = topicTotal;
	}

	public int getUserTotal() {
		return userTotal;
	}

	public void setUserTotal(int userTotal) {
		this.userTotal = userTotal;
	}

	public int getPostTotal() {
		return postTotal;
	}

	public void setPostTotal(int postTotal) {
		this.postTotal = postTotal;
	}

	/**
	 * Returns at most 3 and ignores topicTotal: a null list gives 0, two topics give 2, five
	 * topics give 3.
	 */
	public int getTopicsSize() {
		if (topics == null) {
			return 0;
		} else {
			if (topics.size() > 3) {
				return 3;
			} else {
				return topics.size();
			}
		}
	}

	/**
	 * Same cap of 3 as getTopicsSize, applied to posts.
	 */
	public int getPostsSize() {
		if (posts == null) {
			return 0;
		} else {
			if (posts.size() > 3) {
				return 3;
			} else {
				return posts.size();
			}
		}
	}

	/**
	 * Same cap of 3 as getTopicsSize, applied to users.
	 */
	public int getUsersSize() {
		if (users == null) {
			return 0;
		} else {
			if (users.size() > 3) {
				return 3;
			} else {
				return users.size();
			}
		}
	}

}
