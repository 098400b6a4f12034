/*
 * Tests the main screen's 活动 tab against Store, reading rows built straight from the list's
 * adapter. Each test seeds one author's posts while holding the lock on Store.I, launches the app,
 * switches to the tab and then pulls up to ask for the next page. The footer height is read to
 * tell whether the loading footer is still shown. The tests check three outcomes: the second page
 * arriving, the next page being refused after sign-out, and a pull made while the lock still holds
 * back the first page.
 */
package com.obbera.oneschool.active;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Map;

import apistub.Store;

import static org.junit.Assert.*;

/** The main screen's 活动 tab lists the stand-in's act posts, newest first, ten a page. */
@RunWith(AppTestRunner.class)
public class ActiveTest {

    /** Eleven act posts and one plain post by a new user; the last act post is the newest. */
    static void actPosts(String phone, String nick) {
        // The lock makes the signup and all twelve posts one step with respect to anything else
        // that takes Store.I's lock.
        synchronized (Store.I) {
            // The code returned by sendSmsCode goes straight into signup, so the user is
            // registered in one step with the same country code on both calls.
            Store.User u = Store.I.signup("86", phone, Store.I.sendSmsCode("86", phone), "secret1", nick);
            // The posts are created in order, so post 11 is the newest and heads page one (11 down
            // to 2), while post 1 is left for page two.
            for (int i = 1; i <= 11; i++) {
                Store.I.createPost(u, Map.of("content", nick + "活动" + i, "type", "act", "is_anonymous", "false"));
            }
            // An empty type makes this a non-act post, which the first test expects never to
            // appear in the tab.
            Store.I.createPost(u, Map.of("content", nick + "闲聊", "type", "", "is_anonymous", "false"));
        }
    }

    /**
     * Returns only once the first page has put at least one row in the list, waiting up to 5 s for
     * it.
     */
    static PullToRefreshListView openTab() {
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        main.findViewById(R.id.tv_tab_active).performClick();
        // The view is looked up again on every poll because it may not exist until the tab's
        // content is inflated, so the null check must come before the cast.
        AppRunner.runUntil(() -> main.findViewById(R.id.pull_to_refreshview) != null
                && ((PullToRefreshListView) main.findViewById(R.id.pull_to_refreshview)).getRefreshableView().getCount() > 0, 5000);
        return main.findViewById(R.id.pull_to_refreshview);
    }

    /**
     * The row is built fresh from the adapter with no recycled view, so rows scrolled off screen
     * can be read as well; the row layout must contain tv_content.
     */
    static String rowText(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_content)).getText().toString();
    }

    /** Drags the list up from its end, as a finger does, and lets go. */
    static void pullUp(PullToRefreshListView ptr) {
        ListView list = ptr.getRefreshableView();
        // Scrolling to the last row first puts the list at its end, where an upward drag counts as
        // a pull-up and not a scroll.
        list.setSelection(list.getCount() - 1);
        // Lets the selection be laid out before the touches arrive.
        AppRunner.idle(100);
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // The moves step by 20 px from y 380 to 0, twenty events in all, with times t+20 (at y
        // 380) up to t+400 (at y 0), so the drag reads as one steady 400 px finger movement.
        for (int y = 380; y >= 0; y -= 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 400 - y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 420, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    static int footerHeight(PullToRefreshListView ptr) {
        // The footer is taken to be the wrapper's third child (index 2): a height of 0 means it is
        // collapsed, and anything larger means loading is shown.
        return ptr.getChildAt(2).getLayoutParams().height;
    }

    @Test
    public void tabShowsActPostsPageByPage() {
        actPosts("13811110101", "活动甲");
        PullToRefreshListView ptr = openTab();
        ListView list = ptr.getRefreshableView();
        ArrayList<View> title = new ArrayList<>();
        ptr.getRootView().findViewsWithText(title, "活动", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(title.stream().anyMatch(v -> v.getId() == R.id.tv_title && v.isShown()));
        // The first page holds ten rows, posts 11 down to 2.
        assertEquals(10, list.getCount());
        assertEquals("活动甲活动11", rowText(list, 0));
        assertEquals("活动甲活动2", rowText(list, 9));

        pullUp(ptr);
        // The pull-up is what fetches page two, and it is only the eleventh act post, post 1.
        AppRunner.runUntil(() -> list.getCount() > 10, 5000);
        assertEquals("活动甲活动1", rowText(list, 10));
        // Every row on both pages is checked, so the plain post is absent from the whole tab and
        // not just from the first page.
        for (int i = 0; i < list.getCount(); i++) {
            assertNotEquals("活动甲闲聊", rowText(list, i));
        }
        assertEquals(0, footerHeight(ptr));
    }

    @Test
    public void failedNextPageEndsLoading() {
        actPosts("13811110102", "活动乙");
        // A second user is signed in and its token is kept so the session can be ended on the
        // server after the first page has loaded.
        String token = AppRunner.signIn("13811110103").getToken();
        PullToRefreshListView ptr = openTab();
        synchronized (Store.I) {
            Store.I.signout(token);   // the session ends at the server: the next page is refused
        }
        pullUp(ptr);
        // The footer is expanded as soon as the drag ends, before any answer comes back.
        assertTrue(footerHeight(ptr) > 0);
        AppRunner.idle(2000);
        // After the refusal the list keeps its first ten rows and the footer collapses again.
        assertEquals(10, ptr.getRefreshableView().getCount());
        assertEquals(0, footerHeight(ptr));
    }

    @Test
    public void pullUpBeforeTheFirstPageEndsLoading() {
        actPosts("13811110104", "活动丙");
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        PullToRefreshListView ptr;
        // Everything up to the closing brace runs with Store.I's lock held, so the list is still
        // empty when the pull-up lands.
        synchronized (Store.I) {   // the stand-in answers the first page only after the pull
            main.findViewById(R.id.tv_tab_active).performClick();
            AppRunner.idle(300);
            ptr = main.findViewById(R.id.pull_to_refreshview);
            pullUp(ptr);
            AppRunner.idle(300);
            // A pull on an empty list must not leave the footer expanded.
            assertEquals(0, footerHeight(ptr));
        }
        // Once the lock is released, the first page arrives with the newest act post on top.
        AppRunner.runUntil(() -> ptr.getRefreshableView().getCount() > 0, 5000);
        assertEquals("活动丙活动11", rowText(ptr.getRefreshableView(), 0));
    }
}
