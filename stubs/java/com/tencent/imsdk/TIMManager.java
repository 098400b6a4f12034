// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a local in-memory IM for this app, not the vendor's code.
package com.tencent.imsdk;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * The IM: every user's conversations are kept in this process while it runs (the service side),
 * and this device logs in as one user at a time (the client side). Callbacks come on the main
 * thread.
 * <p>
 * A user sig is the lowercase hex HMAC-SHA256 of "sdkAppId:userId" under {@link #SECRET_KEY}, the
 * key that the app server (which hands sigs out through im/token) shares with the IM service.
 */
public class TIMManager {
    public static final String SECRET_KEY = "oneschool-im-stand-in-key";
    public static final int ERR_NOT_INITIALIZED = 6013;
    public static final int ERR_NOT_LOGGED_IN = 6014;
    public static final int ERR_INVALID_SIG = 70003;

    private static final TIMManager instance = new TIMManager();
    /** Service side: user id -> that user's conversations, keyed by type and peer. */
    private static final Map<String, Map<String, TIMConversation>> conversations = new HashMap<>();
    /** Service side: group id -> member ids. */
    private static final Map<String, Set<String>> groupMembers = new HashMap<>();

    private int sdkAppId;
    private String loginUser = "";
    private final List<TIMMessageListener> messageListeners = new ArrayList<>();
    private final List<TIMRefreshListener> refreshListeners = new ArrayList<>();
    private TIMUserStatusListener userStatusListener;

    public static TIMManager getInstance() {
        return instance;
    }

    /** Starts the client afresh, as a new app process does: no login, no listeners. */
    public void init(int sdkAppId) {
        this.sdkAppId = sdkAppId;
        loginUser = "";
        messageListeners.clear();
        refreshListeners.clear();
        userStatusListener = null;
    }

    /** The logged-in user's id, "" when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    public void login(String identifier, String userSig, TIMCallBack callBack) {
        if (sdkAppId == 0) {
            post(() -> callBack.onError(ERR_NOT_INITIALIZED, "sdk not initialized"));
        } else if (identifier == null || identifier.isEmpty() || !sign(sdkAppId + ":" + identifier).equals(userSig)) {
            post(() -> callBack.onError(ERR_INVALID_SIG, "invalid user sig"));
        } else {
            loginUser = identifier;
            post(callBack::onSuccess);
            post(this::notifyRefresh);
        }
    }

    public void logout(TIMCallBack callBack) {
        loginUser = "";
        post(callBack::onSuccess);
        post(this::notifyRefresh);
    }

    /** The logged-in user's conversations that hold messages, the latest active first. */
    public List<TIMConversation> getConversationList() {
        List<TIMConversation> list = new ArrayList<>();
        if (conversations.containsKey(loginUser)) {
            for (TIMConversation c : conversations.get(loginUser).values()) if (c.getLastMsg() != null) list.add(c);
        }
        Collections.sort(list, (a, b) -> Long.compare(seqOf(b), seqOf(a)));
        return list;
    }

    /** The logged-in user's conversation with a user or a group (opening a group joins it); null when logged out. */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        if (loginUser.isEmpty()) return null;
        // In the SDK, getting a group conversation joins nothing; members join through
        // TIMGroupManager.
        if (type == TIMConversationType.Group) members(peer).add(loginUser);
        return conversationOf(loginUser, type, peer);
    }

    public void addMessageListener(TIMMessageListener listener) {
        messageListeners.add(listener);
    }

    public void addRefreshListener(TIMRefreshListener listener) {
        refreshListeners.add(listener);
    }

    public void removeRefreshListener(TIMRefreshListener listener) {
        refreshListeners.remove(listener);
    }

    public void setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
    }

    /**
     * Sends a text message as {@code sender}, as if that user sent it from their own device: to the
     * user {@code peer} (C2C) or into the group {@code peer}, whose member the sender becomes.
     */
    public static void postMessage(String sender, TIMConversationType type, String peer, String text) {
        deliver(sender, type, peer, text);
    }

    /** The user logs in on another device: if this device is logged in as that user, it is forced offline. */
    public static void loginElsewhere(String identifier) {
        if (!identifier.equals(instance.loginUser)) return;
        instance.loginUser = "";
        instance.post(() -> {
            if (instance.userStatusListener != null) instance.userStatusListener.onForceOffline();
            instance.notifyRefresh();
        });
    }

    static void deliver(String sender, TIMConversationType type, String peer, String text) {
        TIMMessage message = new TIMMessage(sender, text);
        Set<String> owners = new LinkedHashSet<>();
        if (type == TIMConversationType.Group) {
            members(peer).add(sender);
            owners.addAll(members(peer));
        } else {
            owners.add(sender);
            owners.add(peer);
        }
        for (String owner : owners) {
            String key = type == TIMConversationType.C2C && owner.equals(peer) ? sender : peer;
            TIMConversation conversation = conversationOf(owner, type, key);
            conversation.messages.add(message);
            if (!owner.equals(sender)) conversation.unread++;
            if (owner.equals(instance.loginUser)) {
                if (!owner.equals(sender)) {
                    instance.post(() -> {
                        for (TIMMessageListener l : new ArrayList<>(instance.messageListeners)) {
                            l.onNewMessages(Collections.singletonList(message));
                        }
                    });
                }
                instance.notifyChanged(conversation);
            }
        }
    }

    void notifyChanged(TIMConversation conversation) {
        post(() -> {
            for (TIMRefreshListener l : new ArrayList<>(refreshListeners)) {
                l.onRefreshConversation(Collections.singletonList(conversation));
            }
        });
    }

    void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private void notifyRefresh() {
        for (TIMRefreshListener l : new ArrayList<>(refreshListeners)) {
            l.onRefresh();
        }
    }

    private static TIMConversation conversationOf(String owner, TIMConversationType type, String peer) {
        Map<String, TIMConversation> map = conversations.get(owner);
        if (map == null) conversations.put(owner, map = new LinkedHashMap<>());
        TIMConversation conversation = map.get(type + ":" + peer);
        if (conversation == null) map.put(type + ":" + peer, conversation = new TIMConversation(type, peer));
        return conversation;
    }

    private static Set<String> members(String groupId) {
        Set<String> set = groupMembers.get(groupId);
        if (set == null) groupMembers.put(groupId, set = new LinkedHashSet<>());
        return set;
    }

    private static long seqOf(TIMConversation conversation) {
        TIMMessage last = conversation.getLastMsg();
        return last == null ? 0 : last.seq;
    }

    private static String sign(String content) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(content.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
