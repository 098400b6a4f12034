// Stand-in for ShareSDK's PlatformActionListener (cn.sharesdk.framework; ShareSDK is served by no
// registry): told how a platform action such as a share ended.
package cn.sharesdk.framework;

import java.util.HashMap;

/**
 * Result of a Platform action; action is e.g. Platform.ACTION_SHARE.
 */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
