/*
 * Checks that a WeChat response handed to the wxapi entry activity always finishes it, and that
 * only an ERR_OK share result marks the signed-in user's share mission done in Store. fromWeChat
 * opens the activity the way WeChat addresses it, and shareResult builds the response that the
 * test hands to onResp.
 */
package com.obbera.oneschool;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.obbera.oneschool.base.bean.XYLoginUser;
import com.obbera.oneschool.module.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** WeChat's result reaches <package>.wxapi.WXEntryActivity; a successful share completes the share mission. */
@RunWith(AppTestRunner.class)
public class WXEntryTest {

    static WXEntryActivity fromWeChat() {
        // WeChat's SDK addresses this fixed name under the package's wxapi path, so the manifest
        // must resolve it; a set targetActivity shows that it is an alias of the module's
        // WXEntryActivity.
        Intent intent = new Intent().setComponent(new ComponentName("com.obbera.oneschool", "com.obbera.oneschool.wxapi.WXEntryActivity"));
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(WXEntryActivity.class.getName(), target.activityInfo.targetActivity);
        // The intent is pointed at the target class itself, so the opened activity can be cast to
        // WXEntryActivity.
        intent.setClassName("com.obbera.oneschool", target.activityInfo.targetActivity);
        return (WXEntryActivity) AppRunner.open(intent);
    }

    static SendMessageToWX.Resp shareResult(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        return resp;
    }

    @Test
    public void sharedResultCompletesShareMissionOnlyWhenOk() {
        XYLoginUser user = AppRunner.signIn("13700000020");
        Store.User stored = Store.I.user(user.getUser().getId());

        WXEntryActivity entry = fromWeChat();
        entry.onResp(shareResult(BaseResp.ErrCode.ERR_USER_CANCEL));   // as WeChat's SDK delivers it
        assertTrue(entry.isFinishing());
        // The cancel case idles 1000 ms before checking, which gives a wrongly sent mission report
        // time to reach Store.
        AppRunner.idle(1000);
        assertFalse(stored.did("share"));

        entry = fromWeChat();
        entry.onResp(shareResult(BaseResp.ErrCode.ERR_OK));
        assertTrue(entry.isFinishing());
        // For success the test polls Store for up to 10000 ms rather than idling for a fixed time.
        AppRunner.runUntil(() -> stored.did("share"), 10000);
        assertTrue("the share mission is done at the server", stored.did("share"));
    }
}
