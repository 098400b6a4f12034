// Stand-in for Umeng push's PushAgent (com.umeng.umsdk:push). Umeng's push servers can't be
// reached from here: register hands back a device token made and kept on this device, and
// messages reach the app only when given to getMessageHandler().handleMessage.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

/**
 * Entry point of the push SDK, one per process.
 */
public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private boolean notificationOnForeground = true;
    private int displayNotificationNumber;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    public void setNotificaitonOnForeground(boolean show) {
        // Only kept for the log in onAppStart; Umeng's SDK uses it to decide whether notifications
        // show while the app is in the foreground.
        notificationOnForeground = show;
    }

    public void setDisplayNotificationNumber(int number) {
        displayNotificationNumber = number;
    }

    /**
     * The token is made once per install and kept in preferences, like a registered device's.
     */
    public void register(IUmengRegisterCallback callback) {
        if (!UMConfigure.isInit) {
            callback.onFailure("-1", "UMConfigure.init was not called");
            return;
        }
        SharedPreferences sp = context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
        String token = sp.getString("device_token", null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_token", token).apply();
        }
        // Runs the callback at once, on the caller's thread, before register returns; Umeng's
        // register reports the token later, on another thread, after contacting its servers.
        callback.onSuccess(token);
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void onAppStart() {
        Log.d(TAG, "onAppStart, foreground notifications " + notificationOnForeground + ", shown at most " + displayNotificationNumber);
    }
}
