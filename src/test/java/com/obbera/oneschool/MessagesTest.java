/*
 * Drives the app end to end under Robolectric to check its messaging: IM sign-in, one-to-one and
 * group chats, alerts governed by push preferences, unread polling with the tab badge and the
 * notification lists, likes, official notifications and push handling. Each test seeds Store.I
 * while holding its lock and signs in with its own phone number, so accounts never collide between
 * tests. It then launches through start, which waits until the IM login user equals the app's user
 * id. Other users' messages are injected with TIMManager.postMessage, and the looper is idled so
 * listeners run before the assertions. The view helpers find, texts and screen read what is on
 * screen.
 */
package com.obbera.oneschool;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.base.bean.XYLoginUser;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.module.IM.activity.ChatActivity;
import com.obbera.oneschool.module.IM.activity.ClassifyNotificationActivity;
import com.obbera.oneschool.module.IM.activity.LikeActivity;
import com.obbera.oneschool.module.IM.activity.ListOfficialActivity;
import com.obbera.oneschool.module.IM.activity.NotificationDetailActivity;
import com.obbera.oneschool.module.IM.fragment.MessageFragment;
import com.obbera.oneschool.module.IM.notification2.IMCacheFiles;
import com.obbera.oneschool.module.IM.notification2.IMClient;
import com.obbera.oneschool.module.News.activity.ImageGalleryActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.qcloud.uikit.common.component.titlebar.PageTitleBar;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** IM sign-in and chats, alerts, unread polling, the notification lists, push. */
@RunWith(AppTestRunner.class)
public class MessagesTest {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Another user of the stand-in (registered once), by phone; nickname 友&lt;phone&gt;. */
    private static Store.User other(String phone) {
        // The lookup and the signup run under one lock, so a second call with the same phone finds
        // the user made by the first call instead of registering again; the nickname is the lookup
        // key.
        synchronized (Store.I) {
            Store.User u = Store.I.byNickname("友" + phone);
            // Signs up with the SMS code just issued for that phone, so no code needs to be read
            // elsewhere.
            return u != null ? u : Store.I.signup("86", phone, Store.I.sendSmsCode("86", phone), "secret1", "友" + phone);
        }
    }

    private static Store.User stored(XYLoginUser me) {
        // Re-reads the Store's own record by the signed-in user's id, because Store methods take
        // Store.User objects rather than the app's login bean.
        return Store.I.user(me.getUser().getId());
    }

    /** From the launcher to the main screen, until the IM sign-in is done. */
    private static XiaoyouMainActivity start(XYLoginUser me) {
        AppRunner.launch(null);
        // The main screen showing is not enough, because the IM login completes later.
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        String uid = String.valueOf(me.getUser().getId());
        // The IM login user is a string, so the numeric id is compared in its String.valueOf form;
        // tests that post messages need this login to be finished.
        AppRunner.runUntil(() -> uid.equals(TIMManager.getInstance().getLoginUser()), 5000);
        return main;
    }

