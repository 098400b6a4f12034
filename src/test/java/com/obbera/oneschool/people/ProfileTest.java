/*
 * Robolectric tests for the me tab and the profile editor. Each test seeds a user with profile
 * fields, opens the me tab, and goes through the editor and its picker screens. Each picker hands
 * its value back to the editor. Only the editor's own save sends the profile to the Store, and the
 * tests check the result with me.nick() or Ui.held("user", ...). The avatar test plays the part of
 * both the camera and the cropper through Robolectric shadows, using the two helpers at the end:
 * started, which finds a request the activity sent, and picture, which writes the image file.
 */
package com.obbera.oneschool.people;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.User.activity.EditMyInfoActivity;
import com.obbera.oneschool.module.User.activity.FavouritePostActivity;
import com.obbera.oneschool.module.User.activity.SelectBirthdayActivity;
import com.obbera.oneschool.module.User.activity.SelectLocationActivity;
import com.obbera.oneschool.module.User.activity.TagActivity;
import com.obbera.oneschool.module.User.activity.UserEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The "me" tab and editing one's profile. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1200dp")
public class ProfileTest {

    @Test
    public void meTabShowsProfileTagsAndOwnPosts() {
        // Profile fields are passed as key and value pairs. The tag_list string holds two tags,
        // and the labels view must show one child per tag.
        Store.User me = Ui.user("13811110001", "school", "第一中学", "tag_list", "[摄影, 音乐]", "signature", "你好");
        Ui.post(me, "我的第一条");
        Ui.meTab();
        assertTrue(Ui.waitFor("我的第一条", 8000));
        // A user with no nickname set is shown as the prefix followed by the phone.
        assertEquals("校友13811110001", Ui.text(R.id.tv_name));
        // The view id is spelled this way in the app's resources.
        assertEquals("第一中学", Ui.text(R.id.shcool));
        assertEquals(2, ((ViewGroup) Ui.view(R.id.labels)).getChildCount());
        assertTrue(Ui.shows("摄影"));
    }

    @Test
    public void editNicknameShowsOnProfileAndAtStandIn() {
        Store.User me = Ui.user("13811110002", "school", "第一中学");
        XiaoyouMainActivity main = Ui.meTab();
        assertTrue(Ui.waitFor("校友13811110002", 8000));
        Ui.tap(R.id.userInfo_layout);
        assertNotNull(AppRunner.runUntilShown(UserEditActivity.class, 3000));
        Ui.tap(R.id.ll_nickname);
        EditMyInfoActivity edit = AppRunner.runUntilShown(EditMyInfoActivity.class, 3000);
        ((EditText) edit.findViewById(R.id.et_content)).setText("新名字");
        // This save returns to the editor and only shows the new name; nothing is sent yet.
        Ui.tap(R.id.save_tv);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        assertEquals("新名字", Ui.text(R.id.tv_nikename));
        // The editor's own save sends the change and returns to the main screen; me.nick() then
        // reads the Store's copy.
        Ui.tap(R.id.save_tv);
        assertNotNull(AppRunner.runUntilShown(XiaoyouMainActivity.class, 5000));
        assertEquals("新名字", me.nick());
        assertTrue(Ui.waitFor("新名字", 5000));
    }

    @Test
    public void favouritesListThenUnfavourite() {
        Store.User me = Ui.user("13811110003");
        Store.Post p = Ui.post(Ui.other("13811110004", "收藏的作者"), "值得收藏的帖子");
        synchronized (Store.I) {
            // The favorite is set directly in the Store under its lock, so the count reads 1 when
            // the tab loads.
            Store.I.favorite(me, p.id, true);
        }
        Ui.meTab();
        AppRunner.runUntil(() -> "1".equals(Ui.text(R.id.tv_collect_count)), 5000);
        Ui.tap(R.id.collect_layout);
        assertNotNull(AppRunner.runUntilShown(FavouritePostActivity.class, 3000));
        assertFalse("the title bar starts below the status bar", AppRunner.covered((android.view.View) Ui.view(R.id.back).getParent()));
        assertTrue(Ui.waitFor("值得收藏的帖子", 5000));
        // The share control opens the popup that holds the unfavourite entry.
        Ui.tap(R.id.ll_share);
        Ui.tapInPopup("取消收藏");
        AppRunner.runUntil(() -> !Ui.shows("值得收藏的帖子"), 5000);
        assertEquals("取消收藏成功", Ui.toast());
        assertFalse(Ui.shows("值得收藏的帖子"));
        // The Store's favorites no longer include the post.
        assertFalse(Ui.held("favorites", me, null, 20).contains("值得收藏的帖子"));
    }

