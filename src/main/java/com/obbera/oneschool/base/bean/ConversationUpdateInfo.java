/*
 * Serializable carrier naming which conversation to refresh and whether its members should be
 * refreshed too.
 */
package com.obbera.oneschool.base.bean;

import java.io.Serializable;

/**
 * description: 更新会话信息实体类
 */
public class ConversationUpdateInfo implements Serializable {
    private int updateConversationId;
    /**
     * false by default, including after the no-arg constructor.
     */
    private boolean isUpdateMember;

    public ConversationUpdateInfo() {
    }

    /**
     * The id is used as given; zero is not rejected.
     */
    public ConversationUpdateInfo(int updateConversationId, boolean isUpdateMember) {
        this.updateConversationId = updateConversationId;
        this.isUpdateMember = isUpdateMember;
    }

    public int getUpdateConversationId() {
        return updateConversationId;
    }

    public void setUpdateConversationId(int updateConversationId) {
        this.updateConversationId = updateConversationId;
    }

    public boolean isUpdateMember() {
        return isUpdateMember;
    }

    public void setUpdateMember(boolean updateMember) {
        isUpdateMember = updateMember;
    }
}
