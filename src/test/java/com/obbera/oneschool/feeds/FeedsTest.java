/*
 * Exercises the home screen's three feeds against the stubbed API, driving the real activity under
 * Robolectric. Each test seeds users and posts in the shared Store, opens XiaoyouMainActivity
 * through home(), then polls the visible list rows with AppRunner.runUntil until the expected text
 * appears, because loading finishes only after the stub answers. The local feed is checked for
 * newest-first paging of 10 and for its dropdown filters, the followed feed for pages of 20, and
 * the answer feed for pages of 10. A visitor's taps on guarded controls must each open the login
 * screen exactly once.
 */
package com.obbera.oneschool.feeds;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.News.fragment.HomeFollowedFragment;
import com.obbera.oneschool.module.News.fragment.HomeListFragment;
import com.obbera.oneschool.module.News.fragment.MultifunctionalFragment;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;
import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feeds (本地 with its filters, 关注, 问答), their paging, and visitors sent to log in. */
@RunWith(AppTestRunner.class)
public class FeedsTest {

    /**
     * Signs in only when a phone is given, so passing null opens the home screen as a visitor;
     * returns the activity once it is shown, waiting up to 10000 ms.
     */
    static XiaoyouMainActivity home(String phone) {
        if (phone != null) AppRunner.signIn(phone);
        AppRunner.launch(null);
        return AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
    }

    static List<String> rows(ListView list) {
        // Yields an empty list while the adapter is still unset, so the polling predicates can run
        // before the first page arrives without failing on null.
        return list.getAdapter() == null ? List.of() : Ui.rows(list, R.id.tv_content);
    }

    @Test
    public void localFeedShowsStandInPostsAndPages() {
        Store.User a = Ui.user("13710000001", Map.of());
        for (int i = 1; i <= 12; i++) Ui.post(a, "本地帖" + i, "");
        XiaoyouMainActivity main = home("13710000002");
        ListView list = Ui.fragment(main, HomeListFragment.class).contentList;
        // Twelve posts with a page size of 10, newest first, give 本地帖12 down to 本地帖3 on the first
        // page, and 本地帖2 and 本地帖1 after one more page.
        AppRunner.runUntil(() -> rows(list).contains("本地帖12"), 10000);
        assertEquals("first page: the 10 newest", List.of("本地帖12", "本地帖11", "本地帖10", "本地帖9", "本地帖8",
                "本地帖7", "本地帖6", "本地帖5", "本地帖4", "本地帖3"), rows(list));

        View ptr = main.findViewById(R.id.common_pull_to_refreshview);
        // Pulling with false is followed by waiting for more than 10 rows, so here it loads the
        // next page; pulling with true is followed by waiting for the newest post at the top, so
        // there it refreshes.
        Ui.pull(ptr, false);
        AppRunner.runUntil(() -> rows(list).size() > 10, 10000);
        assertEquals(List.of("本地帖2", "本地帖1"), rows(list).subList(10, 12));

        Ui.post(a, "刚发的本地帖", "");
        Ui.pull(ptr, true);
        AppRunner.runUntil(() -> rows(list).get(0).equals("刚发的本地帖"), 10000);
        assertEquals(List.of("刚发的本地帖", "本地帖12"), rows(list).subList(0, 2));
    }

