/*
 * Tests the ways out of a session and the settings screens. signedInMain signs in and waits for
 * the main screen, and openSettings reaches settings through the "me" tab. assertSignedOut then
 * checks four things: the login screen shows, the app holds no sign-in, the stored uid is back to
 * -1, and the Store rejects the old token. Each test uses its own phone number, so no account
 * state carries over between tests.
 */
package com.obbera.oneschool;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.User.activity.ListMyFollowActivity;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;
import com.obbera.oneschool.module.User.setting.activity.AboutActivity;
import com.obbera.oneschool.module.User.setting.activity.AgreementActivity;
import com.obbera.oneschool.module.User.setting.activity.PreferenceSettingActivity;
import com.obbera.oneschool.module.User.setting.activity.PushSettingActivity;
import com.tencent.imsdk.TIMManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Sign out, forced re-login and the settings screens, from the "me" tab. */
@RunWith(AppTestRunner.class)
public class SettingsTest {

    static XiaoyouMainActivity signedInMain(String phone) {
        AppRunner.signIn(phone);
        AppRunner.launch(null);
        // The wait allows up to 10 s because launch passes through the splash first.
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        assertNotNull(main);
        return main;
    }

    static PreferenceSettingActivity openSettings(String phone) {
        XiaoyouMainActivity main = signedInMain(phone);
        main.findViewById(R.id.tv_tab_my).performClick();
        AppRunner.idle(300);
        main.findViewById(R.id.iv_settings).performClick();
        PreferenceSettingActivity settings = AppRunner.runUntilShown(PreferenceSettingActivity.class, 3000);
        assertNotNull("settings screen", settings);
        return settings;
    }

    /** The login screen shows, the app holds no sign-in and the old token is no longer taken. */
    static void assertSignedOut(String token) {
        assertNotNull("login screen", AppRunner.runUntilShown(RegisterAndLoginActivity.class, 10000));
        assertFalse(ToolUtil.isAlreadyLogin());
        // -1 is both the default passed in and the expected value, so this passes only when no uid
        // remains stored.
        assertEquals(-1, AppSettings.loadLongPreferenceByKey("uid", -1));
        try {
            // Store.auth throws a RuntimeException for a token it rejects, and any such throw
            // passes. fail throws an AssertionError, which is not caught here. With a null token,
            // a call that does not throw also passes, because the callers pass null when the token
            // was already ended.
            synchronized (Store.I) {
                Store.I.auth(token);
            }
            if (token != null) fail("the stand-in still takes the old token");
        } catch (RuntimeException expected) {
            // 20201
        }
    }

    @Test
    public void signOutFromSettings() {
        PreferenceSettingActivity settings = openSettings("13800000901");
        // The token is read before signing out, since signing out clears it.
        String token = AppSettings.loadStringPreferenceByKey("access_token", null);
        settings.findViewById(R.id.tv_signout).performClick();
        assertSignedOut(token);
        assertTrue(settings.isFinishing());
    }

    /** A request answered with 20201 (token no longer valid) takes the user to the login screen. */
    @Test
    public void reLoginWhenTokenRejected() {
        XiaoyouMainActivity main = signedInMain("13800000902");
        String token = AppSettings.loadStringPreferenceByKey("access_token", null);
        synchronized (Store.I) {
            // Ends the session on the Store's side, so the next request the app makes is answered
            // with 20201; the tab click below makes that request.
            Store.I.signout(token);
        }
        main.findViewById(R.id.tv_tab_my).performClick();
        assertSignedOut(null);
        assertTrue(main.isFinishing());
    }

    /** The IM account signed in on another device: the user is told and taken to the login screen. */
    @Test
    public void reLoginWhenImForcedOffline() {
        XiaoyouMainActivity main = signedInMain("13800000903");
        String uid = String.valueOf(AppSettings.loadLongPreferenceByKey("uid", -1));
        main.findViewById(R.id.tv_tab_message).performClick();   // the messages tab signs in to IM
        AppRunner.idle(300);
        // The IM sign-in may have failed on the first try, so reload is clicked to retry before
        // the test waits.
        if (main.findViewById(R.id.im_reload).getVisibility() == View.VISIBLE) {
            main.findViewById(R.id.im_reload).performClick();
        }
        AppRunner.runUntil(() -> uid.equals(TIMManager.getInstance().getLoginUser()), 5000);
        // Signals the IM account as logged in elsewhere, which must trigger the toast and the
        // login screen.
        TIMManager.loginElsewhere(uid);
        assertSignedOut(null);
        assertEquals("您的账号已在别处登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pushSettingsAboutAgreementBlacklist() {
        PreferenceSettingActivity settings = openSettings("13800000904");
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1);
        settings.findViewById(R.id.rl_push_setting).performClick();
        PushSettingActivity push = AppRunner.runUntilShown(PushSettingActivity.class, 3000);
        CheckBox ring = push.findViewById(R.id.cb_push_ring);
        assertTrue(ring.isChecked());
        // The ring setting starts checked, and unchecking it saves at once. The test waits for the
        // toast, then checks the local preference and the Store's push map, where the untouched
        // keys keep the value all.
        ring.performClick();
        AppRunner.runUntil(() -> "推送设置保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(AppSettings.loadBooleanPreferenceByKey("Pushring", true));
        synchronized (Store.I) {
            Store.User u = Store.I.user(uid);
            assertEquals("no", u.push.get("ring"));
            assertEquals("all", u.push.get("message"));
            assertEquals("all", u.push.get("followee_post"));
        }
        // The screen is reopened to check that it shows the saved state, not its defaults.
        push.finish();
        settings.findViewById(R.id.rl_push_setting).performClick();
        push = AppRunner.runUntilShown(PushSettingActivity.class, 3000);
        assertFalse(((CheckBox) push.findViewById(R.id.cb_push_ring)).isChecked());
        assertTrue(((CheckBox) push.findViewById(R.id.cb_push_vibrate)).isChecked());

        settings.findViewById(R.id.rl_about).performClick();
        AboutActivity about = AppRunner.runUntilShown(AboutActivity.class, 3000);
        assertTrue(((TextView) about.findViewById(R.id.tv_version)).getText().toString().endsWith("1.0.0"));
        settings.findViewById(R.id.rl_agreement).performClick();
        assertNotNull(AppRunner.runUntilShown(AgreementActivity.class, 3000));
        settings.findViewById(R.id.rl_blacklist).performClick();
        ListMyFollowActivity list = AppRunner.runUntilShown(ListMyFollowActivity.class, 3000);
        // The blacklist reuses the follow list screen, with type 3 and the signed-in user's id.
        assertEquals(3, list.getIntent().getIntExtra("type", 0));
        assertEquals(uid, list.getIntent().getLongExtra("userId", 0));
    }
}
