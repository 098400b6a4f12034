package com.obbera.oneschool.people;

import android.view.ViewGroup;
import android.widget.EditText;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.User.activity.EditMyInfoActivity;
import com.obbera.oneschool.module.User.activity.FavouritePostActivity;
import com.obbera.oneschool.module.User.activity.UserEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 21 and 22: the "me" tab and editing one's profile. */
@RunWith(AppTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w400dp-h1200dp")
public class ProfileTest {

    @Test
    public void meTabShowsProfileTagsAndOwnPosts() {
        Store.User me = Ui.user("13811110001", "school", "第一中学", "tag_list", "[摄影, 音乐]", "signature", "你好");
        Ui.post(me, "我的第一条");
        Ui.meTab();
        assertTrue(Ui.waitFor("我的第一条", 8000));
        assertEquals("校友13811110001", Ui.text(R.id.tv_name));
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
        Ui.tap(R.id.save_tv);
        AppRunner.runUntilShown(UserEditActivity.class, 3000);
        assertEquals("新名字", Ui.text(R.id.tv_nikename));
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
            Store.I.favorite(me, p.id, true);
        }
        Ui.meTab();
        AppRunner.runUntil(() -> "1".equals(Ui.text(R.id.tv_collect_count)), 5000);
        Ui.tap(R.id.collect_layout);
        assertNotNull(AppRunner.runUntilShown(FavouritePostActivity.class, 3000));
        assertTrue(Ui.waitFor("值得收藏的帖子", 5000));
        Ui.tap(R.id.ll_share);
        Ui.tapInPopup("取消收藏");
        AppRunner.runUntil(() -> !Ui.shows("值得收藏的帖子"), 5000);
        assertEquals("取消收藏成功", Ui.toast());
        assertFalse(Ui.shows("值得收藏的帖子"));
        assertFalse(Ui.held("favorites", me, null, 20).contains("值得收藏的帖子"));
    }
}
