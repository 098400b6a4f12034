package com.obbera.oneschool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.User.activity.EditMyInfoActivity;
import com.obbera.oneschool.module.User.login.ChooseInfoActivity;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register, password login, SMS-code login, password reset, through the login screens. */
@RunWith(AppTestRunner.class)
public class AccountTest {

    /** A visitor taps search on the home screen and gets the login screen. */
    static RegisterAndLoginActivity openLogin() {
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        main.findViewById(R.id.view_search).performClick();
        RegisterAndLoginActivity login = AppRunner.runUntilShown(RegisterAndLoginActivity.class, 5000);
        assertNotNull("login screen", login);
        return login;
    }

    static Store.User register(String phone, String password) {
        synchronized (Store.I) {
            return Store.I.signup("86", phone, Store.I.sendSmsCode("86", phone), password, null);
        }
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Taps a view and returns the tip the screen shows once the app has answered. */
    static String tap(Activity a, int id) {
        a.findViewById(id).performClick();
        AppRunner.runUntil(() -> a.findViewById(R.id.login_tip).getVisibility() == View.VISIBLE, 3000);
        return ((TextView) a.findViewById(R.id.login_tip)).getText().toString();
    }

    /** The main screen shows and the app holds a session of the phone's user at the stand-in. */
    static Store.User assertSignedIn(String phone) {
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        assertNotNull("main screen after sign-in", main);
        synchronized (Store.I) {
            Store.User u = Store.I.byPhone("86", phone);
            assertEquals(u.id, AppSettings.loadLongPreferenceByKey("uid", -1));
            assertEquals(u, Store.I.auth(AppSettings.loadStringPreferenceByKey("access_token", null)));
            return u;
        }
    }

    /** Whether the stand-in takes this password for the phone (as a sign-in from another device). */
    static boolean signsIn(String phone, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-server.example/v1/auth/signin/mobile").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("area_code=86&phone=" + phone + "&password=" + password).getBytes(StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"token\"");
    }

    static String smsCode(Activity login, String phone) {
        assertEquals("验证码已发送", tapForToast(login, R.id.get_code));
        AppRunner.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        synchronized (Store.I) {
            return Store.I.smsCode("86", phone);
        }
    }

