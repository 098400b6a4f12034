// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.qcloud.uikit.common.IUIKitCallBack;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Entry of the kit: starts the IM, logs in, and passes IM events on to the configs' IMEventListener. */
public class TUIKit {
    private static BaseUIKitConfigs baseConfigs;
    /** Peer id -> {nickname, face url}, as the app gave them when it opened a chat with that peer. */
    private static final Map<String, String[]> profiles = new HashMap<>();

    public static void init(Context context, int sdkAppId, BaseUIKitConfigs configs) {
        baseConfigs = configs;
        TIMManager manager = TIMManager.getInstance();
        manager.init(sdkAppId);
        manager.addMessageListener(msgs -> {
            if (baseConfigs.getIMEventListener() != null) baseConfigs.getIMEventListener().onNewMessages(msgs);
            return false;
        });
        manager.addRefreshListener(new TIMRefreshListener() {
            @Override
            public void onRefresh() {
            }

            @Override
            public void onRefreshConversation(List<TIMConversation> conversations) {
                if (baseConfigs.getIMEventListener() != null) baseConfigs.getIMEventListener().onRefreshConversation(conversations);
            }
        });
        manager.setUserStatusListener(() -> {
            if (baseConfigs.getIMEventListener() != null) baseConfigs.getIMEventListener().onForceOffline();
        });
    }

    public static BaseUIKitConfigs getBaseConfigs() {
        return baseConfigs;
    }

    public static void login(String userId, String userSig, final IUIKitCallBack callBack) {
        TIMManager.getInstance().login(userId, userSig, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                callBack.onError("TUIKit", code, desc);
            }

            @Override
            public void onSuccess() {
                callBack.onSuccess(null);
            }
        });
    }

    public static void setProfile(String peer, String nickName, String faceUrl) {
        profiles.put(peer, new String[]{nickName, faceUrl});
    }

    /** {nickname, face url} of a peer, or null when the app never named it. */
    public static String[] getProfile(String peer) {
        return profiles.get(peer);
    }
}
