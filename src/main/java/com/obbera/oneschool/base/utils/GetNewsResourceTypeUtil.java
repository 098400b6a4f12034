/*
 * Holds numeric string codes for news resource kinds. It also maps a news item's type to one of
 * four recognised type names.
 */
package com.obbera.oneschool.base.utils;

import com.obbera.oneschool.base.bean.XYNews;

public class GetNewsResourceTypeUtil {
	// 状态类型
	public static final String RESOURCE_ITEM_STATUS_TYPE = "0";
	// 组聊天类型
	public static final String RESOURCE_ITEM_GROUPCHAT_TYPE = "1";
	// 图片类型
	public static final String RESOURCE_ITEM_IMAGE_TYPE = "2";
	// 视频类型
	public static final String RESOURCE_ITEM_VIDEO_TYPE = "3";
	// 音频类型
	public static final String RESOURCE_ITEM_AUDIO_TYPE = "4";
	// 投票类型
	public static final String RESOURCE_ITEM_VOTE_TYPE = "5";
	//资料类型
	public static final String RESOURCE_ITEM_RESOURCE_TYPE="6";
	//日程类型
	public static final String RESOURCE_ITEM_SCHEDULE_TYPE="7";
	//话题类型
	public static final String RESOURCE_ITEM_TOPIC_TYPE="8";
	
	//获取type
	public static String getNewsResourceTypeUtil(XYNews news){
		// This value is returned unchanged when the type is null or matches none of the four
		// names; for example, "image" gives "".
		String resource_type="";
		// Each branch checks for null before calling equals, so an item without a type does not
		// throw. A match returns the same text, so "voting" gives "voting".
		if(news.getType()!=null&&news.getType().equals("resource"))
				resource_type="resource";
		else if(news.getType()!=null&&news.getType().equals("group_chat"))
			resource_type="group_chat";
		else if(news.getType()!=null&&news.getType().equals("voting"))
			resource_type="voting";
		else if(news.getType()!=null&&news.getType().equals("schedule"))
			resource_type="schedule";
		return resource_type;
	}
	
	
}
