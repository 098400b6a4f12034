// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit.business.session.model;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.uikit.TUIKit;

/** One row of the conversation list. */
public class SessionInfo {
    private final String peer;
    private final boolean group;
    private final String title;
    private final String iconUrl;
    private final String lastMessage;
    private final long unRead;

    public SessionInfo(TIMConversation conversation) {
        peer = conversation.getPeer();
        group = conversation.getType() == TIMConversationType.Group;
        String[] profile = group ? null : TUIKit.getProfile(peer);
        title = profile != null && profile[0] != null ? profile[0] : peer;
        iconUrl = profile != null ? profile[1] : null;
        TIMMessage last = conversation.getLastMsg();
        lastMessage = last == null ? "" : last.getText();
        unRead = conversation.getUnreadMessageNum();
    }

    public String getPeer() {
        return peer;
    }

    public boolean isGroup() {
        return group;
    }

    /** The peer's nickname (the peer id when unknown) or the group id. */
    public String getTitle() {
        return title;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public long getUnRead() {
        return unRead;
    }
}
