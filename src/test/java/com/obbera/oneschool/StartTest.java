/*
 * Launches the app, waits up to 10000 ms for the main screen after the splash, then checks that
 * the tab bar is visible, that the home tab is current, and that clicking the my tab makes it
 * current.
 */
package com.obbera.oneschool;

import android.view.View;

import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The app starts, the splash counts down and the main screen shows with its tab bar. */
@RunWith(AppTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainScreenWithTabs() {
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        assertNotNull("main screen shown after the splash", main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_main_tabs).getVisibility());
        assertEquals(XiaoyouMainActivity.TAB_HOME, main.getCurrentTab());
        main.findViewById(R.id.tv_tab_my).performClick();
        // The tab change is checked only after a 200 ms idle, so the click's effects have time to
        // run.
        AppRunner.idle(200);
        assertEquals(XiaoyouMainActivity.TAB_MY, main.getCurrentTab());
    }
}
