// Stand-in for ShareSDK's Platform (cn.sharesdk.framework; ShareSDK is served by no registry).
// No share service can be reached from here: share logs what would be shared and reports
// onComplete to the listener on the main looper, with the shared params as the result.
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;

/**
 * One share platform (Weibo, QQ, QZone ...), got from ShareSDK.getPlatform(name).
 */
public class Platform {
    public static final int ACTION_SHARE = 9;

    private final String name;
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        final HashMap<String, Object> res = params.toMap();
        Log.d("ShareSDK", name + " share " + res);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Only onComplete is ever called here; onError and onCancel never come, whereas
                // ShareSDK calls them when a share fails or the user backs out.
                if (listener != null) {
                    listener.onComplete(Platform.this, ACTION_SHARE, res);
                }
            }
        });
    }

    /**
     * This stand-in signs in to no platform, so there is no stored account to drop.
     */
    public void removeAccount() {
        Log.d("ShareSDK", name + " removeAccount");
    }

    /**
     * What a share sends, keyed like ShareSDK's own params.
     */
    public static class ShareParams {
        private final HashMap<String, Object> params = new HashMap<String, Object>();

        public void setTitle(String title) {
            params.put("title", title);
        }

        public void setTitleUrl(String titleUrl) {
            params.put("titleUrl", titleUrl);
        }

        public void setText(String text) {
            params.put("text", text);
        }

        public void setImagePath(String imagePath) {
            params.put("imagePath", imagePath);
        }

        public void setImageUrl(String imageUrl) {
            params.put("imageUrl", imageUrl);
        }

        public void setUrl(String url) {
            params.put("url", url);
        }

        public void setSite(String site) {
            params.put("site", site);
        }

        public void setSiteUrl(String siteUrl) {
            params.put("siteUrl", siteUrl);
        }

        public HashMap<String, Object> toMap() {
            return new HashMap<String, Object>(params);
        }
    }
}
