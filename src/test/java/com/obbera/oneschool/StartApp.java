/*
 * Launches the app, then follows each screen it opens until the main screen is on top, printing
 * the class and the screenshot result of every screen reached, in the order reached.
 */
package com.obbera.oneschool;

import android.app.Activity;

import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher until the main screen shows, prints
 * each screen it reached and saves a PNG of each under target/screens.
 * mvn -B test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() {
        Activity shown = AppRunner.launch(null);
        report(shown);
        while (!(shown instanceof XiaoyouMainActivity)) {
            final Activity before = shown;
            shown = AppRunner.runUntil(() -> AppRunner.top() != before, 10000);
            // Getting the same activity back means no new screen came within the 10000 ms wait, so
            // the loop stops instead of waiting on a stuck screen forever.
            if (shown == before) {
                break;
            }
            report(shown);
        }
        // Idles 2000 ms so the last screenshot shows the main screen after it has settled.
        AppRunner.idle(2000);
        report(AppRunner.top());
    }

    private static void report(Activity activity) {
        System.out.println("Showing: " + activity.getClass().getName());
        System.out.println("Saved: " + AppRunner.screenshot());
    }
}
