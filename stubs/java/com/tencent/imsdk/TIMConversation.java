// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a local in-memory IM for this app, not the vendor's code.
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** One user's conversation with a peer user or a group: its messages and how many are unread. */
public class TIMConversation {
    private final TIMConversationType type;
    private final String peer;
    final List<TIMMessage> messages = new ArrayList<>();
    int unread;

    TIMConversation(TIMConversationType type, String peer) {
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** The other user's id, or the group id. */
    public String getPeer() {
        return peer;
    }

    /** Oldest first. */
    public List<TIMMessage> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    public TIMMessage getLastMsg() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public long getUnreadMessageNum() {
        return unread;
    }

    public void setReadMessage() {
        if (unread == 0) return;
        unread = 0;
        TIMManager.getInstance().notifyChanged(this);
    }

    /** Sends a text message from the logged-in user to this conversation's peer or group. */
    public void sendMessage(String text, TIMCallBack callBack) {
        // This takes plain text and a TIMCallBack; the SDK's sendMessage takes a TIMMessage and a
        // TIMValueCallBack that gets the sent message.
        TIMManager manager = TIMManager.getInstance();
        if (manager.getLoginUser().isEmpty()) {
            manager.post(() -> callBack.onError(TIMManager.ERR_NOT_LOGGED_IN, "not logged in"));
            return;
        }
        TIMManager.deliver(manager.getLoginUser(), type, peer, text);
        manager.post(callBack::onSuccess);
    }
}
