// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit.business.chat.group.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.uikit.TUIKit;
import com.tencent.qcloud.uikit.business.chat.view.ChatPanel;

/** A group chat, titled with the group id; opening it joins the group. Others' messages carry their names. */
public class GroupChatPanel extends ChatPanel {
    public GroupChatPanel(Context context) {
        super(context);
    }

    public GroupChatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected TIMConversationType getConversationType() {
        return TIMConversationType.Group;
    }

    @Override
    protected String senderName(TIMMessage message) {
        if (message.isSelf()) return null;
        String[] profile = TUIKit.getProfile(message.getSender());
        return profile != null && profile[0] != null ? profile[0] : message.getSender();
    }
}
