// Stand-in for the Alibaba wireless security SDK's Framework (the SDK is not served by any
// registry): one per process, started by the app's InitCore. There are no native security
// plugins to load here, so start only records that the framework runs under the given name.
package com.alibaba.wireless.security.framework;

import android.content.Context;

import com.alibaba.wireless.security.framework.log.Logger;

/**
 * Host of the security plugins.
 */
public class Framework {
    private static Framework instance;

    private final Context context;
    private boolean fromOutside;
    private String name;
    private boolean started;

    private Framework(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized Framework getInstance(Context context) {
        if (instance == null) {
            instance = new Framework(context);
        }
        return instance;
    }

    public void setFlag(boolean fromOutside) {
        this.fromOutside = fromOutside;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public synchronized void start(String name) {
        if (!started) {
            started = true;
            Logger.debug("framework started for " + context.getPackageName() + ", name " + name + ", fromOutside " + fromOutside);
        }
    }
}
