/*
 * Exercises what a post's or a user's menu popup offers and does, and checks each outcome both on
 * screen and in Store. Posts are created in Store before the app starts so the feed loads them;
 * openDetail opens a post from the followed feed, and reported searches Store's report text for
 * one entry. The menu depends on who looks: the author gets delete, another signed-in user gets
 * collect and report, and a visitor gets only share targets.
 */
package com.obbera.oneschool.actions;

import android.view.View;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.NewsDetailActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.User.activity.UserInfoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import apistub.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** Post and user actions through the share popup (BottomNewsSharePop) and the comment popup. */
@RunWith(AppTestRunner.class)
public class PostActionsTest {

    private static NewsDetailActivity openDetail(XiaoyouMainActivity main, String text) {
        // Waits first because the followed feed fills after the main screen shows; the row is
        // looked up again on tap since list rows can be recycled.
        assertTrue(Ui.waitFor(() -> Ui.row(Ui.followedPage(main), text) != null));
        Ui.tap(Ui.row(Ui.followedPage(main), text).findViewById(R.id.tv_content));
        NewsDetailActivity detail = AppRunner.runUntilShown(NewsDetailActivity.class, 10000);
        // A 1000 ms idle lets the detail screen load the post before callers tap its buttons.
        AppRunner.idle(1000);
        return detail;
    }

    private static boolean reported(String type, long id, Store.User by) {
        // Matches the type, id and by fields in this order, and the trailing comma stops an id
        // such as 12 matching the start of 123.
        return Store.I.reports().contains("\"type\":\"" + type + "\",\"id\":" + id + ",\"by\":" + by.id + ",");
    }

    @Test
    public void ownPostDeletedFromDetailIsGoneFromStandInAndFeed() {
        Store.User me = Ui.me("13815000001");
        Store.Post post = Ui.post(me, "我要删掉这条");
        XiaoyouMainActivity main = Ui.start();
        NewsDetailActivity detail = openDetail(main, "我要删掉这条");

        Ui.tap(detail.findViewById(R.id.topic_detail_share));
        assertNull("own post: no report", Ui.text("举报"));
        Ui.tap(Ui.text("删除"));
        Ui.confirm();
        // The detail is expected to close by itself after the delete, and waitFor polls
        // isFinishing for up to 10000 ms.
        assertTrue("the detail closes", Ui.waitFor(detail::isFinishing));
        assertTrue(Ui.toasted("删除成功"));
        // Store.post throwing ApiError proves that the post no longer exists in Store.
        assertThrows(Store.ApiError.class, () -> Store.I.post(post.id));
        assertTrue("gone from the feed", Ui.waitFor(() -> Ui.row(Ui.followedPage(main), "我要删掉这条") == null));
    }

    @Test
    public void deleteFailsWhenThePostIsAlreadyGone() {
        Store.User me = Ui.me("13815000011");
        Store.Post post = Ui.post(me, "另一台手机上删了");
        XiaoyouMainActivity main = Ui.start();
        NewsDetailActivity detail = openDetail(main, "另一台手机上删了");
        // Store is changed under its own lock, as every Ui helper does, so the change does not
        // interleave with the app's requests.
        synchronized (Store.I) {
            // Deleting the post behind the app's back makes the app's own delete fail later, which
            // is the case under test.
            Store.I.deletePost(me, post.id);
        }
        Ui.tap(detail.findViewById(R.id.topic_detail_share));
        Ui.tap(Ui.text("删除"));
        Ui.confirm();
        assertTrue(Ui.waitFor(() -> Ui.toasted("删除失败")));
        assertFalse("the detail stays", detail.isFinishing());
        // The idle lets the failed attempt settle before the menu is opened again, which shows the
        // popup still works.
        AppRunner.idle(500);
        Ui.tap(detail.findViewById(R.id.topic_detail_share));
        assertNotNull("the popup shows again", Ui.text("删除"));
    }

    @Test
    public void othersPostCollectedUncollectedAndReported() {
        Store.User me = Ui.me("13815000002"), other = Ui.user("13815000003");
        synchronized (Store.I) {
            // Following the author puts the post in the followed feed, where openDetail and the
            // row lookups search.
            Store.I.follow(me, other.id);
        }
        Store.Post post = Ui.post(other, "别人的帖子");
        XiaoyouMainActivity main = Ui.start();
        assertTrue(Ui.waitFor(() -> Ui.row(Ui.followedPage(main), "别人的帖子") != null));
        View opt = Ui.row(Ui.followedPage(main), "别人的帖子").findViewById(R.id.view_opt);

        Ui.tap(opt);
        assertNull("not own post: no delete", Ui.text("删除"));
        Ui.tap(Ui.text("收藏"));
        assertTrue(Ui.waitFor(() -> Ui.toasted("收藏成功")));
        // holds calls Store.favorites(me, null, 20) by reflection and looks for this post's id in
        // the result.
        assertTrue("in the stand-in's favourites", Ui.holds(post.id, "favorites", me, null, 20));

        // Each 500 ms idle lets the previous popup close and its toast pass before the menu is
        // opened again.
        AppRunner.idle(500);
        Ui.tap(opt);
        Ui.tap(Ui.text("取消收藏"));
        assertTrue(Ui.waitFor(() -> Ui.toasted("取消收藏成功")));
        assertFalse(Ui.holds(post.id, "favorites", me, null, 20));

        AppRunner.idle(500);
        Ui.tap(opt);
        Ui.tap(Ui.text("举报"));
        assertTrue(Ui.waitFor(() -> Ui.toasted("举报成功")));
        assertTrue("the report reached the stand-in", reported("post", post.id, me));
    }