    /** The screen on top has finished: its result goes back to the screen that started it. */
    static void returnTo(Activity caller) {
        Activity done = AppRunner.top();
        AppRunner.runUntil(done::isFinishing, 3000);
        shadowOf(caller).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    static String tapForToast(Activity a, int id) {
        ShadowToast.reset();
        a.findViewById(id).performClick();
        AppRunner.idle(100);
        return ShadowToast.getTextOfLatestToast();
    }

    static void pickInEditor(int row) {
        EditMyInfoActivity edit = AppRunner.runUntilShown(EditMyInfoActivity.class, 3000);
        edit.findViewById(row).performClick();
        edit.findViewById(R.id.save_tv).performClick();
    }

    /** The views of a class (with the given text, unless null) under root, in layout order. */
    static <T extends View> List<T> find(View root, Class<T> cls, String text, List<T> into) {
        if (cls.isInstance(root) && (text == null || text.equals(((TextView) root).getText().toString()))) {
            into.add(cls.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            find(((ViewGroup) root).getChildAt(i), cls, text, into);
        }
        return into;
    }

    /** Password login, with the checks the screen makes first. */
    @Test
    public void passwordLogin() {
        register("13800000601", "pass601");
        RegisterAndLoginActivity login = openLogin();
        assertEquals("请输入手机号", tap(login, R.id.login));
        type(login, R.id.login_input_number, "1380000060");
        assertEquals("手机号格式不正确", tap(login, R.id.login));
        type(login, R.id.login_input_number, "13800000601");
        assertEquals("请输入密码", tap(login, R.id.login));
        type(login, R.id.login_iuput_password, "wrong601");
        assertEquals("密码错误", tap(login, R.id.login));
        type(login, R.id.login_iuput_password, "pass601");
        login.findViewById(R.id.login).performClick();
        assertSignedIn("13800000601");
        assertEquals("13800000601", AppSettings.loadStringPreferenceByKey("lastLoginPhone", ""));
    }

    /** Register by SMS code (also the SMS-code login of a new phone): the profile screen with avatar, sex, school, status, password. */
    @Test
    public void registerByCodeWithProfile() throws Exception {
        String phone = "13800000501";
        RegisterAndLoginActivity login = openLogin();
        login.findViewById(R.id.login_by_code).performClick();
        type(login, R.id.login_input_number, phone);
        type(login, R.id.login_iuput_password, smsCode(login, phone));
        login.findViewById(R.id.login).performClick();
        ChooseInfoActivity info = AppRunner.runUntilShown(ChooseInfoActivity.class, 3000);
        assertNotNull("profile screen for a new phone", info);

        assertEquals("请上传用户头像", tapForToast(info, R.id.login));
        info.findViewById(R.id.ll_avatar).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_select_photo).performClick();
        File picture = new File(info.getCacheDir(), "avatar.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picker = shadowOf(info).getNextStartedActivityForResult().intent;
        shadowOf(info).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        assertEquals("请选择性别", tapForToast(info, R.id.login));
        info.findViewById(R.id.ll_sex).performClick();
        pickInEditor(R.id.sex_male_rl);
        returnTo(info);
        info.findViewById(R.id.ll_sex).performClick();   // opened again and saved as it shows
        AppRunner.runUntilShown(EditMyInfoActivity.class, 3000).findViewById(R.id.save_tv).performClick();
        returnTo(info);
        assertEquals("男", ((TextView) info.findViewById(R.id.tv_sex)).getText().toString());

        assertEquals("请选择所在学校", tapForToast(info, R.id.login));
        info.findViewById(R.id.rl_school).performClick();
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, TextView.class, info.getString(R.string.comfirm), new ArrayList<>()).get(0).performClick();   // first row: all schools
        assertEquals("请选择所在学校", tapForToast(info, R.id.login));
        info.findViewById(R.id.rl_school).performClick();
        root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(root, NumberPicker.class, null, new ArrayList<>()).get(2).setValue(1);
        find(root, TextView.class, info.getString(R.string.comfirm), new ArrayList<>()).get(0).performClick();
        assertEquals("北京大学", ((TextView) info.findViewById(R.id.tv_school)).getText().toString());

        assertEquals("请选择学生状态", tapForToast(info, R.id.login));
        info.findViewById(R.id.rl_status).performClick();
        pickInEditor(R.id.atschool_rl);
        returnTo(info);
        assertEquals("请设置登录密码", tapForToast(info, R.id.login));
        type(info, R.id.pwd_et, "reg501");
        info.findViewById(R.id.login).performClick();

        Store.User u = assertSignedIn(phone);
        shadowOf(login).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        assertTrue("the login screen closes after the first profile", login.isFinishing());
        synchronized (Store.I) {
            assertEquals("male", u.prof.get("gender"));
            assertEquals("北京大学", u.prof.get("school"));
            assertEquals("北京市", u.prof.get("location"));
            assertEquals("在校", u.prof.get("schoolstatus"));
        }
        assertTrue(signsIn(phone, "reg501"));
        String avatar = u.prof.get("avatar_url");
        assertTrue(avatar, avatar.startsWith("http://cdn.example/"));
        try (InputStream in = new URL(avatar).openStream()) {
            assertEquals(picture.length(), in.readAllBytes().length);
        }
    }

    /** A registered phone signs in with the SMS code. */
    @Test
    public void codeLogin() {
        register("13800000701", "pass701");
        RegisterAndLoginActivity login = openLogin();
        login.findViewById(R.id.login_by_code).performClick();
        assertEquals("请输入手机号", tap(login, R.id.get_code));
        type(login, R.id.login_input_number, "13800000701");
        assertEquals("请输入验证码", tap(login, R.id.login));
        type(login, R.id.login_iuput_password, "123");
        assertEquals("验证码不完整", tap(login, R.id.login));
        String code = smsCode(login, "13800000701");
        type(login, R.id.login_iuput_password, code.equals("000000") ? "111111" : "000000");
        assertEquals("验证码错误", tap(login, R.id.login));
        type(login, R.id.login_iuput_password, code);
        login.findViewById(R.id.login).performClick();
        assertSignedIn("13800000701");
    }

    /** Reset the password with the SMS code, then signed in with the new one; a new phone registers instead. */
    @Test
    public void resetPassword() throws Exception {
        register("13800000801", "old801");
        RegisterAndLoginActivity login = openLogin();
        login.findViewById(R.id.login_forget_password).performClick();
        assertEquals("重置密码", ((TextView) login.findViewById(R.id.login_title)).getText().toString());
        type(login, R.id.login_input_number, "13800000802");
        type(login, R.id.login_iuput_password, smsCode(login, "13800000802"));
        type(login, R.id.login_reset_password, "new802");
        login.findViewById(R.id.login).performClick();
        ChooseInfoActivity info = AppRunner.runUntilShown(ChooseInfoActivity.class, 3000);
        assertNotNull("a phone without account goes to registration", info);
        info.findViewById(R.id.register_back).performClick();

        type(login, R.id.login_input_number, "13800000801");
        String code = smsCode(login, "13800000801");
        type(login, R.id.login_iuput_password, "");
        assertEquals("请输入验证码", tap(login, R.id.login));
        type(login, R.id.login_iuput_password, code);
        type(login, R.id.login_reset_password, "");
        assertEquals("请输入新密码", tap(login, R.id.login));
        type(login, R.id.login_iuput_password, code.equals("000000") ? "111111" : "000000");
        type(login, R.id.login_reset_password, "new801");
        assertEquals("验证码错误", tap(login, R.id.login));
        type(login, R.id.login_iuput_password, code);
        login.findViewById(R.id.login).performClick();
        assertSignedIn("13800000801");
        assertTrue(ShadowToast.showedToast("重置密码成功"));
        assertTrue(signsIn("13800000801", "new801"));
        assertFalse(signsIn("13800000801", "old801"));
    }
}
