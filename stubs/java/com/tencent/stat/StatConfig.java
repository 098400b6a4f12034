// Stand-in for Tencent MTA's StatConfig (com.tencent.stat; MTA is served by no registry and its
// statistics service can't be reached): keeps the debug switch.
package com.tencent.stat;

/**
 * MTA settings.
 */
public class StatConfig {
    private static boolean debugEnable;

    public static void setDebugEnable(boolean enable) {
        debugEnable = enable;
    }

    public static boolean isDebugEnable() {
        return debugEnable;
    }
}
