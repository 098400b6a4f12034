/*
 * Checks clickable spans in feed post text and the column list that a view_column scheme URL
 * opens. Posts and column membership are set up in Store before the app starts; cardText finds a
 * post's text in the main content view, and tapSpan calls the single span of a given type
 * directly, as a tap on it would. An @-name opens that user's page, an unknown name gets a toast,
 * a link opens the web view, and a visitor is sent to log in.
 */
package com.obbera.oneschool.actions;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.ListView;
import android.widget.TextView;

import com.obbera.oneschool.AppRunner;
import com.obbera.oneschool.AppTestRunner;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ColumnActivity;
import com.obbera.oneschool.base.utils.HasUrlClickspan;
import com.obbera.oneschool.base.view.AtPeopleNameClickSpan;
import com.obbera.oneschool.base.webview.SimpleWebviewActivity;
import com.obbera.oneschool.module.News.activity.NewsDetailActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;
import com.obbera.oneschool.module.User.activity.UserInfoListActivity;
import com.obbera.oneschool.module.User.login.RegisterAndLoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import apistub.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The column list opened by the view_column action, and @-names and links in post text. */
@RunWith(AppTestRunner.class)
public class SpanAndColumnTest {

    /** Taps the span of the given type in the text of a feed card. */
    private static void tapSpan(TextView text, Class<? extends ClickableSpan> type) {
        // Asking for spans over the whole text finds the span wherever it sits in the post.
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), type);
        // Exactly one span of the type is required, so there is no doubt about which one is
        // tapped.
        assertEquals(1, spans.length);
        spans[0].onClick(text);
    }

    private static TextView cardText(XiaoyouMainActivity main, String text) {
        assertTrue(Ui.waitFor(() -> Ui.row(main.findViewById(R.id.fl_main_content), text) != null));
        return Ui.row(main.findViewById(R.id.fl_main_content), text).findViewById(R.id.tv_content);
    }

    @Test
    public void columnListShowsTheColumnsPosts() {
        Store.User me = Ui.me("13818000001");
        Store.Post in1 = Ui.post(me, "专栏第一篇"), in2 = Ui.post(me, "专栏第二篇");
        Ui.post(me, "不在专栏里");
        // Two of the three posts go into column 18001, each with its own reason text; the third
        // must not be listed.
        Store.I.addToColumn(18001, in1.id, "开学第一课");
        Store.I.addToColumn(18001, in2.id, "社团招新");
        XiaoyouMainActivity main = Ui.start();
        // The column name is URL-encoded as UTF-8 because it travels as a query parameter.
        main.runXiaoyouSchemeUrl("erciyuan://?action=view_column&column_id=18001&name="
                + URLEncoder.encode("校园精选", StandardCharsets.UTF_8));
        ColumnActivity column = AppRunner.runUntilShown(ColumnActivity.class, 10000);
        assertNotNull(column);
        assertNotNull("titled with the column's name", Ui.text("校园精选"));
        ListView list = column.findViewById(R.id.column_news_listview).findViewById(android.R.id.list);
        // The adapter count includes header and footer views, so they are subtracted to count only
        // the column's posts.
        assertTrue(Ui.waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2));

        // in2 was added to the column last, so its reason 社团招新 is the first row after the headers,
        // and in1 is the row after it.
        assertEquals("each row shows the reason it is listed with, newest first", "社团招新",
                ((TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.tv_content)).getText().toString());
        // Tapping the second post row opens in1's detail, which is found by its content text
        // anywhere in the detail window.
        Ui.tap(list.getChildAt(list.getHeaderViewsCount() + 1));
        NewsDetailActivity detail = AppRunner.runUntilShown(NewsDetailActivity.class, 10000);
        assertTrue(Ui.waitFor(() -> Ui.find(detail.getWindow().getDecorView(), v -> v instanceof TextView
                && ((TextView) v).getText().toString().equals("专栏第一篇")) != null));
    }

    @Test
    public void atNameOpensThatUsersPageAndLinkOpensTheWebView() {
        Store.User me = Ui.me("13819000001"), named = Ui.user("13819000002");
        // The @-name matches the nickname that Ui.user gives the named user, and the same post
        // holds a link for the second span.
        Ui.post(me, "你好 @校友13819000002 看 http://www.app.example/hello");
        Ui.post(me, "问问 @没有这个人");
        XiaoyouMainActivity main = Ui.start();
        tapSpan(cardText(main, "你好 @校友13819000002 看 http://www.app.example/hello"), AtPeopleNameClickSpan.class);
        UserInfoListActivity page = AppRunner.runUntilShown(UserInfoListActivity.class, 10000);
        // The page must carry the named user's id as its uid extra; -1 stands for a missing extra.
        assertEquals(named.id, page.getIntent().getLongExtra("uid", -1));

        page.finish();
        tapSpan(cardText(main, "你好 @校友13819000002 看 http://www.app.example/hello"), HasUrlClickspan.class);
        SimpleWebviewActivity web = AppRunner.runUntilShown(SimpleWebviewActivity.class, 10000);
        assertEquals("http://www.app.example/hello", web.getIntent().getStringExtra("url"));

        web.finish();
        // No user has this nickname, so a toast is expected instead of a page.
        tapSpan(cardText(main, "问问 @没有这个人"), AtPeopleNameClickSpan.class);
        assertTrue("unknown name", Ui.waitFor(() -> Ui.toasted("用户名不存在")));
    }

    @Test
    public void visitorTappingAnAtNameIsAskedToLogIn() {
        Ui.post(Ui.user("13819000003"), "找 @校友13819000003");
        XiaoyouMainActivity main = Ui.start();
        tapSpan(cardText(main, "找 @校友13819000003"), AtPeopleNameClickSpan.class);
        assertNotNull(AppRunner.runUntilShown(RegisterAndLoginActivity.class, 5000));
    }
}
