// Stand-in for ShareSDK's Sina Weibo platform (cn.sharesdk.sina.weibo; ShareSDK is served by no registry).
package cn.sharesdk.sina.weibo;

import cn.sharesdk.framework.Platform;

/**
 * The Sina Weibo share platform; see Platform for what sharing does here.
 */
public class SinaWeibo extends Platform {
    public static final String NAME = "SinaWeibo";

    public SinaWeibo() {
        super(NAME);
    }
}