    @Test
    public void visitorGetsOnlyTheShareTargets() {
        Store.Post post = Ui.post(Ui.user("13815000004"), "访客看到的帖子");
        XiaoyouMainActivity main = Ui.start();
        // No one is signed in, so the post is looked for in the main content view rather than the
        // followed page.
        View home = main.findViewById(R.id.fl_main_content);
        assertTrue(Ui.waitFor(() -> Ui.row(home, "访客看到的帖子") != null));
        Ui.tap(Ui.row(home, "访客看到的帖子").findViewById(R.id.view_opt));
        assertNotNull(Ui.text("QQ空间"));
        assertNull(Ui.text("收藏"));
        assertNull(Ui.text("举报"));
        assertNull("no in-app share for visitors", Ui.text("分享给好友"));
        assertFalse(reported("post", post.id, Ui.user("13815000004")));
    }

    @Test
    public void otherUserReportedAndBlockedFromTheirPageButNotOneself() {
        Store.User me = Ui.me("13815000005"), other = Ui.user("13815000006");
        synchronized (Store.I) {
            Store.I.follow(me, other.id);
        }
        Ui.post(other, "去看看他的主页");
        XiaoyouMainActivity main = Ui.start();
        assertTrue(Ui.waitFor(() -> Ui.row(Ui.followedPage(main), "去看看他的主页") != null));
        // Tapping the author's name opens their profile page, where more_setting brings up report
        // and block.
        Ui.tap(Ui.row(Ui.followedPage(main), "去看看他的主页").findViewById(R.id.tv_name));
        UserInfoListActivity page = AppRunner.runUntilShown(UserInfoListActivity.class, 10000);
        AppRunner.idle(1500);

        Ui.tap(page.findViewById(R.id.more_setting));
        Ui.tap(Ui.text("举报"));
        assertTrue(Ui.waitFor(() -> Ui.toasted("举报成功")));
        assertTrue(reported("user", other.id, me));
        AppRunner.idle(500);
        Ui.tap(page.findViewById(R.id.more_setting));
        Ui.tap(Ui.text("拉黑"));
        assertTrue(Ui.waitFor(() -> Ui.toasted("拉黑成功")));
        assertTrue("in the blacklist", Ui.holds(other.id, "blacklist", me, null, 20));
        AppRunner.idle(500);
        Ui.tap(page.findViewById(R.id.more_setting));
        Ui.tap(Ui.text("取消拉黑"));
        assertTrue(Ui.waitFor(() -> Ui.toasted("取消拉黑成功")));
        assertFalse(Ui.holds(other.id, "blacklist", me, null, 20));

        // After leaving the other user's page, the own profile under the my tab must offer share
        // targets but no report or block.
        page.finish();
        main.findViewById(R.id.tv_tab_my).performClick();
        AppRunner.idle(1500);
        Ui.tap(main.findViewById(R.id.iv_share));
        assertNotNull(Ui.text("QQ好友"));
        assertNull("no report on one's own page", Ui.text("举报"));
        assertNull(Ui.text("拉黑"));
    }

    @Test
    public void ownCommentDeletedThroughItsPopup() {
        Store.User me = Ui.me("13815000007");
        Store.Post post = Ui.post(me, "有评论的帖子");
        Store.Comment comment;
        synchronized (Store.I) {
            // The comment is added in Store before the app starts, so the detail screen loads it
            // along with the post.
            comment = Store.I.addComment(me, post, null, "我说错了", null);
        }
        XiaoyouMainActivity main = Ui.start();
        openDetail(main, "有评论的帖子");
        assertTrue(Ui.waitFor(() -> Ui.row("我说错了") != null));
        // Ui.row(String) searches every window, because the comment list is on the detail screen,
        // not the main one.
        Ui.tap(Ui.row("我说错了"));
        Ui.tap(Ui.byId(R.id.tv_delete));
        Ui.confirm();
        assertTrue("the row is gone", Ui.waitFor(() -> Ui.row("我说错了") == null));
        assertThrows(Store.ApiError.class, () -> Store.I.comment(comment.id));
    }
}
