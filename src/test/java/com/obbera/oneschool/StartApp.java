package com.obbera.oneschool;

import android.app.Activity;

import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the app from its launcher until the main screen shows, prints
 * each screen it reached and saves a PNG of each under target/screens.
 * mvn -q test -Dtest=StartApp
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() {
        Activity shown = AppRunner.launch(null);
        report();
        while (!(shown instanceof XiaoyouMainActivity)) {
            Activity next = AppRunner.runUntil(() -> AppRunner.top() != null && AppRunner.top() != shownNow(), 10000);
            if (next == shown) {
                break;
            }
            shown = next;
            report();
        }
        AppRunner.idle(2000);
        System.out.println("Showing: " + AppRunner.top().getClass().getName());
        System.out.println("Saved: " + AppRunner.screenshot());
    }

    private static Activity last;

    private static Activity shownNow() {
        return last;
    }

    private static void report() {
        last = AppRunner.top();
        System.out.println("Showing: " + last.getClass().getName());
        System.out.println("Saved: " + AppRunner.screenshot());
    }
}