    /** The pickers hand their values back to the editor, and saving sends them all to the stand-in. */
    @Test
    public void editorPickersSaveToStandIn() {
        // The stored gender "male" is shown as "男".
        Store.User me = Ui.user("13811110005", "school", "第一中学", "gender", "male", "schoolstatus", "在校");
        Ui.meTab();
        assertTrue(Ui.waitFor("校友13811110005", 8000));
        Ui.tap(R.id.space_layout);
        assertNotNull(AppRunner.runUntilShown(UserEditActivity.class, 3000));
        assertEquals("男", Ui.text(R.id.tv_sex));

        Ui.tap(R.id.ll_sex);   // saved untouched: stays 男
        AppRunner.runUntilShown(EditMyInfoActivity.class, 3000);
        Ui.tap(R.id.save_tv);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        assertEquals("男", Ui.text(R.id.tv_sex));

        Ui.tap(R.id.rl_status);
        AppRunner.runUntilShown(EditMyInfoActivity.class, 3000);
        // This picks the graduated status, which the editor then shows as "已毕业".
        Ui.tap(R.id.graduated_rl);
        Ui.tap(R.id.save_tv);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        assertEquals("已毕业", Ui.text(R.id.tv_status));

        Ui.tap(R.id.ll_age);
        AppRunner.runUntilShown(SelectBirthdayActivity.class, 3000);
        ((DatePicker) Ui.view(R.id.dp_birthday)).updateDate(2000, 0, 1);
        Ui.tap(R.id.save_tv);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        // With the birthday on 1 January, the full years between that date and today always equal
        // the current year minus 2000.
        int age = java.time.Period.between(java.time.LocalDate.of(2000, 1, 1), java.time.LocalDate.now()).getYears();
        assertEquals(String.valueOf(age), Ui.text(R.id.tv_age));

        Ui.tap(R.id.ll_hometown);
        AppRunner.runUntilShown(SelectLocationActivity.class, 3000);
        assertTrue(Ui.waitFor("石家庄市", 3000));
        // Tapping a city returns the province and city joined by one space.
        Ui.tap("石家庄市");
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        assertEquals("河北省 石家庄市", Ui.text(R.id.tv_hometown));

        Ui.tap(R.id.ll_interest_tag);
        AppRunner.runUntilShown(TagActivity.class, 3000);
        Ui.tap("电影");
        // Two tags are toggled on; the Store's tag_list must hold exactly these two.
        Ui.tap("摄影");
        Ui.tap(R.id.save_tv);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);

