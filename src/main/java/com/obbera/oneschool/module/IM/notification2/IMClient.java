/*
 * Eagerly created singleton that logs the current user into the IM SDK through TUIKit and passes
 * each result to the caller's listener and to long-lived connection listeners. autoLogin reads the
 * saved uid and token, fetches a fresh token from UserManager when none is stored, and then calls
 * login. logout2 signs out and clears stored IM info.
 */
package com.obbera.oneschool.module.IM.notification2;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.uikit.TUIKit;
import com.tencent.qcloud.uikit.common.IUIKitCallBack;
import com.obbera.oneschool.base.bean.XYIMSignRespon;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;

/**
 * imsdk login client
 */
public class IMClient {
    //im登录回调
    public interface IMConnectionListener {
        void onLoginSuccess(String token);

        void onLoginFailed(String module, int errCode, String errMsg);
    }

    private static IMClient instance;

    public static IMClient getInstance() {
        return instance;
    }

    static {
        instance = new IMClient();
    }

    private OkHttpClient httpClient;
    // 长期监听每次im登录结果的监听者
    private List<IMConnectionListener> connectionListeners = new ArrayList<>();

    private IMClient(){
        httpClient = new OkHttpClient();
    }

    /**
     * 登录imsdk
     *
     * @param userId    用户id
     * @param token 用户登录imsdk的token
     */
    public void login(String userId, final String token, final IMConnectionListener listener) {
        TUIKit.login(userId, token, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                // Success is reported, and the token saved, only when the token is non-empty; a
                // success with an empty token is just logged. The caller's listener is called
                // first and without a null check, then a copy of the registered list, so listeners
                // may add or remove themselves during the callback.
                if(token != null && !TextUtils.isEmpty(token)) {
                    AppSettings.saveUserIMToken(token);
                    listener.onLoginSuccess(token);
                    for (IMConnectionListener l : new ArrayList<>(connectionListeners)) l.onLoginSuccess(token);
                }
                Log.d("imsdk", "imsdk用户登录成功");
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                // Failures reach the caller's listener and every registered listener.
                listener.onLoginFailed(module, errCode, errMsg);
                for (IMConnectionListener l : new ArrayList<>(connectionListeners)) l.onLoginFailed(module, errCode, errMsg);
                Log.e("imsdk", "imsdk用户登录失败:" + errMsg);
            }
        });
    }

    /**
     * 监听之后每一次im登录的结果
     */
    public void addConnectionListener(IMConnectionListener listener) {
        // Duplicates are not filtered, so a listener added twice hears each result twice; remove
        // drops one occurrence.
        connectionListeners.add(listener);
    }

    public void removeConnectionListener(IMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    /**
     * 自动登录
     * @param listener 登录监听
     */
    public void autoLogin(final IMConnectionListener listener) {
        final long uid = AppSettings.loadLongPreferenceByKey("uid", 0);
        // A stored uid of 0, which is also the default when none is stored, ends the call without
        // notifying the listener.
        if (uid == 0) return;
        String oldToken = AppSettings.loadStringPreferenceByKey("im_token", "");
        // With no cached token one is requested first; a null response quietly abandons the login,
        // and an error shows a toast instead of calling the listener.
        if(TextUtils.isEmpty(oldToken)){
            UserManager.getInstance().getImToken(String.valueOf(uid), new UserManager.ImSignCallback() {
                @Override
                public void onResponse(XYIMSignRespon result) {
                    if (result == null) return;
                    login(String.valueOf(uid), result.getToken(), listener);
                }

                @Override
                public void onErrorResponse(ErrorData error) {
                    // Assumes the error list has at least one entry.
                    UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(error.getErrors().get(0)));
                }
            });
        }else{
            login(String.valueOf(uid), oldToken, listener);
        }
    }

    public void logout2(){
        TIMManager.getInstance().logout(new TIMCallBack() {
            @Override
            public void onError(int i, String s) {
                // IM info is cleared whether or not the SDK logout succeeds.
                AppSettings.clearIMInfo();
                Log.d("obbera", "imsdk----logout失败:"+s);
            }

            @Override
            public void onSuccess() {
                AppSettings.clearIMInfo();
                Log.d("obbera", "imsdk----登出成功");
            }
        });
    }
}
