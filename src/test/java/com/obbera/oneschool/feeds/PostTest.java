/*
 * Tests the post detail screen and the comment thread screen against Store. Content is created
 * through Ui, after which the detail is opened either from the home feed or by Intent with "pid"
 * and an optional "commentId". The rows read back are the CommentItemView children currently laid
 * out, matched by their exact text. After each action the tests compare the screen with what the
 * server returns, through Ui.stand, for comments, replies, mention notifications and like counts.
 * Holding Store.I's lock is used once to let the detail close before its requests are answered.
 */
package com.obbera.oneschool.feeds;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.MemberManagementActivity;
import com.obbera.oneschool.module.News.activity.CommentsDetailActivity;
import com.obbera.oneschool.module.News.activity.NewsDetailActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.News.fragment.HomeListFragment;
import com.obbera.oneschool.module.News.view.CommentItemView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Post detail and its comments, commenting with @-mentions, replies and their thread, likes. */
@RunWith(AppTestRunner.class)
public class PostTest {

    /** The app started to its main screen, then the post opened as a notification row opens it (ActivityLauncher). */
    static NewsDetailActivity detail(long pid, long commentId) {
        // The main screen is brought up first so the detail opens on top of it, as it does when
        // started from elsewhere in the app.
        AppRunner.launch(null);
        AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsDetailActivity.class).putExtra("pid", pid);
        // The commentId extra is added only when positive, so 0 opens the post at its top.
        if (commentId > 0) intent.putExtra("commentId", commentId);
        NewsDetailActivity d = (NewsDetailActivity) AppRunner.open(intent);
        // shown always holds the post entry first, so a size above 1 means at least one comment
        // row; 暂无 covers a post that has no comments.
        AppRunner.runUntil(() -> shown(d).size() > 1 || Ui.text(d.getWindow().getDecorView(), "暂无") != null, 10000);
        return d;
    }

    /** The comment rows laid out on screen, by the text they show. */
    static List<CommentItemView> rows(Activity a) {
        // getChildCount counts only the rows currently laid out, so comments scrolled off screen
        // are not found.
        ListView list = a.findViewById(android.R.id.list);
        List<CommentItemView> r = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof CommentItemView) r.add((CommentItemView) list.getChildAt(i));
        }
        return r;
    }

    static List<String> shown(Activity a) {
        List<String> r = new ArrayList<>();
        // Always adds exactly one leading entry, "post" or an empty string, so comment texts start
        // at index 1.
        r.add(((TextView) a.findViewById(R.id.tv_news_content) != null ? "post" : ""));
        for (CommentItemView v : rows(a)) r.add(((TextView) v.findViewById(R.id.tv_content)).getText().toString());
        return r;
    }

    /**
     * Exact match on the shown text; returns null when no laid-out row matches.
     */
    static CommentItemView row(Activity a, String text) {
        for (CommentItemView v : rows(a)) {
            if (((TextView) v.findViewById(R.id.tv_content)).getText().toString().equals(text)) return v;
        }
        return null;
    }

    static void send(Activity a, String text) {
        ((EditText) a.findViewById(R.id.et_comment)).setText(text);
        Ui.tap(a.findViewById(R.id.iv_send));
    }

    static List<String> contents(JSONObject page) throws Exception {
        // Throws if the JSON has no "comments" array; otherwise the contents are returned in the
        // server's order.
        JSONArray a = page.getJSONArray("comments");
        List<String> r = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) r.add(a.getJSONObject(i).getString("content"));
        return r;
    }

    @Test
    public void detailFromFeedShowsPostAndCommentsAndJumpsToComment() throws Exception {
        Store.User a = Ui.user("13720000001", Map.of());
        Store.Post p = Ui.post(a, "详情帖", "");
        for (int i = 1; i <= 25; i++) Ui.comment(a, p, null, "评论" + i);
        AppRunner.signIn("13720000002");
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        ListView feed = Ui.fragment(main, HomeListFragment.class).contentList;
        AppRunner.runUntil(() -> feed.getChildCount() > 0 && Ui.text(feed, "详情帖") != null, 10000);
        Ui.tap(Ui.text(feed, "详情帖"));
        NewsDetailActivity d = AppRunner.runUntilShown(NewsDetailActivity.class, 10000);
        AppRunner.runUntil(() -> row(d, "评论1") != null, 10000);
        assertEquals("详情帖", ((TextView) d.findViewById(R.id.tv_news_content)).getText().toString());
        assertEquals("25", ((TextView) d.findViewById(R.id.comment_count)).getText().toString());
        ListView list = d.findViewById(android.R.id.list);
        // 21 adapter rows: the post and the first 20 of 25 comments.
        assertEquals("the post and the first page of comments", 21, list.getAdapter().getCount());
        Ui.pull(d.findViewById(R.id.news_detail_listview), false);
        // After loading more, 26 rows: the post and all 25 comments.
        AppRunner.runUntil(() -> list.getAdapter().getCount() == 26, 10000);

        // a notification opens the post at a comment on the second page: it is shown and the reply box opens on it
        long target = Ui.comment(Ui.user("13720000003", Map.of()), p, null, "要跳到的评论").id;
        NewsDetailActivity j = detail(p.id, target);
        AppRunner.runUntil(() -> row(j, "要跳到的评论") != null
                && ((EditText) j.findViewById(R.id.et_comment)).getHint().toString().contains("13720000003"), 10000);
        assertNotNull(row(j, "要跳到的评论"));
        // The reply hint is "回复", two spaces, the commenter's name and a colon.
        assertEquals("回复  13720000003:", ((EditText) j.findViewById(R.id.et_comment)).getHint().toString());
    }

    @Test
    public void detailClosedBeforeItsRequestsAnswerLeavesTheAppRunning() {
        Store.Post p = Ui.post(Ui.user("13720000901", Map.of()), "马上关掉的帖子", "");
        AppRunner.signIn("13720000902");
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        synchronized (Store.I) {   // the stand-in answers once the detail has closed
            // The detail is created, shown and destroyed while the lock is held, so its requests
            // can only be answered after it is gone.
            Robolectric.buildActivity(NewsDetailActivity.class, new Intent(main, NewsDetailActivity.class).putExtra("pid", p.id))
                    .setup().pause().stop().destroy();
        }
        AppRunner.idle(2000);
        // Late answers arriving for the closed detail leave the main screen on top and not
        // finishing.
        assertTrue(AppRunner.top() == main && !main.isFinishing());
    }

    @Test
    public void commentWithMentionsShowsUnderPostAndInStandIn() throws Exception {
        Store.User a = Ui.user("13720000011", Map.of());
        Store.User friend = Ui.user("13720000012", Map.of());
        Store.User found = Ui.user("13720000019", Map.of());
        Store.Post p = Ui.post(a, "求评论", "");
        AppRunner.signIn("13720000013");
        Store.User me = Store.I.byNickname("校友13720000013");
        synchronized (Store.I) {
            Store.I.follow(me, friend.id);
        }
        NewsDetailActivity d = detail(p.id, 0);

        send(d, "   ");
        assertEquals(d.getString(R.string.no_comment_tip), Ui.toast());
        // new String(new char[401]) holds 401 NUL characters, and replacing each one gives a
        // 401-character comment that must be refused.
        send(d, new String(new char[401]).replace('\0', '长'));
        assertEquals(d.getString(R.string.toast_max_character_count), Ui.toast());

        // @: pick a followee and a user found by search
        ((EditText) d.findViewById(R.id.et_comment)).setText("看这里@");
        Ui.tap(d.findViewById(R.id.at_ll));
        // The picker is started for a result, and the test opens its Intent itself and later
        // passes the result back by hand.
        ShadowActivity.IntentForResult request = shadowOf(d).getNextStartedActivityForResult();
        MemberManagementActivity m = (MemberManagementActivity) AppRunner.open(request.intent);
        AppRunner.runUntil(() -> Ui.text(m.getWindow().getDecorView(), "13720000012") != null, 10000);
        assertNotNull(Ui.text(m.getWindow().getDecorView(), "已关注校友"));
        Ui.tap(parentRow(Ui.text(m.getWindow().getDecorView(), "13720000012")));
        Ui.tap(m.findViewById(R.id.tv_layer));
        ((EditText) m.findViewById(R.id.et_search_key)).setText("13720000019");
        AppRunner.runUntil(() -> Ui.text(m.findViewById(R.id.member_listview), "13720000019") != null, 10000);
        Ui.tap(parentRow(Ui.text(m.findViewById(R.id.member_listview), "13720000019")));
        // Two picks, the followee and the searched user, make the button read 完成(2).
        assertEquals("完成(2)", ((TextView) m.findViewById(R.id.ok_tv)).getText().toString());
        Ui.tap(m.findViewById(R.id.ok_tv));
        assertTrue(m.isFinishing());
        shadowOf(d).receiveResult(request.intent, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        // The typed "@" is used for the first name and each picked name is followed by a space:
        // "看这里@" becomes "看这里@13720000012 @13720000019 ".
        assertEquals("看这里@13720000012 @13720000019 ", ((EditText) d.findViewById(R.id.et_comment)).getText().toString());

        send(d, "看这里@13720000012 @13720000019 ");
        AppRunner.runUntil(() -> row(d, "看这里@13720000012 @13720000019 ") != null, 10000);
        assertEquals(d.getString(R.string.comment_success), Ui.toast());
        assertEquals(List.of("看这里@13720000012 @13720000019 "), contents(Ui.stand("postComments", p.id, null, null, 20)));
        // Each picked user ends up with exactly one mention notification.
        assertEquals(1, Ui.stand("events", friend, "mentions", null, 20).getJSONArray("notifications").length());
        assertEquals(1, Ui.stand("events", found, "mentions", null, 20).getJSONArray("notifications").length());

        send(d, "看这里@13720000012 @13720000019 ");
        // Sending the same text again is refused, and the server still holds one comment.
        assertEquals(d.getString(R.string.content_repeat), Ui.toast());
        assertEquals(1, contents(Ui.stand("postComments", p.id, null, null, 20)).size());
        EditText box = d.findViewById(R.id.et_comment);   // the keyboard's send key checks the same
        box.setText("看这里@13720000012 @13720000019 ");
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(d.getString(R.string.content_repeat), Ui.toast());
        // Waits to show that no late request adds a second comment.
        AppRunner.idle(1000);
        assertEquals(1, contents(Ui.stand("postComments", p.id, null, null, 20)).size());
    }

    static View parentRow(View v) {
        while (!(v.getParent() instanceof ListView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void replyShowsInTheCommentsThread() throws Exception {
        Store.User a = Ui.user("13720000021", Map.of());
        Store.Post p = Ui.post(a, "等回复", "");
        Store.Comment c = Ui.comment(a, p, null, "楼主的评论");
        AppRunner.signIn("13720000022");
        NewsDetailActivity d = detail(p.id, 0);

        // Tapping a comment row puts the box into reply mode for that comment's author.
        Ui.tap(row(d, "楼主的评论"));
        assertEquals("回复  13720000021:", ((EditText) d.findViewById(R.id.et_comment)).getHint().toString());
        send(d, "第一条回复");
        // The comment's row now reads 共1条回复.
        AppRunner.runUntil(() -> Ui.text(d.findViewById(android.R.id.list), "共1条回复") != null, 10000);
        assertEquals(d.getString(R.string.comment_reply_success), Ui.toast());
        assertEquals(List.of("第一条回复"), contents(Ui.stand("replies", c.id, null, null, 20)));
        // After a reply, the next send goes to the post again and not to the comment.
        send(d, "回复后再评论帖子");
        AppRunner.runUntil(() -> row(d, "回复后再评论帖子") != null, 10000);
        assertEquals(List.of("楼主的评论", "回复后再评论帖子"), contents(Ui.stand("postComments", p.id, null, null, 20)));

        // This time the tap on the row opens the thread screen.
        Ui.tap(row(d, "楼主的评论"));
        CommentsDetailActivity t = AppRunner.runUntilShown(CommentsDetailActivity.class, 10000);
        // In the thread, replies read "回复", the replied-to author, "：" and then the text.
        AppRunner.runUntil(() -> row(t, "回复13720000021：第一条回复") != null, 10000);
        assertEquals("楼主的评论", ((TextView) t.findViewById(R.id.comment_tv)).getText().toString());
        send(t, "第二条回复");
        AppRunner.runUntil(() -> row(t, "回复13720000021：第二条回复") != null, 10000);
        assertEquals("全部回复（2）", ((TextView) t.findViewById(R.id.reply_all)).getText().toString());
        assertEquals(List.of("第一条回复", "第二条回复"), contents(Ui.stand("replies", c.id, null, null, 20)));

        // a long thread pages on: the earlier replies stay
        for (int i = 3; i <= 24; i++) Ui.comment(a, p, c, "回复" + i);
        // The thread is closed and reopened so it loads again from the server.
        t.finish();
        Ui.tap(row(d, "楼主的评论"));
        CommentsDetailActivity t2 = AppRunner.runUntilShown(CommentsDetailActivity.class, 10000);
        ListView replies = t2.findViewById(android.R.id.list);
        AppRunner.runUntil(() -> row(t2, "回复13720000021：第一条回复") != null, 10000);
        // A fresh load shows the header and the first 20 of the 24 replies.
        assertEquals("the header and 20 replies", 21, replies.getAdapter().getCount());
        Ui.pull(t2.findViewById(R.id.comment_detail_listview), false);
        AppRunner.runUntil(() -> replies.getAdapter().getCount() > 21, 10000);
        List<String> thread = Ui.rows(replies, R.id.tv_content);
        // 25 rows after loading more: the header at 0, the first reply at 1 and the last, 回复24, at
        // 24.
        assertEquals(25, thread.size());
        assertEquals("回复13720000021：第一条回复", thread.get(1));
        assertEquals("回复13720000021：回复24", thread.get(24));
    }

    @Test
    public void likeAndUnlikeOnCardAndComment() throws Exception {
        Store.User a = Ui.user("13720000031", Map.of());
        Store.Post p = Ui.post(a, "点赞帖", "");
        Store.Comment c = Ui.comment(a, p, null, "点赞评论");
        AppRunner.signIn("13720000032");
        Store.User me = Store.I.byNickname("校友13720000032");
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        ListView feed = Ui.fragment(main, HomeListFragment.class).contentList;
        AppRunner.runUntil(() -> feed.getChildCount() > 0 && Ui.text(feed, "点赞帖") != null, 10000);
        View card = parentRow(Ui.text(feed, "点赞帖"));
        TextView count = card.findViewById(R.id.tv_like_num);
        Ui.tap(card.findViewById(R.id.view_like));
        // The count changes on the card straight after the tap, before the server has answered.
        assertEquals("1", count.getText().toString());
        // The server side is polled until the like is stored.
        AppRunner.runUntil(() -> liked(Ui.stand("post", p, me)), 10000);
        assertEquals(1, Ui.stand("post", p, me).getInt("liked_count"));
        Ui.tap(card.findViewById(R.id.view_like));
        assertEquals("0", count.getText().toString());
        AppRunner.runUntil(() -> !liked(Ui.stand("post", p, me)), 10000);
        assertEquals(0, Ui.stand("post", p, me).getInt("liked_count"));

        NewsDetailActivity d = detail(p.id, 0);
        CommentItemView r = row(d, "点赞评论");
        TextView commentCount = r.findViewById(R.id.tv_comment_like_count);
        Ui.tap(r.findViewById(R.id.like_area));
        // The comment's count also updates at once, before the server confirms it.
        assertEquals("1", commentCount.getText().toString());
        AppRunner.runUntil(() -> liked(Ui.stand("comment", c, me, false)), 10000);
        Ui.tap(r.findViewById(R.id.like_area));
        assertEquals("0", commentCount.getText().toString());
        AppRunner.runUntil(() -> !liked(Ui.stand("comment", c, me, false)), 10000);
        assertEquals(0, Ui.stand("comment", c, me, false).getInt("liked_count"));
    }

    static boolean liked(JSONObject o) {
        // A missing "liked" key reads as false.
        return o.optBoolean("liked");
    }
}
