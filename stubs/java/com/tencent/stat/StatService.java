// Stand-in for Tencent MTA's StatService (com.tencent.stat; MTA is served by no registry and its
// statistics service can't be reached): counts the page views it would report, nothing more.
package com.tencent.stat;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

/**
 * Automatic page statistics through the activity lifecycle.
 */
public class StatService {
    private static int pageViews;

    public static void registerActivityLifecycleCallbacks(Application app) {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                pageViews++;
                if (StatConfig.isDebugEnable()) {
                    Log.d("MtaSDK", "page " + activity.getClass().getSimpleName() + ", views " + pageViews);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }
}
