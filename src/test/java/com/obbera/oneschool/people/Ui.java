/*
 * Drives the app for the people tests the way a user would, on top of AppRunner's sign-in, launch
 * and idle loop and the shared Store.I. Setup helpers create users and posts directly in Store.I,
 * always while holding a lock on Store.I, so the app's own calls into it do not interleave with
 * them. Screen helpers walk the view tree of the top activity, the latest popup or the latest
 * dialog. Each tap then runs the app for 100 ms, so the click's effects settle before the next
 * check.
 */
package com.obbera.oneschool.people;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import apistub.Store;

/** What the people tests do as a user does: sign in, open the "me" tab, find and tap what the screen shows. */
final class Ui {
    private Ui() {
    }

    /** Registers and signs in (nickname 校友+phone), sets profile fields at the stand-in, returns the stand-in's user. */
    static Store.User user(String phone, String... profile) {
        AppRunner.signIn(phone);
        synchronized (Store.I) {
            Store.User u = Store.I.byNickname("校友" + phone);
            Map<String, String> p = new java.util.HashMap<>();
            // profile is read as alternating key and value, e.g. ("k1", "v1", "k2", "v2") gives
            // two entries, so it must have an even length or the missing value fails with an index
            // exception.
            for (int i = 0; i < profile.length; i += 2) p.put(profile[i], profile[i + 1]);
            Store.I.updateProfile(u, p);
            return u;
        }
    }

    /** A user at the stand-in only, not signed in. */
    static Store.User other(String phone, String nick) {
        synchronized (Store.I) {
            Store.User u = Store.I.byNickname(nick);
            // Reuses a user already holding the nickname, so repeated calls in one test do not
            // sign up twice; otherwise it signs up with country code 86 and the SMS code Store.I
            // has just issued for that phone.
            return u != null ? u : Store.I.signup("86", phone, Store.I.sendSmsCode("86", phone), "secret1", nick);
        }
    }

    /**
     * Creates a post owned by u with the given content, an empty type and is_anonymous "false",
     * directly in Store.I without going through the app.
     */
    static Store.Post post(Store.User u, String text) {
        synchronized (Store.I) {
            return Store.I.createPost(u, Map.of("content", text, "type", "", "is_anonymous", "false"));
        }
    }

    /** What a Store method returns, as JSON text (called by name: its gson types are the app loader's, not the test's). */
    static String held(String method, Object... args) {
        // Picks the first public Store method with that name and argument count; the arguments are
        // passed as given, so they must already fit its parameter types, and a null return becomes
        // the text "null".
        for (java.lang.reflect.Method m : Store.class.getMethods()) {
            if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                try {
                    synchronized (Store.I) {
                        return String.valueOf(m.invoke(Store.I, args));
                    }
                } catch (ReflectiveOperationException e) {
                    // Failures inside the invoked method arrive wrapped and are rethrown
                    // unchecked, so tests need not declare them.
                    throw new IllegalStateException(e);
                }
            }
        }
        // No Store method has that name and argument count.
        throw new IllegalArgumentException(method);
    }

    /** Starts the app and opens the "me" tab. */
    static XiaoyouMainActivity meTab() {
        AppRunner.launch(null);
        // Waits up to 10 s for the main screen, then clicks the tab and idles so the switch is
        // processed before callers inspect the screen.
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        main.findViewById(R.id.tv_tab_my).performClick();
        AppRunner.idle(100);
        return main;
    }

    static View root() {
        // Every helper below that takes no root starts here, at the current top activity's window,
        // so lookups follow navigation on their own.
        return AppRunner.top().getWindow().getDecorView();
    }

    /** The first shown TextView (under root) whose text is s, or null. */
    static TextView find(View root, String s) {
        // Matches the whole text exactly and only when the view is shown; the search is
        // depth-first in child order, so the first match in layout order wins.
        if (root instanceof TextView && s.contentEquals(((TextView) root).getText()) && root.isShown()) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    static boolean shows(String s) {
        return find(root(), s) != null;
    }

    /**
     * The result comes from a fresh check made after runUntil returns, not from runUntil itself.
     */
    static boolean waitFor(String s, long ms) {
        AppRunner.runUntil(() -> shows(s), ms);
        return shows(s);
    }

    /** The first shown view with the id (the main screen keeps its hidden tabs' views too), else the first one. */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(int id) {
        // Collects all matches first, so a shown view later in the tree wins over an earlier
        // hidden one; returns null when no view has the id.
        java.util.List<View> all = new java.util.ArrayList<>();
        collect(root(), id, all);
        for (View v : all) if (v.isShown()) return (T) v;
        return all.isEmpty() ? null : (T) all.get(0);
    }

    private static void collect(View v, int id, java.util.List<View> into) {
        if (v.getId() == id) into.add(v);
        // Pre-order: a parent is added before its descendants.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, into);
    }

    static String text(int id) {
        TextView v = view(id);
        // Null when no view has the id; a view that is not a TextView fails with
        // ClassCastException at this assignment.
        return v == null ? null : v.getText().toString();
    }

    static void tap(int id) {
        // Throws NullPointerException when no view has the id.
        view(id).performClick();
        AppRunner.idle(100);
    }

    static void tap(String s) {
        TextView t = find(root(), s);
        if (t == null) throw new AssertionError("not shown: " + s);
        // The matched text is often a label inside a clickable row, so the loop climbs parents
        // until one is clickable; if none is, the topmost ancestor that is a View gets the click.
        View v = t;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppRunner.idle(100);
    }

    static View popup() {
        // Robolectric keeps the last PopupWindow the app showed; a popup must have been shown
        // before this is called.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the entry with text s in the latest popup window. */
    static void tapInPopup(String s) {
        // Same search and parent climbing as tap(String), but rooted at the popup's content view,
        // which lies outside the activity's window.
        TextView t = find(popup(), s);
        if (t == null) throw new AssertionError("not in popup: " + s);
        View v = t;
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppRunner.idle(100);
    }

    /** Closes the top screen as the back button does, and waits for the one below. */
    static void back() {
        android.app.Activity a = AppRunner.top();
        // Calls finish() directly, so the activity's own onBackPressed handling does not run; then
        // waits up to 3 s for the top activity to change.
        a.finish();
        AppRunner.runUntil(() -> AppRunner.top() != a, 3000);
    }

    /** The text of the latest toast (plain or the app's XYToast). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        View v = t.getView();
        // The app's toast keeps its text in a tips_msg view; a plain Toast has no such view, or no
        // view at all, so the shadow's recorded text is used instead.
        TextView msg = v == null ? null : v.findViewById(R.id.tips_msg);
        return msg != null ? msg.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** Taps the button with text s in the latest dialog. */
    static void tapInDialog(String s) {
        // Unlike tap(String), this clicks the matched TextView itself without climbing, so the
        // text view must carry the click listener.
        TextView t = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s);
        if (t == null) throw new AssertionError("not in dialog: " + s);
        t.performClick();
        AppRunner.idle(100);
    }

    /** Whether the latest dialog is showing with text s. */
    static boolean dialogShows(String s) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns false, not an exception, when no dialog has been created yet or the latest one
        // has been dismissed.
        return d != null && d.isShowing() && find(d.getWindow().getDecorView(), s) != null;
    }
}