    @Test
    public void localFeedFiltersBySchoolStatusHometownAndTag() {
        Store.User me = Ui.user("13710000012", Map.of("hometown", "杭州", "tag_list", "[围棋]"));
        // User a is 在校 with hometown "杭州 西湖" and tag 围棋; b is 已毕业 in 上海 with 篮球. Each filter below
        // therefore hides exactly one of the two posts.
        Store.User a = Ui.user("13710000011", Map.of("school", "北京大学", "schoolstatus", "在校", "hometown", "杭州 西湖", "tag_list", "[围棋]"));
        Store.User b = Ui.user("13710000013", Map.of("school", "复旦大学", "schoolstatus", "已毕业", "hometown", "上海", "tag_list", "[篮球]"));
        Ui.post(a, "筛选甲", "");
        Ui.post(b, "筛选乙", "");
        XiaoyouMainActivity main = home("13710000012");
        ListView list = Ui.fragment(main, HomeListFragment.class).contentList;
        View menu = main.findViewById(R.id.dropDownMenu);
        // The wait also covers the 标签 tab, because the area and tag columns appear only after the
        // account's tags load (see filterMenuShowsWhenTheTagRequestFails).
        AppRunner.runUntil(() -> rows(list).contains("筛选甲") && Ui.text(menu, "标签") != null, 10000);
        assertTrue(rows(list).contains("筛选乙"));

        Ui.tap(Ui.text(menu, "状态"));
        Ui.pick(menu, "已毕业");
        AppRunner.runUntil(() -> !rows(list).contains("筛选甲"), 10000);
        assertTrue(rows(list).contains("筛选乙"));
        assertNotNull("tab shows the pick", Ui.text(menu, "已毕业"));
        // A tab's label becomes the picked value, so a filter is reset by tapping the tab under
        // that new label and picking 全部.
        Ui.tap(Ui.text(menu, "已毕业"));
        Ui.pick(menu, "全部");

        Ui.tap(Ui.text(menu, "地区"));
        Ui.pick(menu, "杭州");
        AppRunner.runUntil(() -> !rows(list).contains("筛选乙"), 10000);
        assertTrue(rows(list).contains("筛选甲"));
        Ui.tap(Ui.text(menu, "杭州"));
        Ui.pick(menu, "全部");

        Ui.tap(Ui.text(menu, "标签"));
        Ui.pick(menu, "围棋");
        AppRunner.runUntil(() -> !rows(list).contains("筛选乙"), 10000);
        assertTrue(rows(list).contains("筛选甲"));
        Ui.tap(Ui.text(menu, "围棋"));
        Ui.pick(menu, "全部");
        AppRunner.runUntil(() -> rows(list).contains("筛选乙"), 10000);

        // 学校: the province / city / school picker read from assets
        Ui.tap(Ui.text(menu, "学校"));
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((NumberPicker) ((android.view.ViewGroup) ((NumberPicker) first(picker)).getParent()).getChildAt(2)).setValue(1);
        Ui.tap(Ui.text(picker, "确定"));
        AppRunner.runUntil(() -> !rows(list).contains("筛选乙"), 10000);
        assertTrue(rows(list).contains("筛选甲"));
        assertNotNull("tab shows the school", Ui.text(menu, "北京大学"));

        // nothing matches: the empty view shows, and a pull still refreshes
        Ui.tap(Ui.text(menu, "状态"));
        // The school filter is still 北京大学 and a is 在校, so adding 已毕业 leaves no matching post and
        // the empty view must show.
        Ui.pick(menu, "已毕业");
        AppRunner.runUntil(() -> main.findViewById(R.id.empty_ll).isShown(), 10000);
        View ptr = main.findViewById(R.id.common_pull_to_refreshview);
        Ui.pull(ptr, true);
        // The first pull runs while nothing matches, so a refresh of an empty result has settled
        // before the matching post 筛选丙 is added.
        AppRunner.idle(1500);
        Ui.post(Ui.user("13710000014", Map.of("school", "北京大学", "schoolstatus", "已毕业")), "筛选丙", "");
        Ui.pull(ptr, true);
        AppRunner.runUntil(() -> rows(list).contains("筛选丙"), 10000);
        assertFalse(main.findViewById(R.id.empty_ll).isShown());
    }

    /** When the stand-in cannot answer the account's tags, the menu still shows, without area and tag columns. */
    @Test
    @SuppressWarnings("unchecked")
    public void filterMenuShowsWhenTheTagRequestFails() throws Exception {
        Ui.user("13710000015", Map.of("hometown", "杭州", "tag_list", "[围棋]"));
        // ROUTES is a static map read through reflection; removing the tag route makes that
        // request fail for this test only.
        Field f = ApiServer.class.getDeclaredField("ROUTES");
        f.setAccessible(true);
        Map<String, Object> routes = (Map<String, Object>) f.get(null);
        Object tags = routes.remove("/account/get/tag");
        try {
            XiaoyouMainActivity main = home("13710000015");
            View menu = main.findViewById(R.id.dropDownMenu);
            AppRunner.runUntil(() -> Ui.text(menu, "状态") != null, 10000);
            assertNotNull(Ui.text(menu, "学校"));
            assertNotNull(Ui.text(menu, "状态"));
            assertNull(Ui.text(menu, "标签"));
        } finally {
            // Restored in finally because the map is static and shared by later tests in the same
            // run.
            routes.put("/account/get/tag", tags);
        }
    }

