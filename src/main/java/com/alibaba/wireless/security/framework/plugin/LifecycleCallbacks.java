/*
 * Contract that mirrors the Android Activity lifecycle, menu, window and input callbacks. It adds
 * bindActivity, which ties an implementation to an Activity and to the PluginInfo for its plugin
 * package.
 */
package com.alibaba.wireless.security.framework.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;

public interface LifecycleCallbacks {
    void onCreate(Bundle savedInstanceState);

    void onStart();

    void onResume();

    void onPause();

    void onRestoreInstanceState(Bundle savedInstanceState);

    void onSaveInstanceState(Bundle outState);

    void onStop();

    void onRestart();

    void onDestroy();

    /**
     * The boolean results mirror the return values of the matching Android Activity methods.
     */
    boolean onCreateOptionsMenu(Menu menu);

    boolean onOptionsItemSelected(MenuItem item);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onBackPressed();

    void onWindowAttributesChanged(WindowManager.LayoutParams params);

    void onWindowFocusChanged(boolean hasFocus);

    void onNewIntent(Intent intent);

    boolean onTouchEvent(MotionEvent ev);

    boolean onKeyUp(int keyCode, KeyEvent event);

    /**
     * Receives the Activity along with the plugin's metadata, which includes its class loader and
     * resources.
     */
    void bindActivity(Activity activity, PluginInfo pluginInfo);
}
