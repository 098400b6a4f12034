/*
 * Robolectric tests of the splash screen and its links to the rest of the app. They cover an ad
 * set on the apistub Store with its image, skip countdown and target link, and the default image
 * when no ad is set. They also cover back during the countdown, a missing stored profile, the
 * return from the background, and a reload after low memory. Tests share the Store singleton, so
 * the @After hook clears the ad, and some tests hold the Store lock to keep a response from coming
 * back until a chosen moment.
 */
package com.obbera.oneschool;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.SplashScreenActivity;
import com.obbera.oneschool.base.data.LoginUserDataSource;
import com.obbera.oneschool.base.webview.SimpleWebviewActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import androidx.test.platform.app.InstrumentationRegistry;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import apistub.ApiServer;
import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash shows the stand-in's startup ad with its skip count, or the default image. */
@RunWith(AppTestRunner.class)
public class SplashTest {

    @After
    public void noAd() {
        // Without this reset, the ad set by one test would show in the next, and the default-image
        // test would fail.
        Store.I.setSplash(null);
    }

    /** A PNG of the given size, as the CDN serves an uploaded picture. */
    static byte[] png(int w, int h) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // ImageIO encodes a blank RGB image, so only its size matters; the checked IOException
            // is rethrown unchecked.
            ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void adShowsItsImageAndSkipCountAndTapOpensTarget() {
        String adImage = Store.I.putCdnFile("ads/splash.png", png(72, 128));
        Store.I.setSplash("{\"name\":\"开学季\",\"imageUrl\":\"" + adImage + "\",\"targetUrl\":\"http://app.example/promotion/1\"}");

        ApiServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Only create runs here, so the text watcher is in place before the countdown sets its
        // first text.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).create();
        ImageView image = splash.get().findViewById(R.id.iv_splash);
        TextView skip = splash.get().findViewById(R.id.tv_skip_ad);
        List<String> counts = new ArrayList<>();
        skip.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) { }
            public void onTextChanged(CharSequence s, int a, int b, int c) { }
            // Each text set on the skip label is recorded, so the test can check the first count
            // as well as the current one.
            public void afterTextChanged(Editable s) { counts.add(s.toString()); }
        });
        splash.start().postCreate(null).resume().visible();
        // Waits until the count has reached 2 and the ad image has loaded; the first recorded text
        // shows that the countdown starts at 3.
        AppRunner.runUntil(() -> counts.contains("跳过2") && image.getDrawable() != null, 8000);
        assertEquals("跳过3", counts.get(0));
        assertEquals(View.VISIBLE, skip.getVisibility());
        assertNotNull("the ad image is shown", image.getDrawable());
        // The drawable must come from the downloaded ad, not from the default splash resource.
        assertNotEquals(R.drawable.default_720_1280, shadowOf(image.getDrawable()).getCreatedFromResId());

        image.performClick();
        SimpleWebviewActivity web = AppRunner.runUntilShown(SimpleWebviewActivity.class, 5000);
        assertNotNull("a tap on the ad opens its target", web);
        assertEquals("http://app.example/promotion/1",
                shadowOf((WebView) web.findViewById(R.id.wv_simple)).getLastLoadedUrl());
    }

    @Test
    public void skipLeavesTheAdAtOnce() {
        Store.I.setSplash("{\"name\":\"开学季\",\"imageUrl\":\"" + Store.I.putCdnFile("ads/splash.png", png(72, 128)) + "\"}");
        Activity splash = AppRunner.launch(null);
        TextView skip = splash.findViewById(R.id.tv_skip_ad);
        AppRunner.runUntil(() -> skip.getVisibility() == View.VISIBLE, 5000);
        skip.performClick();
        // The intent is peeked with no idling after the click, so the main screen must be started
        // inside the click handler itself.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals("the main screen at once", XiaoyouMainActivity.class.getName(), next.getComponent().getClassName());
        // This ad has no targetUrl, and no splashUrl extra may be passed on.
        assertNull(next.getStringExtra("splashUrl"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void withoutAdTheDefaultImageShowsWithoutSkip() {
        Activity splash = AppRunner.launch(null);
        ImageView image = splash.findViewById(R.id.iv_splash);
        AppRunner.runUntil(() -> image.getDrawable() != null, 5000);
        // After the @After reset there is no ad, so the image comes from the default resource.
        assertEquals(R.drawable.default_720_1280, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertNotNull(AppRunner.runUntilShown(XiaoyouMainActivity.class, 8000));
        assertEquals(View.GONE, splash.findViewById(R.id.tv_skip_ad).getVisibility());
    }

    /** Back on the splash stops its countdown: the main screen does not open later by itself. */
    @Test
    public void backDuringTheCountdownOpensNothingLater() {
        ApiServer.start();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setup runs create, start, resume and visible in one call, unlike the first test, which
        // needed a gap after create.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class, launcher).setup();
        ImageView image = splash.get().findViewById(R.id.iv_splash);
        // Polls up to 100 times at 50 ms, 5 s in all, for the default image, so the countdown is
        // running when back is pressed.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) AppRunner.idle(50);   // the default image: the countdown runs
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        AppRunner.idle(3000);
        // getNextStartedActivity is null only if no activity start was queued at all, either
        // before or after back.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A signed-in user whose stored profile is gone still gets the main screen. */
    @Test
    public void signedInWithoutStoredProfileStillOpensTheMainScreen() {
        AppRunner.signIn("13700000071");
        // Removes the profile cached on the device while the user stays signed in.
        LoginUserDataSource.getInstance().deleteCacheFile();
        synchronized (Store.I) {   // no profile comes back before the countdown ends
            AppRunner.launch(null);
            // A predicate that never holds makes runUntil just run the app for 3 s while the lock
            // is held.
            AppRunner.runUntil(() -> false, 3000);
        }
        assertNotNull(AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000));
        AppRunner.idle(2000);   // the main screen's loads land in this test, not at the start of the next
    }

    /** Back from the background after more than 2 h, the splash shows again; after 1 h it does not. */
    @Test
    public void splashShowsAgainOnlyAfterTwoHoursInBackground() throws Exception {
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Two rounds: 60 min away must not bring the splash back, and 121 min must, since 121 >
        // 120 while 60 is not.
        for (Duration away : new Duration[]{Duration.ofHours(1), Duration.ofMinutes(121)}) {
            system.callActivityOnPause(main);
            system.callActivityOnStop(main);       // home key: a second later the app finds itself in the background
            AppRunner.idle(1200);
            Field pausedAt = XiaoYouApp.class.getDeclaredField("lastPauseTime");   // the app reads the wall clock:
            pausedAt.setAccessible(true);                                          // its pause is moved back instead
            // Subtracting the duration from the recorded pause time has the same effect on the app
            // as that much wall-clock time passing.
            pausedAt.setLong(XiaoYouApp.getInstance(), pausedAt.getLong(XiaoYouApp.getInstance()) - away.toMillis());
            system.callActivityOnRestart(main);
            system.callActivityOnStart(main);
            system.callActivityOnResume(main);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            // Example: for 60 min both sides are false when no splash start is queued; for 121 min
            // the queued start must be the splash.
            assertEquals(away.toMinutes() > 120, next != null && next.getComponent().getClassName().equals(SplashScreenActivity.class.getName()));
        }
        assertNotNull(AppRunner.runUntilShown(SplashScreenActivity.class, 3000));
    }

    /** Low memory clears a screen in the background, which reloads its content when it comes back. */
    @Test
    public void lowMemoryClearsHiddenScreenWhichReloadsOnReturn() {
        ApiServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SimpleWebviewActivity.class).putExtra("url", "http://app.example/news/1");
        ActivityController<SimpleWebviewActivity> web = Robolectric.buildActivity(SimpleWebviewActivity.class, intent).setup();
        WebView page = web.get().findViewById(R.id.wv_simple);
        // Loading a second URL makes the last-loaded URL differ from the intent's, so the final
        // check can tell that a reload happened.
        page.loadUrl("http://app.example/news/2");      // a link followed in the page
        web.pause().stop();
        RuntimeEnvironment.getApplication().onLowMemory();
        AppRunner.idle(100);
        web.restart().start().resume();
        // After low memory and a return, the page is back on the intent's URL rather than on the
        // link that was followed.
        assertEquals("http://app.example/news/1", shadowOf(page).getLastLoadedUrl());
    }
}