    /**
     * Depth-first search that returns the root if it is a NumberPicker, otherwise the first
     * NumberPicker found among its children in order, or null if there is none.
     */
    static View first(View root) {
        if (root instanceof NumberPicker) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View v = first(((android.view.ViewGroup) root).getChildAt(i));
                if (v != null) return v;
            }
        }
        return null;
    }

    @Test
    public void followingAndAnswerFeeds() {
        Store.User star = Ui.user("13710000021", Map.of());
        Store.User other = Ui.user("13710000022", Map.of());
        AppRunner.signIn("13710000023");
        // The direct store change is made while holding Store.I's monitor, so it cannot interleave
        // with other code synchronized on the same object.
        synchronized (Store.I) {
            Store.I.follow(Store.I.byNickname("校友13710000023"), star.id);
        }
        Ui.post(other, "没关注的人发的帖", "");
        // Twenty-one followed posts against a page of 20: the first page holds 20 rows, and the
        // next page adds 关注的人发的帖1 at index 20.
        for (int i = 1; i <= 21; i++) Ui.post(star, "关注的人发的帖" + i, "");
        // Eleven answer posts against a page of 10: 问答帖11 to 问答帖2 come first, then 问答帖1 at index
        // 10.
        for (int i = 1; i <= 11; i++) Ui.post(other, "问答帖" + i, "answer");
        XiaoyouMainActivity main = home(null);
        View followedPage = Ui.fragment(main, HomeFollowedFragment.class).getView();
        ListView followed = followedPage.findViewById(android.R.id.list);
        AppRunner.runUntil(() -> rows(followed).contains("关注的人发的帖21"), 10000);
        assertEquals("first page of 20", 20, rows(followed).size());
        Ui.pull(followedPage.findViewById(R.id.ciyo_pull_to_refreshview), false);
        AppRunner.runUntil(() -> rows(followed).size() > 20, 10000);
        assertEquals(List.of("关注的人发的帖21", "关注的人发的帖1"), List.of(rows(followed).get(0), rows(followed).get(20)));
        assertFalse(rows(followed).contains("没关注的人发的帖"));

        View answerPage = Ui.fragment(main, MultifunctionalFragment.class).getView();
        ListView answers = answerPage.findViewById(android.R.id.list);
        AppRunner.runUntil(() -> rows(answers).contains("问答帖11"), 10000);
        assertEquals(10, rows(answers).size());
        Ui.pull(answerPage.findViewById(R.id.ciyo_pull_to_refreshview), false);
        AppRunner.runUntil(() -> rows(answers).size() > 10, 10000);
        assertEquals("问答帖1", rows(answers).get(10));
        assertFalse(rows(answers).contains("没关注的人发的帖"));
    }

    @Test
    public void visitorIsAskedToLogInOnce() throws Exception {
        Store.User a = Ui.user("13710000031", Map.of());
        Store.Post p = Ui.post(a, "访客看到的帖", "");
        XiaoyouMainActivity main = home(null);
        View followed = Ui.fragment(main, HomeFollowedFragment.class).getView();
        assertEquals(View.VISIBLE, followed.findViewById(R.id.layout_tip_login).getVisibility());
        Ui.tap(followed.findViewById(R.id.follow_login));
        assertLoginOnce();

        ListView list = Ui.fragment(main, HomeListFragment.class).contentList;
        AppRunner.runUntil(() -> rows(list).contains("访客看到的帖"), 10000);
        // ListView children cover only the visible rows, so the adapter position is shifted by
        // getFirstVisiblePosition to find the row's view.
        Ui.tap(list.getChildAt(rows(list).indexOf("访客看到的帖") - list.getFirstVisiblePosition()).findViewById(R.id.view_like));
        assertLoginOnce();
        assertEquals(0, Ui.stand("post", p, null).getInt("liked_count"));
        Ui.tap(main.findViewById(R.id.view_search));
        assertLoginOnce();
    }

    static void assertLoginOnce() {
        // getNextStartedActivity consumes the recorded start, so each call checks only the starts
        // made since the previous check, and a second start would fail the null assertion.
        Intent first = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RegisterAndLoginActivity.class.getName(), first.getComponent().getClassName());
        assertNull("the login screen opens once", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
