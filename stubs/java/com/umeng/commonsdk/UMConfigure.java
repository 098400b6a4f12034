// Stand-in for Umeng common SDK's UMConfigure (com.umeng.umsdk:common). The Umeng services can't
// be reached from here, so init only logs its settings and marks the SDK initialised, which the
// push stand-in checks before it registers.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

/**
 * Umeng SDK set-up: must run before PushAgent.register.
 */
public class UMConfigure {
    public static boolean isInit;

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        isInit = true;
        Log.d("UMConfigure", "init appkey " + appkey + ", channel " + channel + ", deviceType " + deviceType);
    }
}
