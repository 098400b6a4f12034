/*
 * Helpers for the feed tests: they seed users, posts and comments in the shared Store.I, and they
 * drive Robolectric screens by finding, reading, tapping and dragging views. Most seeding calls
 * hold the Store.I lock while they touch it. Lookups walk the fragment tree or the view tree, so a
 * call can reach views at any depth. Each tap, pick or pull is followed by a fixed AppRunner.idle,
 * so work that the gesture posts has a chance to run before the next assertion.
 */
package com.obbera.oneschool.feeds;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.AppRunner;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apistub.Store;

/** What the feed tests do to the screens: find, read, tap, pull; and the stand-in users they seed. */
final class Ui {

    private Ui() {
    }

    /** A user at the stand-in with the given profile fields (account/profile/update keys). */
    static Store.User user(String phone, Map<String, String> profile) {
        // The lookup and the signup run under one lock, so two callers with the same phone cannot
        // both sign the user up.
        synchronized (Store.I) {
            // The phone string is used as the nickname key, so a second call with the same number
            // returns the same account and only updates its profile.
            Store.User u = Store.I.byNickname(phone);
            if (u == null) u = Store.I.signup("86", phone, Store.I.sendSmsCode("86", phone), "secret1", phone);
            // This runs on every call, so a repeat call overwrites fields that an earlier call
            // set.
            Store.I.updateProfile(u, profile);
            return u;
        }
    }

    static Store.Post post(Store.User author, String content, String type) {
        // Map.of rejects null values, so a null content or type throws NullPointerException here.
        return Store.I.createPost(author, Map.of("content", content, "type", type));
    }

    /**
     * A Store method that answers JSON (as the endpoints do), read as org.json: the stand-in's Gson
     * types are not the sandbox's, so it is called by name.
     */
    static JSONObject stand(String method, Object... args) {
        try {
            // The first public method with this name and argument count is used. Overloads with
            // the same count are not told apart, and argument types are only checked by invoke.
            for (Method m : Store.class.getMethods()) {
                if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                    synchronized (Store.I) {
                        // The result's String.valueOf is parsed, so the method must return JSON
                        // text; a null result becomes "null" and fails to parse.
                        return new JSONObject(String.valueOf(m.invoke(Store.I, args)));
                    }
                }
            }
            // This is caught just below, so callers always see IllegalStateException, whether the
            // name was not found or the call or parse failed.
            throw new IllegalArgumentException(method);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Store.Comment comment(Store.User author, Store.Post post, Store.Comment to, String content) {
        synchronized (Store.I) {
            return Store.I.addComment(author, post, to, content, null);
        }
    }

    /** The child fragment of the given class anywhere under the activity. */
    static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        // The cast requires a FragmentActivity. The search starts from the activity's top-level
        // fragments.
        List<Fragment> todo = new ArrayList<>(((FragmentActivity) a).getSupportFragmentManager().getFragments());
        while (!todo.isEmpty()) {
            // Taking from the front and appending children makes this breadth-first, so a
            // shallower match wins over a deeper one.
            Fragment f = todo.remove(0);
            if (cls.isInstance(f)) return cls.cast(f);
            todo.addAll(f.getChildFragmentManager().getFragments());
        }
        return null;
    }

    /** The text each list row shows in the view with the given id (as the user sees it when scrolling). */
    static List<String> rows(ListView list, int id) {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing a null convertView inflates every adapter row fresh, including rows that are
            // off screen.
            TextView t = list.getAdapter().getView(i, null, list).findViewById(id);
            // A row without the id adds "", so list indices stay equal to adapter positions.
            r.add(t == null ? "" : t.getText().toString());
        }
        return r;
    }

    /** The first shown TextView under root whose text contains s, or null. */
    static TextView text(View root, String s) {
        // This is a pre-order depth-first search using a substring match. Views that are not shown
        // are skipped, and EditText matches too because it is a TextView.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(s)) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = text(((ViewGroup) root).getChildAt(i), s);
                if (t != null) return t;
            }
        }
        return null;
    }

    static TextView text(String s) {
        return text(AppRunner.top().getWindow().getDecorView(), s);
    }

    /** Taps the shown option with this text in a list (a drop-down menu's column). */
    static void pick(View root, String option) {
        TextView row = text(root, option);
        // The row must be a direct child of the ListView. A missing option gives a
        // NullPointerException and any other parent gives a ClassCastException.
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        // The position also serves as the item id.
        list.performItemClick(row, position, position);
        AppRunner.idle(300);
    }

    static void tap(View v) {
        v.performClick();
        AppRunner.idle(300);
    }

    /** The text of the latest toast, plain or with its own view (XYToast). */
    static String toast() {
        Toast t = ShadowToast.getLatestToast();
        if (t == null) return null;
        // A toast made with text answers here; a toast with a custom view has no such text and
        // falls through to its view tree.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        StringBuilder sb = new StringBuilder();
        // All TextView texts are joined depth-first with no separator, so "A" and "B" give "AB".
        collect(t.getView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /** Drags a pull-to-refresh view down from its top (refresh) or up from its bottom (load more) and lets go. */
    static void pull(View ptr, boolean down) {
        ListView list = (ListView) ptr.findViewById(android.R.id.list);
        // The list is moved to the edge where the drag begins, so the gesture pulls instead of
        // scrolling the list.
        list.setSelection(down ? 0 : list.getCount() - 1);
        AppRunner.idle(200);
        // The drag starts 5 px inside the edge and moves 30 px per step: pulling down goes from y
        // 5 to 305; pulling up on a 1000 px view goes from 995 to 695.
        float from = down ? 5 : ptr.getHeight() - 5, step = down ? 30 : -30;
        // Event times are 10 ms apart from t0, with the release at t0+120; x stays at 50.
        long t0 = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 50, from, 0));
        for (int i = 1; i <= 10; i++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + i * 10, MotionEvent.ACTION_MOVE, 50, from + i * step, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 120, MotionEvent.ACTION_UP, 50, from + 10 * step, 0));
        AppRunner.idle(300);
    }
}
