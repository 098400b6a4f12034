// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit.business.chat.c2c.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.qcloud.uikit.TUIKit;
import com.tencent.qcloud.uikit.business.chat.view.ChatPanel;

/** A one-to-one chat, titled with the peer's nickname. */
public class C2CChatPanel extends ChatPanel {
    public C2CChatPanel(Context context) {
        super(context);
    }

    public C2CChatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The peer's nickname and avatar url, and the logged-in user's avatar url. */
    public void setNickNameAndUrl(String nickName, String iconUrl, String selfIconUrl) {
        this.nickName = nickName;
        this.iconUrl = iconUrl;
        this.selfIconUrl = selfIconUrl;
    }

    public void setIconClickCallback(IconClickCallback iconClickCallback) {
        this.iconClickCallback = iconClickCallback;
    }

    @Override
    public void setBaseChatId(String chatId) {
        if (nickName != null || iconUrl != null) TUIKit.setProfile(chatId, nickName, iconUrl);
        super.setBaseChatId(chatId);
    }

    @Override
    protected TIMConversationType getConversationType() {
        return TIMConversationType.C2C;
    }

    @Override
    protected String senderName(TIMMessage message) {
        return null;
    }
}
