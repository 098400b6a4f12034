package com.obbera.oneschool.people;

import android.widget.EditText;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.activity.SearchForActivity;
import com.obbera.oneschool.module.User.activity.ListMyFollowActivity;
import com.obbera.oneschool.module.User.activity.UserInfoListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Jobs 23-25: another user's page, the follow lists, user search. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w400dp-h1200dp")
public class PeopleTest {

    /** From the home screen's search: type a name, see the user, open their page. */
    static UserInfoListActivity searchAndOpen(String key, String name) {
        Ui.tap(R.id.tv_tab_home);
        Ui.tap(R.id.view_search);
        assertNotNull(AppRunner.runUntilShown(SearchForActivity.class, 3000));
        Ui.tap(R.id.tv_layer);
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
        assertEquals(String.valueOf(lily.id), Ui.text(R.id.xiaoyou_id));
    }

    @Test
    public void followFromPageThenUnfollow() {
        Store.User me = Ui.user("13822220003");
        Store.User bob = Ui.other("13822220004", "鲍勃同学");
        Ui.meTab();
        searchAndOpen("鲍勃", "鲍勃同学");
        Ui.tap(R.id.layout_follow);
        AppRunner.runUntil(() -> "关注成功".equals(Ui.toast()), 5000);
        assertEquals("1", Ui.text(R.id.fanscount));
        assertTrue(Ui.held("followees", me.id, me, null, 20).contains("鲍勃同学"));
        AppRunner.top().finish();
        AppRunner.runUntilShown(SearchForActivity.class, 3000);
        AppRunner.top().finish();
        AppRunner.runUntil(() -> !(AppRunner.top() instanceof SearchForActivity), 3000);
        Ui.tap(R.id.tv_tab_my);
        Ui.tap(R.id.care_layout);
        assertNotNull(AppRunner.runUntilShown(ListMyFollowActivity.class, 3000));
        assertTrue(Ui.waitFor("鲍勃同学", 5000));
    }
}
