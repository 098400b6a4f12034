package com.obbera.oneschool;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import apistub.Store;

import com.obbera.oneschool.base.bean.XYLoginUser;
import com.obbera.oneschool.module.User.manager.UserManager;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric as a phone does: the launcher first, then each Activity the app
 * starts, with the main looper and real time both moving. Starts the API stand-in once per JVM.
 */
public final class AppRunner {

    private static ActivityController<? extends Activity> current;
    /** The stopped Activities under the top one, as the back stack holds them. */
    private static final Deque<ActivityController<? extends Activity>> below = new ArrayDeque<>();
    private static int shots;

    private AppRunner() {
    }

    /** Starts the launcher with the given intent (null: as the home screen does). */
    public static Activity launch(Intent intent) {
        ApiServer.start();
        current = null;   // screens left by an earlier test belong to that test's application
        below.clear();
        if (intent == null) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        }
        foreground(true);
        return open(intent);
    }

    /** Opens the Activity an intent names, as the system does for startActivity. */
    public static Activity open(Intent intent) {
        forgetEarlierTest();
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            if (current != null && !current.get().isFinishing()) {
                current.pause().stop();
                below.push(current);
            } else if (current != null) {
                current.pause().stop().destroy();
            }
            current = Robolectric.buildActivity(cls, intent).setup();
            idle(100);
            return current.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Registers the phone at the stand-in (if new) and signs in through the app's UserManager, as
     * the login screen does; returns the signed-in user.
     */
    public static XYLoginUser signIn(String phone) {
        ApiServer.start();
        synchronized (Store.I) {
            if (Store.I.byNickname("校友" + phone) == null) {
                try {
                    Store.I.signup("86", phone, Store.I.sendSmsCode("86", phone), "secret1", "校友" + phone);
                } catch (RuntimeException alreadyRegistered) {
                    // signed up before under another nickname
                }
            }
        }
        final XYLoginUser[] result = new XYLoginUser[1];
        UserManager.getInstance().signInByMobile(phone, "secret1", (error, user) -> result[0] = user);
        runUntil(() -> result[0] != null, 10000);
        idle(500);
        return result[0];
    }

    /** Whether the app's process runs in the foreground, as ActivityManager tells it (launch: yes). */
    public static void foreground(boolean yes) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.processName = RuntimeEnvironment.getApplication().getPackageName();
        info.pkgList = new String[]{info.processName};
        info.importance = yes ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setProcesses(Collections.singletonList(info));
    }

    /** The top Activity has finished: destroys it and brings back the one below, with its result if it was asked for one. */
    public static Activity back() {
        Activity done = current.get();
        current.pause().stop().destroy();
        current = below.pop();
        current.restart();
        try {
            shadowOf(current.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        } catch (RuntimeException startedWithoutResult) {
            // started by startActivity: nothing to hand back
        }
        current.resume();
        idle(100);
        return current.get();
    }

    /** Drops the Activities an earlier test left here (this class outlives each test's application). */
    private static void forgetEarlierTest() {
        if (current != null && current.get().getApplication() != RuntimeEnvironment.getApplication()) {
            current = null;
            below.clear();
        }
    }

    /** The Activity on top. */
    public static Activity top() {
        return current == null ? null : current.get();
    }

    /** Moves time on (main looper and real time) and follows started activities, until done or timeout. */
    public static Activity runUntil(BooleanSupplier done, long timeoutMs) {
        forgetEarlierTest();
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end && !done.getAsBoolean()) {
            idle(50);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                open(next);
            } else if (current != null && top().isFinishing() && !below.isEmpty()
                    && top().getApplication() == RuntimeEnvironment.getApplication()) {   // not one left by an earlier test
                back();
            }
        }
        return top();
    }

    /** Runs until an Activity of the given class is on top. */
    public static <T extends Activity> T runUntilShown(Class<T> cls, long timeoutMs) {
        runUntil(() -> cls.isInstance(top()) && !top().isFinishing(), timeoutMs);
        return cls.isInstance(top()) ? cls.cast(top()) : null;
    }

    /** Runs the main looper for ms of its clock, sleeping as long in real time for worker threads. */
    public static void idle(long ms) {
        for (long t = 0; t < ms; t += 25) {
            ShadowLooper.idleMainLooper(25, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a shown view with a visible background, drawn after v (outside v's own tree), lies over part of v. */
    public static boolean covered(View v) {
        Rect at = new Rect();
        v.getGlobalVisibleRect(at);
        return drawnOver(v.getRootView(), v, at, new boolean[1]);
    }

    private static boolean drawnOver(View view, View v, Rect at, boolean[] past) {
        if (view == v) {
            past[0] = true;
            return false;
        }
        Rect r = new Rect();
        if (past[0] && view.isShown() && view.getBackground() != null && view.getBackground().getAlpha() > 0
                && view.getGlobalVisibleRect(r) && Rect.intersects(r, at)) return true;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
            if (drawnOver(((ViewGroup) view).getChildAt(i), v, at, past)) return true;
        return false;
    }

    /** Draws the top Activity into target/screens/NN-Name.png (needs GraphicsMode NATIVE). */
    public static File screenshot() {
        View decor = top().getWindow().getDecorView();
        int w = decor.getWidth() > 0 ? decor.getWidth() : 720, h = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, String.format("%02d-%s.png", ++shots, top().getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return file;
    }
}
