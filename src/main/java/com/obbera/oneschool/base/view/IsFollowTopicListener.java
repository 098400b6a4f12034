package com.obbera.oneschool.base.view;

/**
 * 帖子条目上“关注话题”状态的监听者类型（条目只保存并交出它）。
 */
public interface IsFollowTopicListener {

}
