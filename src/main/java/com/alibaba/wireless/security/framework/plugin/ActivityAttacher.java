/*
 * Single-method contract that attaches lifecycle callbacks together with a Framework instance.
 */
package com.alibaba.wireless.security.framework.plugin;

import com.alibaba.wireless.security.framework.Framework;

public interface ActivityAttacher {
    void attach(LifecycleCallbacks callbacks, Framework framework);
}
