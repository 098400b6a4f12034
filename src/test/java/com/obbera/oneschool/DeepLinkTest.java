package com.obbera.oneschool;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obbera.oneschool.base.activity.ColumnActivity;
import com.obbera.oneschool.base.activity.SplashScreenActivity;
import com.obbera.oneschool.module.News.activity.NewsDetailActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An obbera:// link reaches the in-app router, on a cold start and in a running app. */
@RunWith(AppTestRunner.class)
public class DeepLinkTest {

    /** The link as the system delivers it: resolved through the manifest's obbera intent-filter. */
    static Intent link(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // resolveActivity picks the component from the package manager, so a change to the
        // intent-filter makes the following assert fail instead of silently starting another
        // screen.
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        assertEquals(SplashScreenActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void coldStartLinkOpensColumnThroughMainScreen() {
        // column_id 7 arrives as the String extra columnId "7", and the URL-encoded name becomes
        // the column's title.
        AppRunner.launch(link("obbera://?action=view_column&column_id=7&name=%E6%A0%A1%E5%9B%AD%E6%96%B0%E9%97%BB"));
        ColumnActivity column = AppRunner.runUntilShown(ColumnActivity.class, 10000);
        assertNotNull("the link's action runs after the splash", column);
        assertEquals("校园新闻", column.titleBar.getTitleTextView().getText().toString());
        assertEquals("7", column.getIntent().getStringExtra("columnId"));
    }

    @Test
    public void linkIntoRunningAppBringsItForwardAndOpensPost() {
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        // Registers a running task with the shadow ActivityManager, so a task list read by the app
        // shows the main screen on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 1;
        task.topActivity = main.getComponentName();
        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));

        // the system puts the link's splash on top of the running task, so it is not the task root
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, link("obbera://?action=2&pid=42"));
        shadowOf(splash.get()).setIsTaskRoot(false);
        splash.setup();
        // With the app already running, the splash finishes itself at once.
        assertTrue(splash.get().isFinishing());
        NewsDetailActivity detail = AppRunner.runUntilShown(NewsDetailActivity.class, 5000);
        assertNotNull("the running app opens the linked post", detail);
        assertEquals(42L, detail.getIntent().getLongExtra("pid", -1));
        // A condition that is never true just runs the app for 2500 ms, giving a second, late
        // launch time to appear before top() is compared.
        AppRunner.runUntil(() -> false, 2500);
        assertSame("the link runs once: no second main screen after the finished splash", detail, AppRunner.top());
    }
}
