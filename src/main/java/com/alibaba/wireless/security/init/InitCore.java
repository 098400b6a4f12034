/*
 * Performs startup once: on the first successful call it gets the Framework for the context, sets
 * its flag and name, and starts it, then logs the time this took.
 */
package com.alibaba.wireless.security.init;

import android.content.Context;

import com.alibaba.wireless.security.module.ModuleException;
import com.alibaba.wireless.security.framework.Framework;
import com.alibaba.wireless.security.framework.log.Logger;

import java.util.HashSet;
import java.util.Set;

public class InitCore {
    private Set<Object> objects = new HashSet<Object>();
    private Object lock = new Object();
    boolean initialized = false;

    /**
     * Synchronized so that concurrent callers cannot start the Framework twice; later calls skip
     * the work and return 0.
     */
    public synchronized int initialize(Context context, String separate, boolean fromOutside) throws ModuleException {
        if (!initialized) {
            if (context == null) {
                // A null context fails with code 101 and leaves initialized false, so a later call
                // can try again.
                throw new ModuleException(101);
            }
            long start = System.currentTimeMillis();
            Framework framework = Framework.getInstance(context);
            framework.setFlag(fromOutside);
            framework.setName(separate);
            framework.start(framework.getName());
            // Set only after start returns, so if start throws, the next call runs the whole
            // sequence again.
            initialized = true;
            long end = System.currentTimeMillis();
            Logger.debug("initialization used time: " + (end - start) + " ms");
        }
        return initialized ? 0 : 1;
    }
}
