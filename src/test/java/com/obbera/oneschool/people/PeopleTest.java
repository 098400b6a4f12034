package com.obbera.oneschool.people;

import android.content.Intent;
import android.widget.EditText;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.IM.activity.ChatActivity;
import com.obbera.oneschool.module.IM.notification2.IMClient;
import com.obbera.oneschool.module.News.activity.SearchForActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.User.activity.ListMyFollowActivity;
import com.obbera.oneschool.module.User.activity.UserInfoListActivity;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;
import com.obbera.oneschool.module.User.setting.activity.PreferenceSettingActivity;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import apistub.ApiServer;
import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Another user's page, the follow lists, user search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PeopleTest {

    /** From the home screen's search: type part of a name, see the user, open their page. */
    static UserInfoListActivity searchAndOpen(String key, String name) {
        Ui.tap(R.id.tv_tab_home);
        Ui.tap(R.id.view_search);
        assertNotNull(AppRunner.runUntilShown(SearchForActivity.class, 3000));
        Ui.tap(R.id.tv_layer);
        // After tv_layer is tapped the test waits for the search screen again before typing the
        // key; this wait's result is not checked.
        AppRunner.runUntilShown(SearchForActivity.class, 3000);
        ((EditText) Ui.view(R.id.et_search_key)).setText(key);
        assertTrue("found " + name, Ui.waitFor(name, 5000));
        Ui.tap(R.id.riv_user_avatar);
        UserInfoListActivity page = AppRunner.runUntilShown(UserInfoListActivity.class, 3000);
        assertNotNull(page);
        assertTrue(Ui.waitFor(name, 5000));
        return page;
    }

    @Test
    public void searchFindsUserByName() {
        Ui.user("13822220001");
        Store.User lily = Ui.other("13822220002", "莉莉安");
        Ui.meTab();
        searchAndOpen("莉莉", "莉莉安");
        // The page shows the user's numeric id, matched here as text.
        assertEquals(String.valueOf(lily.id), Ui.text(R.id.xiaoyou_id));
        assertFalse("no edit bar on another user's page", Ui.shows("编辑资料"));
    }

    @Test
    public void followFromPageShowsInFolloweesThenUnfollow() {
        Store.User me = Ui.user("13822220003");
        Ui.other("13822220004", "鲍勃同学");
        Ui.meTab();
        searchAndOpen("鲍勃", "鲍勃同学");
        Ui.tap(R.id.layout_follow);
        AppRunner.runUntil(() -> "关注成功".equals(Ui.toast()), 5000);
        assertEquals("1", Ui.text(R.id.fanscount));
        assertTrue(Ui.held("followees", me.id, me, null, 20).contains("鲍勃同学"));

        // Two backs leave the profile and the search screen, returning to the main screen's tabs.
        Ui.back();
        Ui.back();
        Ui.tap(R.id.tv_tab_my);
        Ui.tap(R.id.care_layout);
        assertNotNull(AppRunner.runUntilShown(ListMyFollowActivity.class, 3000));
        assertEquals("我的关注", Ui.text(R.id.title));
        assertFalse("the title starts below the status bar", AppRunner.covered((android.view.View) Ui.view(R.id.title).getParent()));
        assertTrue(Ui.waitFor("鲍勃同学", 5000));

        Ui.tap("鲍勃同学");
        assertNotNull(AppRunner.runUntilShown(UserInfoListActivity.class, 3000));
        AppRunner.runUntil(() -> Ui.view(R.id.layout_isfollowed).isShown(), 5000);
        Ui.tap(R.id.layout_isfollowed);
        AppRunner.runUntil(() -> "取关成功".equals(Ui.toast()), 5000);
        assertEquals("0", Ui.text(R.id.fanscount));
        assertFalse(Ui.held("followees", me.id, me, null, 20).contains("鲍勃同学"));
        Ui.back();
        // The row disappears only once the follow list reloads after returning, so it is polled
        // before the final check.
        AppRunner.runUntil(() -> !Ui.shows("鲍勃同学"), 5000);
        assertFalse("the list reloaded on refresh_follow", Ui.shows("鲍勃同学"));
    }

    @Test
    public void blockFromPageShowsInBlacklist() {
        Store.User me = Ui.user("13822220005");
        Ui.other("13822220006", "卡尔同学");
        Ui.meTab();
        searchAndOpen("卡尔", "卡尔同学");
        Ui.tap(R.id.more_setting);   // the share popup: share targets, report, block
        // Confirms the share popup is the one open by finding a share target's label in it before
        // tapping 拉黑.
        assertNotNull(Ui.find(Ui.popup(), AppRunner.top().getString(R.string.share_to_qq)));
        Ui.tapInPopup("拉黑");
        AppRunner.runUntil(() -> Ui.held("blacklist", me, null, 20).contains("卡尔同学"), 5000);
        assertTrue(Ui.held("blacklist", me, null, 20).contains("卡尔同学"));

        Ui.back();
        Ui.back();
        Ui.tap(R.id.tv_tab_my);
        Ui.tap(R.id.iv_settings);
        assertNotNull(AppRunner.runUntilShown(PreferenceSettingActivity.class, 3000));
        Ui.tap(R.id.rl_blacklist);
        assertNotNull(AppRunner.runUntilShown(ListMyFollowActivity.class, 3000));
        assertEquals("我的黑名单", Ui.text(R.id.title));
        assertTrue(Ui.waitFor("卡尔同学", 5000));
    }

    /** Chat before IM is signed in waits for the sign-in, then opens the chat with that user. */
    @Test
    public void chatButtonOpensChatOnceImSignsIn() {
        Ui.user("13822220007");
        Store.User dave = Ui.other("13822220008", "戴夫同学");
        Ui.meTab();
        searchAndOpen("戴夫", "戴夫同学");
        // The app signs IM in when it starts, so it is signed out here to test the chat tap while
        // IM has no login user.
        IMClient.getInstance().logout2();   // the start signed IM in already
        assertEquals("", TIMManager.getInstance().getLoginUser());
        Ui.tap(R.id.chat);
        // After a short idle the profile is still on top, showing the tap did not open the chat
        // while IM was signed out.
        AppRunner.idle(300);
        assertTrue(AppRunner.top() instanceof UserInfoListActivity);
        IMClient.IMConnectionListener none = new IMClient.IMConnectionListener() {
            @Override
            public void onLoginSuccess(String token) {
            }

            @Override
            public void onLoginFailed(String module, int errCode, String errMsg) {
            }
        };
        // Signing IM in with a listener that does nothing lets the pending chat open; its intent
        // carries the user id and nickname.
        IMClient.getInstance().autoLogin(none);
        ChatActivity chat = AppRunner.runUntilShown(ChatActivity.class, 5000);
        assertNotNull(chat);
        assertEquals(String.valueOf(dave.id), chat.getIntent().getStringExtra("INTENT_DATA"));
        assertEquals("戴夫同学", chat.getIntent().getStringExtra("im_nickname"));
        Ui.back();
        Ui.tap(R.id.chat);   // signed in now: straight to the chat
        assertNotNull(AppRunner.runUntilShown(ChatActivity.class, 3000));

        Ui.back();
        Ui.back();   // off the profile: a later IM sign-in opens no chat
        IMClient.getInstance().logout2();
        IMClient.getInstance().autoLogin(none);
        // runUntilShown gives null when the activity does not appear within the wait, which the
        // assertion relies on.
        assertNull(AppRunner.runUntilShown(ChatActivity.class, 2000));
    }

    /** The followers list offers a follow button on each row; following from it is kept at the stand-in. */
    @Test
    public void followBackFromFollowersList() {
        Store.User me = Ui.user("13822220009");
        Store.User eve = Ui.other("13822220010", "伊芙同学");
        synchronized (Store.I) {
            // eve follows me, so my follower count becomes 1 and eve is listed among my followers.
            Store.I.follow(eve, me.id);
        }
        Ui.meTab();
        AppRunner.runUntil(() -> "1".equals(Ui.text(R.id.fanscount)), 5000);
        Ui.tap(R.id.fans_layout);
        assertNotNull(AppRunner.runUntilShown(ListMyFollowActivity.class, 3000));
        assertEquals("TA的粉丝", Ui.text(R.id.title));
        assertTrue(Ui.waitFor("伊芙同学", 5000));
        Ui.tap(R.id.follow_tv);
        AppRunner.runUntil(() -> "关注成功".equals(Ui.toast()), 5000);
        assertTrue(Ui.held("followees", me.id, me, null, 20).contains("伊芙同学"));
        // A successful follow replaces the row's follow button with the followed marker.
        AppRunner.runUntil(() -> Ui.view(R.id.isfollow_tv).isShown(), 3000);
        assertFalse(Ui.view(R.id.follow_tv).isShown());
    }

    /** Following someone who blocked you shows the stand-in's refusal; nothing changes. */
    @Test
    public void followRefusedWhenBlocked() {
        Store.User me = Ui.user("13822220011");
        Store.User fay = Ui.other("13822220012", "菲伊同学");
        synchronized (Store.I) {
            Store.I.block(fay, me.id);
        }
        Ui.meTab();
        searchAndOpen("菲伊", "菲伊同学");
        Ui.tap(R.id.layout_follow);
        AppRunner.runUntil(() -> "你已被对方拉黑".equals(Ui.toast()), 5000);
        assertEquals("你已被对方拉黑", Ui.toast());
        assertTrue(Ui.view(R.id.layout_follow).isShown());
        assertFalse(Ui.held("followees", me.id, me, null, 20).contains("菲伊同学"));
    }

    /** A visitor on a user's page is sent to log in by follow and by chat. */
    @Test
    public void visitorIsAskedToLogIn() {
        // No account is signed in here through Ui.user, so the stub server is started directly
        // before the page is launched with the user's id.
        ApiServer.start();
        Store.User gus = Ui.other("13822220013", "格斯同学");
        Intent page = new Intent(RuntimeEnvironment.getApplication(), UserInfoListActivity.class).putExtra("uid", gus.id);
        AppRunner.launch(page);
        assertTrue(Ui.waitFor("格斯同学", 5000));
        Ui.tap(R.id.layout_follow);
        assertNotNull(AppRunner.runUntilShown(RegisterAndLoginActivity.class, 3000));
        Ui.back();
        Ui.tap(R.id.chat);
        assertNotNull(AppRunner.runUntilShown(RegisterAndLoginActivity.class, 3000));
        assertTrue(Ui.held("followers", gus.id, null, null, 20).contains("\"users\":[]"));
    }
}
