// Stand-in for ShareSDK's entry class (cn.sharesdk.framework; ShareSDK is served by no registry).
// Nothing is registered with a share service: init and developer info are only logged, and
// getPlatform hands out one Platform stand-in per known platform name.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import java.util.HashMap;

/**
 * ShareSDK set-up and the platform registry.
 */
public class ShareSDK {
    private static final String TAG = "ShareSDK";
    private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

    public static void initSDK(Context context) {
        Log.d(TAG, "initSDK " + context.getPackageName());
    }

    public static void initSDK(Context context, String appKey) {
        Log.d(TAG, "initSDK " + context.getPackageName() + " appKey " + appKey);
    }

    public static void setPlatformDevInfo(String platform, HashMap<String, Object> info) {
        // Only the key names are logged and the values are dropped, whereas ShareSDK keeps them as
        // that platform's app settings.
        Log.d(TAG, "dev info of " + platform + ": " + info.keySet());
    }

    /**
     * Returns null for a platform name this stand-in doesn't know, as ShareSDK does.
     */
    public static synchronized Platform getPlatform(String name) {
        Platform platform = platforms.get(name);
        if (platform == null) {
            if (SinaWeibo.NAME.equals(name)) {
                platform = new SinaWeibo();
            } else if (QQ.NAME.equals(name)) {
                platform = new QQ();
            } else if (QZone.NAME.equals(name)) {
                platform = new QZone();
            } else {
                return null;
            }
            platforms.put(name, platform);
        }
        return platform;
    }
}
