// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq; ShareSDK is served by no registry).
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

/**
 * The QQ share platform; see Platform for what sharing does here.
 */
public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