    /** Opens the messages tab and returns its view. */
    private static View messagesTab(XiaoyouMainActivity main) {
        main.findViewById(R.id.tv_tab_message).performClick();
        // The 300 ms idle lets the tab switch commit its fragment before the fragment list is
        // scanned.
        AppRunner.idle(300);
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MessageFragment) return f.getView();
        }
        // Fails here with a clear message rather than letting a later findViewById throw a
        // NullPointerException.
        throw new AssertionError("no messages tab");
    }

    private static <T extends View> T find(View root, Class<T> cls) {
        // Depth-first pre-order search that checks the root itself first and returns null when
        // nothing matches. send relies on this order, taking the first EditText and first Button
        // in the chat window as the input box and the send button.
        if (cls.isInstance(root)) return cls.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), cls);
            if (found != null) return found;
        }
        return null;
    }

    /** The texts of a view tree, the rows of its lists as their adapters make them. */
    private static String texts(View v) {
        // EditText and Button are TextViews, so their text is collected too; every piece ends with
        // a newline.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ListView) {
            ListView list = (ListView) v;
            // A ListView's children hold only the rows that are laid out, so each row is built
            // fresh from the adapter for every position. For example, a row with a name view and a
            // text view yields "name\ntext\n", and the group assertions depend on exactly this
            // joining.
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                sb.append(texts(list.getAdapter().getView(i, null, list)));
            }
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    private static String screen() {
        // Reads the whole decor view of the foreground activity, title bar included, so assertions
        // can match a screen title at the start.
        return texts(AppRunner.top().getWindow().getDecorView());
    }

    private static void send(ChatActivity chat, String text) {
        View root = chat.getWindow().getDecorView();
        find(root, EditText.class).setText(text);
        find(root, Button.class).performClick();
        // The idle lets the send callback and the list refresh run before the caller inspects the
        // screen.
        AppRunner.idle(300);
    }

    private static NotificationManager notifications() {
        return app().getSystemService(NotificationManager.class);
    }

    @Test
    public void signInConversationListAndChat() {
        XYLoginUser me = AppRunner.signIn("13800000101");
        String uid = String.valueOf(me.getUser().getId());
        Store.User friend = other("13800000102");
        synchronized (Store.I) {
            // The avatar is set in the Store before launch, so the profile the app loads carries
            // it; the gallery assertion at the end expects this exact URL.
            Store.I.updateProfile(stored(me), Map.of("avatar_url", "http://cdn.example/avatar101.jpg"));
        }
        XiaoyouMainActivity main = start(me);
        assertEquals("IM signed in with the im/token sig", uid, TIMManager.getInstance().getLoginUser());
        main.findViewById(R.id.tv_tab_my).performClick();   // the profile keeps the own avatar for chats
        // The second-long idle lets the profile request finish before the messages tab is opened.
        AppRunner.idle(1000);
        View tab = messagesTab(main);
        assertEquals("消息", ((TextView) tab.findViewById(R.id.tv_title)).getText().toString());
        // A hidden reload button means the IM connection is up.
        assertEquals(View.GONE, tab.findViewById(R.id.im_reload).getVisibility());

        // The arguments are sender, conversation type, then the receiver (or group) and the text;
        // here the friend writes to the signed-in user.
        TIMManager.postMessage(String.valueOf(friend.id), TIMConversationType.C2C, uid, "你好呀");
        AppRunner.idle(300);
        ListView sessions = tab.findViewById(R.id.session_panel);
        assertTrue(texts(sessions), texts(sessions).contains("你好呀"));
        // A message arriving in the foreground with vibration left at its default vibrates for 300
        // ms.
        assertEquals(300, shadowOf(app().getSystemService(Vibrator.class)).getMilliseconds());

        // Position 0 is the only conversation, the one with the friend.
        sessions.performItemClick(null, 0, 0);
        ChatActivity chat = AppRunner.runUntilShown(ChatActivity.class, 3000);
        assertTrue(screen().contains("你好呀"));
        send(chat, "在的");
        assertTrue(screen().contains("在的"));
        // The session list is read again from its adapter, so the reply shows up without reopening
        // the tab.
        assertTrue("the reply is the conversation's last message", texts(sessions).contains("在的"));
        assertEquals("在的", TIMManager.getInstance().getConversationList().get(0).getLastMsg().getText());

        // the avatar of an own message opens it in the gallery
        ListView messages = find(chat.getWindow().getDecorView(), ListView.class);
        // Row 1 is the reply just sent, since row 0 is the friend's message; the row is built from
        // the adapter so that its avatar can be clicked.
        View row = messages.getAdapter().getView(1, null, messages);
        find(row, ImageView.class).performClick();
        // getNextStartedActivity removes the intent from the queue, so it can be read only once.
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("http://cdn.example/avatar101.jpg", gallery.getStringExtra("url"));
    }

    @Test
    public void groupChat() {
        XYLoginUser me = AppRunner.signIn("13800000111");
        Store.User friend = other("13800000112");
        // Deriving the group id from the user id keeps it unique to this test.
        String group = "group" + me.getUser().getId();
        XiaoyouMainActivity main = start(me);
        ChatActivity.startGroupChat(main, group);
        ChatActivity chat = AppRunner.runUntilShown(ChatActivity.class, 3000);
        send(chat, "大家好");
        TIMManager.postMessage(String.valueOf(friend.id), TIMConversationType.Group, group, "欢迎欢迎");
        AppRunner.idle(300);
        // In a group chat the sender's id sits directly before the text, which texts joins with a
        // newline.
        assertTrue(screen(), screen().contains("大家好") && screen().contains(friend.id + "\n欢迎欢迎"));
        find(chat.getWindow().getDecorView(), PageTitleBar.class).getChildAt(0).performClick();   // 返回
        assertTrue(chat.isFinishing());

        ListView sessions = messagesTab(main).findViewById(R.id.session_panel);
        // The session row shows the group id followed by the last message.
        assertTrue(texts(sessions).contains(group + "\n欢迎欢迎"));
        sessions.performItemClick(null, 0, 0);
        // Reopening from the session list must carry the group flag and the group id, otherwise
        // the chat would open as a one-to-one chat.
        Intent reopened = shadowOf(app()).getNextStartedActivity();
        assertTrue(reopened.getBooleanExtra("is_group", false));
        assertEquals(group, reopened.getStringExtra("INTENT_DATA"));
    }

    @Test
    public void reconnectFromTheMessagesTab() {
        XYLoginUser me = AppRunner.signIn("13800000121");
        XiaoyouMainActivity main = start(me);
        // Drops only the IM session; the app stays signed in, so the tab shows the reload button
        // in place of its title.
        IMClient.getInstance().logout2();
        AppRunner.idle(200);
        View tab = messagesTab(main);
        TextView title = tab.findViewById(R.id.tv_title);
        View reload = tab.findViewById(R.id.im_reload);
        assertEquals(View.VISIBLE, reload.getVisibility());
        assertEquals(View.GONE, title.getVisibility());

        // a token that the IM refuses: the reload button comes back
        AppSettings.saveUserIMToken("0123");
        reload.performClick();
        // The connecting text is set as soon as the button is clicked, before any idling.
        assertEquals("正在重新连接...", title.getText().toString());
        AppRunner.idle(300);
        // After the refused token fails, the button shows again so the user can retry.
        assertEquals(View.VISIBLE, reload.getVisibility());

        // none stored: a new one from im/token signs in
        AppSettings.saveUserIMToken("");
        reload.performClick();
        // Fetching a token and signing in takes several steps, so the test waits on the title
        // returning rather than idling a fixed time.
        AppRunner.runUntil(() -> "消息".equals(title.getText().toString()), 5000);
        assertEquals(View.GONE, reload.getVisibility());
        assertEquals(String.valueOf(me.getUser().getId()), TIMManager.getInstance().getLoginUser());
    }

    @Test
    public void chatAlertsFollowPushSettings() {
        XYLoginUser me = AppRunner.signIn("13800000131");
        String uid = String.valueOf(me.getUser().getId());
        String friend = String.valueOf(other("13800000132").id);
        start(me);
        Vibrator vibrator = app().getSystemService(Vibrator.class);
        // With the Pushvibrate preference off, an incoming message must leave the vibrator at 0
        // ms.
        AppSettings.saveBooleanPreferenceByKey("Pushvibrate", false);
        TIMManager.postMessage(friend, TIMConversationType.C2C, uid, "一");
        AppRunner.idle(200);
        assertEquals("vibration off", 0, shadowOf(vibrator).getMilliseconds());

        // In the background a chat message raises a status-bar notification with id 4. Tapping it
        // opens the main screen with the same 4 in its message extra.
        AppRunner.foreground(false);
        TIMManager.postMessage(friend, TIMConversationType.C2C, uid, "二");
        AppRunner.idle(200);
        Notification n = shadowOf(notifications()).getNotification(4);
        assertEquals("聊天信息", shadowOf(n).getContentTitle());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(XiaoyouMainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(4, open.getIntExtra("message", 0));

        // cancelAll clears notification 4, so the null check below tests only the third message,
        // sent with the PushMessage preference off.
        notifications().cancelAll();
        AppSettings.saveBooleanPreferenceByKey("PushMessage", false);
        TIMManager.postMessage(friend, TIMConversationType.C2C, uid, "三");
        AppRunner.idle(200);
        assertNull(shadowOf(notifications()).getNotification(4));
    }

    @Test
    public void unreadPollingBadgeAndSortedNotifications() {
        XYLoginUser me = AppRunner.signIn("13800000141");
        Store.User friend = other("13800000142");
        // Clears the unread counts for category indexes 0 to 3 before anything is seeded.
        for (int i = 0; i < 4; i++) IMCacheFiles.INSTANCE.clearUnreadCount(i);   // the cache outlives a test's app
        synchronized (Store.I) {
            Store.Post post = Store.I.createPost(stored(me), Map.of("content", "今天的晚霞"));
            // The comment's text mentions the signed-in user, so it counts once as a comment and
            // once as a mention: 1 + 1 gives the badge of 2.
            Store.I.addComment(friend, post, null, "真好看 @校友13800000141", null);
            Store.I.topic(friend.id, "摄影社", friend.id);
            // A topic with an announcement in it feeds the assistant list and does not add to the
            // badge.
            Store.I.announce(friend, Store.I.createPost(friend, Map.of("content", "周六外拍", "topic_id", String.valueOf(friend.id))).id);
        }
        XiaoyouMainActivity main = start(me);
        TextView badge = main.findViewById(R.id.tv_message_badge);
        AppRunner.runUntil(() -> badge.getVisibility() == View.VISIBLE, 5000);
        assertEquals("a comment and a mention", "2", badge.getText().toString());
        View header = messagesTab(main).findViewById(R.id.layout_sysitem);
        assertFalse("the header shows whole under the tab's title", AppRunner.covered(header));
        assertEquals("1", ((TextView) header.findViewById(R.id.tv_at_me_count)).getText().toString());
        assertEquals("1", ((TextView) header.findViewById(R.id.tv_comment_count)).getText().toString());

        // in the background the next poll puts a comment in the status bar
        AppRunner.foreground(false);
        synchronized (Store.I) {
            Store.I.addComment(friend, Store.I.createPost(stored(me), Map.of("content", "第二帖")), null, "来了", null);
        }
        // The broadcast forces an immediate poll instead of waiting for the next one; the new
        // comment raises the badge from 2 to 3. Because the app is in the background, it also
        // posts notification 1.
        main.sendBroadcast(new Intent("refreshUnreadAction"));
        AppRunner.runUntil(() -> "3".equals(badge.getText().toString()), 5000);
        Notification n = shadowOf(notifications()).getNotification(1);
        assertEquals("你收到一条消息", shadowOf(n).getContentTitle());
        assertTrue(shadowOf(n).getContentText().toString().contains("友13800000142"));

        AppRunner.foreground(true);
        header.findViewById(R.id.layout_comment).performClick();
        AppRunner.runUntilShown(ClassifyNotificationActivity.class, 3000);
        // Opening the comment list marks the comments read. Both comments go, so the badge drops
        // from 3 to 1 and the comment count hides.
        AppRunner.runUntil(() -> screen().contains("评论了你"), 5000);
        assertTrue(screen().startsWith("评论\n"));
        assertTrue(screen().contains("来了") && screen().contains("真好看"));
        AppRunner.runUntil(() -> "1".equals(badge.getText().toString()), 5000);
        assertEquals("the mention is left", "1", badge.getText().toString());
        assertEquals(View.GONE, header.findViewById(R.id.tv_comment_count).getVisibility());

        header.findViewById(R.id.layout_at_me).performClick();
        // Opening the mention list clears the last unread item, so the badge hides.
        AppRunner.runUntil(() -> screen().startsWith("@我的") && screen().contains("提到了你"), 5000);
        assertTrue(screen(), screen().startsWith("@我的") && screen().contains("真好看"));
        AppRunner.runUntil(() -> badge.getVisibility() == View.GONE, 5000);
        assertEquals(View.GONE, badge.getVisibility());

        header.findViewById(R.id.layout_assistant).performClick();
        AppRunner.runUntil(() -> screen().startsWith("小助手") && screen().contains("周六外拍"), 5000);
        assertTrue(screen(), screen().contains("友13800000142 发布了公告"));
    }

    @Test
    public void likesReceived() {
        XYLoginUser me = AppRunner.signIn("13800000151");
        Store.User friend = other("13800000152");
        synchronized (Store.I) {
            Store.I.like(friend, Store.I.createPost(stored(me), Map.of("content", "周末去爬山")).id, true);
        }
        XiaoyouMainActivity main = start(me);
        main.findViewById(R.id.tv_tab_my).performClick();
        AppRunner.idle(300);
        main.findViewById(R.id.like_layout).performClick();
        LikeActivity likes = AppRunner.runUntilShown(LikeActivity.class, 3000);
        // The close button's parent is the title bar; it must not lie under the status bar.
        assertFalse("the title bar starts below the status bar", AppRunner.covered((View) likes.findViewById(R.id.close_iv).getParent()));
        AppRunner.runUntil(() -> screen().contains("周末去爬山"), 5000);
        assertTrue(screen(), screen().contains("友13800000152") && screen().contains("赞了你的帖子"));
    }

    @Test
    public void officialNotifications() {
        XYLoginUser me = AppRunner.signIn("13800000161");
        XiaoyouMainActivity main = start(me);
        View header = messagesTab(main).findViewById(R.id.layout_sysitem);
        header.findViewById(R.id.layout_official).performClick();
        ListOfficialActivity list = AppRunner.runUntilShown(ListOfficialActivity.class, 3000);
        View emptyView = list.findViewById(R.id.ll_no_content);
        // With no articles yet, the empty view shows and the list hides.
        AppRunner.runUntil(() -> emptyView.getVisibility() == View.VISIBLE, 5000);
        assertEquals("none yet: the empty view", View.GONE, list.findViewById(R.id.official_listview).getVisibility());
        // Leaving and reopening the screen makes it load again after the Store gains an article.
        list.onBackPressed();

        synchronized (Store.I) {
            Store.I.addOfficial("{\"articles\":[{\"text\":\"开学典礼通知\","
                    + "\"url\":\"http://www.campus-news.example/a/1\",\"time\":1700000000}]}");
        }
        header.findViewById(R.id.layout_official).performClick();
        list = AppRunner.runUntilShown(ListOfficialActivity.class, 3000);
        AppRunner.runUntil(() -> screen().contains("开学典礼通知"), 5000);
        assertEquals(View.GONE, list.findViewById(R.id.ll_no_content).getVisibility());
        ListView rows = ((PullToRefreshListView) list.findViewById(R.id.official_listview)).getRefreshableView();
        // The pull-to-refresh list adds header views, which shift adapter positions, so the first
        // article sits at position getHeaderViewsCount().
        View first = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        first.performClick();
        AppRunner.runUntilShown(NotificationDetailActivity.class, 3000);
        assertTrue(screen().contains("开学典礼通知"));
    }

    @Test
    public void pushDeviceTokenAndCustomMessage() throws Exception {
        XYLoginUser me = AppRunner.signIn("13800000171");
        start(me);
        String token = null;
        // The last matching log entry wins; the token is the text after the full-width colon, and
        // it must be 32 characters long.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("obbera")) {
            if (item.msg.startsWith("友盟推送deviceToken：")) token = item.msg.substring(item.msg.indexOf('：') + 1);
        }
        assertEquals("device token logged", 32, token.length());
        // A message whose display type is custom goes to the handler, which shows its custom text
        // as a toast.
        PushAgent.getInstance(app()).getMessageHandler().handleMessage(app(),
                new UMessage(new JSONObject("{\"display_type\":\"custom\",\"body\":{\"custom\":\"今晚八点有活动\"}}")));
        assertEquals("今晚八点有活动", ShadowToast.getTextOfLatestToast());
        // The app must still show a screen after handling the push.
        assertFalse(screen().isEmpty());
    }
}
