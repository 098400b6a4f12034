/*
 * Test helpers that find what is on screen across every window, tap it as a finger would, and wait
 * while the app works, plus creating users and posts in Store. Every Store access here is made
 * under Store.I's lock. find walks views depth first and skips hidden ones; row climbs from a
 * matched text to its ListView row; waitFor and tap both let the app run so screens and toasts can
 * appear.
 */
package com.obbera.oneschool.actions;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.News.fragment.HomeFollowedFragment;
import com.obbera.oneschool.module.News.fragment.HomeMainFragment;

import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import apistub.Store;

/** Finding and tapping what the user sees: views in every window (screens, popups, dialogs), list rows, toasts. */
final class Ui {
    private Ui() {
    }

    /** A user registered at the stand-in (nickname 校友<phone>). */
    static Store.User user(String phone) {
        synchronized (Store.I) {
            Store.User u = Store.I.byNickname("校友" + phone);
            // Repeat calls with the same phone return the existing user, so user and me can be
            // called in any order; otherwise it signs up with the SMS code Store has just issued.
            return u != null ? u : Store.I.signup("86", phone, Store.I.sendSmsCode("86", phone), "secret1", "校友" + phone);
        }
    }

    /** The user, signed in on the app. */
    static Store.User me(String phone) {
        // Sign-in on the app comes first, then user finds or creates the matching Store record by
        // nickname.
        AppRunner.signIn(phone);
        return user(phone);
    }

    /** Starts the app and waits for its main screen. */
    static XiaoyouMainActivity start() {
        AppRunner.launch(null);
        return AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
    }

    /** A post made at the stand-in, as post/create makes it; kv are its form fields after the content. */
    static Store.Post post(Store.User author, String content, String... kv) {
        // Map.of is immutable, so it is copied into a HashMap before extra fields are added;
        // is_anonymous stays false unless kv overrides it.
        Map<String, String> p = new java.util.HashMap<>(Map.of("content", content, "is_anonymous", "false"));
        // kv alternates key and value, so each pair sets one form field.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        synchronized (Store.I) {
            return Store.I.createPost(author, p);
        }
    }

    static View find(View v, Predicate<View> p) {
        // A hidden view cuts off its whole subtree, so nothing under an invisible view is ever
        // matched.
        if (v == null || !v.isShown()) return null;
        if (p.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = find(((ViewGroup) v).getChildAt(i), p);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The shown view that passes p, in the newest window first (popups and dialogs above their screen). */
    static View find(Predicate<View> p) {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View r = find(windows.get(i), p);
            if (r != null) return r;
        }
        return null;
    }

    static View byId(int id) {
        return find(v -> v.getId() == id);
    }

    static TextView text(String s) {
        // The match is on the full text exactly; a TextView showing more text than s does not
        // match.
        return (TextView) find(v -> v instanceof TextView && ((TextView) v).getText().toString().equals(s));
    }

    /** The list row (a child of a ListView) that shows the given text, in any window or under root. */
    static View row(String s) {
        return row(text(s));
    }

    static View row(View root, String s) {
        return row(find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(s)));
    }

    private static View row(View v) {
        while (v != null && !(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    /** The home page's 关注 (followed users' posts) fragment view on the main screen. */
    static View followedPage(XiaoyouMainActivity main) {
        // Looks two fragment levels deep, at the home fragment and its followed-feed child;
        // returns null if either is not attached yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMainFragment) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (c instanceof HomeFollowedFragment) return c.getView();
                }
            }
        }
        return null;
    }

    /** Taps a view as a finger does: the view, or the parent that takes its clicks. */
    static void tap(View v) {
        if (v == null) throw new AssertionError("nothing to tap");
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();   // a tap reaches the clickable parent
        // After the click, a 300 ms idle lets the app react before the caller checks the result.
        v.performClick();
        AppRunner.idle(300);
    }

    /** Waits for a condition, following the screens the app opens; false on timeout. */
    static boolean waitFor(java.util.function.BooleanSupplier c) {
        AppRunner.runUntil(c, 10000);
        // The condition is evaluated again instead of relying on what runUntil returns, so the
        // answer reflects the state after the wait.
        return c.getAsBoolean();
    }

    /** Whether what a Store method returns (JSON, read by name: its Gson is the app loader's) holds the object with this id. */
    static boolean holds(long id, String method, Object... args) {
        // Takes the first public Store method with this name and argument count, turns its result
        // into text and looks for an id field followed by a comma.
        for (java.lang.reflect.Method m : Store.class.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    synchronized (Store.I) {
                        return String.valueOf(m.invoke(Store.I, args)).contains("\"id\":" + id + ",");
                    }
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // When no method matches, the unknown name is thrown as a bad argument.
        throw new IllegalArgumentException(method);
    }

    /** Whether a toast with this text was shown (in this test). */
    static boolean toasted(String s) {
        return ShadowToast.showedToast(s);
    }

    /** Taps the positive button of the confirm dialog on top. */
    static void confirm() {
        tap(byId(R.id.btn_positive));
    }
}
