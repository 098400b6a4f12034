// Stand-in for the Tencent IM SDK (com.tencent.imsdk): a local in-memory IM for this app, not the vendor's code.
package com.tencent.imsdk.session;

import android.app.Application;
import android.content.Context;

/** Process helpers: the IM runs in the app's main process only. */
public class SessionWrapper {
    /** Whether this process is the app's main process (named after its package). */
    public static boolean isMainProcess(Context context) {
        return context.getPackageName().equals(Application.getProcessName());
    }
}
