// Stand-in for ShareSDK's QZone platform (cn.sharesdk.tencent.qzone; ShareSDK is served by no registry).
package cn.sharesdk.tencent.qzone;

import cn.sharesdk.framework.Platform;

/**
 * The QZone share platform; see Platform for what sharing does here.
 */
public class QZone extends Platform {
    public static final String NAME = "QZone";

    public QZone() {
        super(NAME);
    }
}
