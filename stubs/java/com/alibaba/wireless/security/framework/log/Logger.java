// Stand-in for the Alibaba wireless security SDK's Logger (the SDK is not served by any registry):
// writes to the Android log.
package com.alibaba.wireless.security.framework.log;

import android.util.Log;

/**
 * Debug log of the security framework.
 */
public class Logger {
    private static final String TAG = "SecurityFramework";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
