/*
 * Shares a post or the own profile through the menu popup, and checks that Store marks the share
 * mission only after a share the app reports as successful. The signed-in user makes the posts
 * before start, and openPostPopup opens a post's menu from the followed feed.
 */
package com.obbera.oneschool.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import apistub.Store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Sharing a post or a profile; a share that succeeds reports the share mission to the stand-in. */
@RunWith(AppTestRunner.class)
public class ShareTest {

    private static void openPostPopup(XiaoyouMainActivity main, String text) {
        assertTrue(Ui.waitFor(() -> Ui.row(Ui.followedPage(main), text) != null));
        Ui.tap(Ui.row(Ui.followedPage(main), text).findViewById(R.id.view_opt));
    }

    @Test
    public void postSharedToQQReportsTheShareMission() {
        Store.User me = Ui.me("13816000001");
        Ui.post(me, "分享到QQ的帖子");
        XiaoyouMainActivity main = Ui.start();
        openPostPopup(main, "分享到QQ的帖子");
        Ui.tap(Ui.text("QQ好友"));
        // The toast and the mission are polled together, so the wait ends only once both the app
        // and Store have seen the share.
        assertTrue(Ui.waitFor(() -> Ui.toasted("分享成功") && me.did("share")));
    }

    @Test
    public void weChatMissingIsToldAndNoMissionReported() {
        Store.User me = Ui.me("13816000002");
        Ui.post(me, "想发微信的帖子");
        XiaoyouMainActivity main = Ui.start();
        openPostPopup(main, "想发微信的帖子");
        Ui.tap(Ui.text("微信好友"));
        // The toast is checked right after the tap, since tap already idles 300 ms.
        assertTrue(Ui.toasted("未安装微信"));
        AppRunner.idle(500);
        openPostPopup(main, "想发微信的帖子");
        Ui.tap(Ui.text("朋友圈"));
        // The 朋友圈 target takes the same path; a 1000 ms idle gives any wrong success report time
        // to arrive before the test checks that none did.
        AppRunner.idle(1000);
        assertFalse(Ui.toasted("分享成功"));
        assertFalse(me.did("share"));
    }

    @Test
    public void ownProfileSharedToWeiboWithTheEditedText() {
        Store.User me = Ui.me("13816000003");
        XiaoyouMainActivity main = Ui.start();
        main.findViewById(R.id.tv_tab_my).performClick();
        AppRunner.idle(1500);
        Ui.tap(main.findViewById(R.id.iv_share));
        Ui.tap(Ui.text("新浪微博"));
        // The 新浪微博 target shows an edit dialog, taken here as the newest AlertDialog recorded by
        // Robolectric's shadow.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = (EditText) Ui.find(edit.getWindow().getDecorView(), v -> v instanceof EditText);
        assertTrue(text.getText().toString().contains("http://www.app.example/posts/homeshare/" + me.id));
        text.setText("来看看我的主页");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Ui.waitFor(() -> Ui.toasted("分享成功") && me.did("share")));
    }
}