        Ui.tap(R.id.save_tv);
        assertNotNull(AppRunner.runUntilShown(XiaoyouMainActivity.class, 5000));
        String held = Ui.held("user", me, me);
        // Every picked value must reach the Store in one save, and the untouched gender must stay
        // "male". The age is a bare number and tag_list is a JSON array.
        assertTrue(held, held.contains("\"gender\":\"male\"") && held.contains("\"schoolstatus\":\"已毕业\"")
                && held.contains("\"birthday\":\"2000-1-1\"") && held.contains("\"age\":" + age)
                && held.contains("\"hometown\":\"河北省 石家庄市\"") && held.contains("\"tag_list\":[\"电影\",\"摄影\"]"));
        assertTrue(Ui.waitFor("河北省 石家庄市", 5000));
        assertTrue(Ui.shows("电影"));
    }

    /** A photo taken with the camera is cropped, shows in the editor (graphics as the start command has them), is uploaded to the stand-in and becomes the avatar. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void avatarTakenCroppedAndUploaded() throws Exception {   // a cropper app is installed (as a phone has one)
        // The graphics mode above makes Bitmap pixels real, so the pixel check below can tell the
        // camera picture from the cropped one.
        Store.User me = Ui.user("13811110006", "school", "第一中学");
        Ui.meTab();
        assertTrue(Ui.waitFor("校友13811110006", 8000));
        Ui.tap(R.id.userInfo_layout);
        UserEditActivity edit = AppRunner.runUntilShown(UserEditActivity.class, 3000);
        // The camera permission is granted up front, so tapping the photo option leads straight to
        // the camera request.
        org.robolectric.Shadows.shadowOf(edit.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        android.content.ComponentName cropper = new android.content.ComponentName("com.example.gallery", "com.example.gallery.Crop");
        android.content.IntentFilter filter = new android.content.IntentFilter("com.android.camera.action.CROP");
        filter.addDataType("image/*");
        org.robolectric.Shadows.shadowOf(edit.getPackageManager()).addActivityIfNotPresent(cropper);
        org.robolectric.Shadows.shadowOf(edit.getPackageManager()).addIntentFilterForActivity(cropper, filter);

        Ui.tap(R.id.ll_avatar);
        Ui.tapInPopup("拍照");
        ShadowActivity.IntentForResult camera = started(edit, MediaStore.ACTION_IMAGE_CAPTURE);
        // A red 8×8 PNG is written at the camera's EXTRA_OUTPUT path, which is where a camera
        // would save the photo.
        picture(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), Color.RED);
        // The result comes back with no data, because the picture is read from the output file.
        org.robolectric.Shadows.shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        AppRunner.idle(100);
        ShadowActivity.IntentForResult cropping = started(edit, "com.android.camera.action.CROP");
        // The cropped picture is blue, so the avatar can only turn blue if the crop output is the
        // one used.
        picture(((Uri) cropping.intent.getParcelableExtra("output")).getPath(), Color.BLUE);
        org.robolectric.Shadows.shadowOf(edit).receiveResult(cropping.intent, Activity.RESULT_OK, new Intent());
        ImageView avatar = edit.findViewById(R.id.riv_avatar);
        // Pixel (0,0) is red for the camera picture and blue for the cropped one.
        java.util.function.BooleanSupplier blue = () -> avatar.getDrawable() instanceof BitmapDrawable
                && Color.BLUE == ((BitmapDrawable) avatar.getDrawable()).getBitmap().getPixel(0, 0);
        AppRunner.runUntil(blue, 5000);
        assertTrue("the cropped picture shows in the editor", blue.getAsBoolean());

        Ui.tap(R.id.save_tv);
        assertNotNull(AppRunner.runUntilShown(XiaoyouMainActivity.class, 8000));
        String held = Ui.held("user", me, me);
        // The saved avatar_url must point under the upload host that the Store hands out.
        assertTrue(held, held.contains("\"avatar_url\":\"http://cdn.example/"));
    }

    /** The nickname editor's checks, a nickname taken at the stand-in, and leaving with unsaved edits. */
    @Test
    public void nicknameChecksAndUnsavedEdits() {
        Store.User me = Ui.user("13811110007", "school", "第一中学");
        Ui.other("13811110008", "已被占用");
        Ui.meTab();
        assertTrue(Ui.waitFor("校友13811110007", 8000));
        Ui.tap(R.id.userInfo_layout);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        Ui.tap(R.id.ll_nickname);
        AppRunner.runUntilShown(EditMyInfoActivity.class, 3000);
        EditText field = Ui.view(R.id.et_content);
        // Each bad nickname is tried in turn: an empty name gives a toast, while "a@b" and the
        // one-character "a" each give a dialog that is dismissed before the next try.
        field.setText("");
        Ui.tap(R.id.save_tv);
        assertEquals("请输入昵称", Ui.toast());
        field.setText("a@b");
        Ui.tap(R.id.save_tv);
        assertTrue(Ui.dialogShows("昵称中不能带有敏感词"));
        ShadowDialog.getLatestDialog().dismiss();
        field.setText("a");
        Ui.tap(R.id.save_tv);
        assertTrue(Ui.dialogShows("昵称必须在2到15个字符之间"));
        ShadowDialog.getLatestDialog().dismiss();
        // This name passes the editor's local checks, so it is only refused at the editor's save,
        // by the Store.
        field.setText("已被占用");
        Ui.tap(R.id.save_tv);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        Ui.tap(R.id.save_tv);
        AppRunner.runUntil(() -> "您的昵称已被注册".equals(Ui.toast()), 5000);
        assertEquals("您的昵称已被注册", Ui.toast());

        // Leaving with unsaved edits asks whether to save; answering "取消" leaves without sending
        // anything.
        Ui.tap(R.id.editting_back);
        assertTrue(Ui.dialogShows("是否保存所填写的资料"));
        Ui.tapInDialog("取消");
        AppRunner.runUntilShown(XiaoyouMainActivity.class, 3000);
        // The Store still holds the default nickname.
        assertEquals("校友13811110007", me.nick());
    }

    /** The tag picker's 1 to 6 rule, a birthday in the future, and saving without a school. */
    @Test
    public void pickerChecksAndSchoolRequired() {
        Ui.user("13811110009");
        Ui.meTab();
        assertTrue(Ui.waitFor("校友13811110009", 8000));
        Ui.tap(R.id.userInfo_layout);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        Ui.tap(R.id.ll_interest_tag);
        AppRunner.runUntilShown(TagActivity.class, 3000);
        // Saving with no tag picked is refused.
        Ui.tap(R.id.save_tv);
        assertEquals("请选择标签", Ui.toast());
        // Seven tags are picked, one more than the six allowed.
        for (String t : new String[]{"电影", "游戏", "音乐", "运动", "哲学", "动漫", "宠物"}) Ui.tap(t);
        Ui.tap(R.id.save_tv);
        assertEquals("最多只能选择6个兴趣标签", Ui.toast());
        Ui.back();

        Ui.tap(R.id.ll_age);
        AppRunner.runUntilShown(SelectBirthdayActivity.class, 3000);
        java.time.LocalDate tomorrow = java.time.LocalDate.now().plusDays(1);
        ((DatePicker) Ui.view(R.id.dp_birthday)).updateDate(tomorrow.getYear(), tomorrow.getMonthValue() - 1, tomorrow.getDayOfMonth());
        Ui.tap(R.id.save_tv);
        assertEquals("请输入正确的日期", Ui.toast());
        Ui.back();

        // The seeded user has no school, so the editor refuses to save and stays on top.
        Ui.tap(R.id.save_tv);
        assertEquals("请选择学校", Ui.toast());
        assertTrue(AppRunner.top() instanceof UserEditActivity);
    }

    /** The latest request the activity sent out for a result with this action (a camera, a cropper). */
    static ShadowActivity.IntentForResult started(Activity a, String action) {
        // Requests are taken from the shadow's queue, and the ones that do not match are dropped.
        // Calls must therefore come in the order the requests were sent, camera before crop.
        for (ShadowActivity.IntentForResult r; (r = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult()) != null; )
            if (action.equals(r.intent.getAction())) return r;
        // The queue ran out with no request for this action.
        throw new AssertionError("not started: " + action);
    }

    static void picture(String path, int color) throws Exception {
        // The bitmap is a single colour, so any pixel shows which picture is displayed.
        Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        // The parent folders are created because the output path's directory may not exist yet.
        new java.io.File(path).getParentFile().mkdirs();
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
