/*
 * Drives the app's web pages end to end. browse() sends an open_tab deep link through
 * DeepLinkTest.link and AppRunner until the SimpleWebviewActivity is shown, and next() reads what
 * the app started from Robolectric's shadow application. The tests then call the page's
 * WebViewClient directly to play link clicks and load failures, and read back intents, toasts,
 * dialogs, popup windows and the clipboard. Started activities wait in one queue for the whole
 * application, so each test takes them in order with next(), and an intent left unread would be
 * seen by the following check.
 */
package com.obbera.oneschool;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obbera.oneschool.ads.bean.AdPromotion;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.XYLoginUser;
import com.obbera.oneschool.base.data.LoginUserDataSource;
import com.obbera.oneschool.base.utils.ApiSigntureUtil;
import com.obbera.oneschool.base.webview.CustomWebviewActivity;
import com.obbera.oneschool.base.webview.SimpleWebviewActivity;
import com.obbera.oneschool.module.News.activity.NewsDetailActivity;
import com.obbera.oneschool.module.News.activity.WebViewActivity;
import com.obbera.oneschool.module.News.activity.XiaoyouMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The in-app browser, the promotion page with its share bar, the partner page with a signed URL. */
@RunWith(AppTestRunner.class)
public class BrowserTest {

    /** The next Activity the app started, past Robolectric's runtime-permission screens. */
    static Intent next() {
        // Loops because the app may start several permission-request screens before the activity
        // the test wants; a null from the queue ends the loop and is returned, meaning nothing
        // else was started.
        Intent next;
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction()));
        return next;
    }

    /** The browser an open_tab link opens (with its more menu), as the app's router joins them. */
    static SimpleWebviewActivity browse(String url) throws Exception {
        AppRunner.launch(DeepLinkTest.link("obbera://?action=open_tab&url=" + URLEncoder.encode(url, "utf-8")));
        return AppRunner.runUntilShown(SimpleWebviewActivity.class, 10000);
    }

    @Test
    public void browserLoadsPageAndMoreMenuCopiesOrOpensLink() throws Exception {
        SimpleWebviewActivity web = browse("http://app.example/news/1");
        WebView page = web.findViewById(R.id.wv_simple);
        assertEquals("http://app.example/news/1", shadowOf(page).getLastLoadedUrl());
        // The leading space in the check means the ' ciyocon/' marker must follow other text in
        // the user agent, not open it.
        assertTrue(page.getSettings().getUserAgentString().contains(" ciyocon/"));

        web.titleBar.findViewById(2).performClick();        // the title bar's right button: more
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.findViewById(R.id.tv_copy_link).performClick();
        ClipboardManager clipboard = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must be the loaded URL itself, read as plain text from the first item of
        // the primary clip.
        assertEquals("http://app.example/news/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接已复制", ShadowToast.getTextOfLatestToast());

        web.titleBar.findViewById(2).performClick();
        menu.findViewById(R.id.tv_open_in_browser).performClick();
        // Open in browser hands the page address to the system as a plain ACTION_VIEW intent, with
        // the address as its data.
        Intent view = next();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://app.example/news/1", view.getDataString());
    }

    @Test
    public void pageLinksRunAppActionsAndFailedPageIsHidden() throws Exception {
        SimpleWebviewActivity web = browse("http://app.example/news/1");
        WebView page = web.findViewById(R.id.wv_simple);
        // The client the activity installed is called directly, so each call plays one navigation
        // without a real page load.
        WebViewClient client = shadowOf(page).getWebViewClient();

        // A true result means the app took the link. The erciyuan scheme carries an action and its
        // arguments as query parameters, and view_status opens the post whose pid string "42"
        // arrives as the long extra 42.
        assertTrue(client.shouldOverrideUrlLoading(page, "erciyuan://?action=view_status&pid=42"));
        Intent detail = next();
        assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(42L, detail.getLongExtra("pid", -1));

        String promotion = "{\"title\":\"开学季\",\"url\":\"http://app.example/promotion/1\",\"share_text\":\"快来看\"}";
        // The promotion is JSON, form-encoded into one query parameter; the page it opens must
        // receive it deserialized as an AdPromotion, with its title intact.
        assertTrue(client.shouldOverrideUrlLoading(page, "erciyuan://?action=show_promotion&promotion=" + URLEncoder.encode(promotion, "utf-8")));
        Intent custom = next();
        assertEquals(CustomWebviewActivity.class.getName(), custom.getComponent().getClassName());
        assertEquals("开学季", ((AdPromotion) custom.getSerializableExtra("promotion")).getTitle());

        assertTrue("unknown actions are consumed", client.shouldOverrideUrlLoading(page, "erciyuan://?action=invite_friend"));
        assertFalse("web links navigate in the page", client.shouldOverrideUrlLoading(page, "http://app.example/news/2"));
        // Neither the unknown action nor the web link started anything, so the queue is empty.
        assertNull(next());

        // Plays the order a real failed load takes: start, error, then finish. The failure toast
        // and the hidden WebView are checked only after onPageFinished.
        client.onPageStarted(page, "http://app.example/gone", null);
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "not found", "http://app.example/gone");
        client.onPageFinished(page, "http://app.example/gone");
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, page.getVisibility());
    }

    @Test
    public void apkLinkAsksBeforeDownloading() throws Exception {
        // Opening an .apk address shows the confirm dialog as soon as the browser opens, before
        // the test touches the page.
        SimpleWebviewActivity web = browse("http://cdn.example/app.apk");
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("是否下载该文件?", ((TextView) prompt.findViewById(R.id.tv_message)).getText().toString());
        prompt.findViewById(R.id.btn_negative).performClick();
        assertNull("cancel downloads nothing", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        WebView page = web.findViewById(R.id.wv_simple);
        // A second .apk link from inside the page goes through the same prompt; the return value
        // is not checked here.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://cdn.example/other.apk");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The download is handed to a started service, with the URL in its downloadUrl extra;
        // DownloadTest picks the service up from this same queue.
        assertEquals("http://cdn.example/other.apk", download.getStringExtra("downloadUrl"));
    }

    @Test
    public void promotionPageShowsShareBarAndOpensPostLinks() {
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        // Gson fills the promotion from JSON, so the keys here are the ones AdPromotion maps:
        // title, url, share_text and share_image_url.
        AdPromotion promotion = new Gson().fromJson("{\"title\":\"开学季\",\"url\":\"http://app.example/promotion/1\","
                + "\"share_text\":\"快来看\",\"share_image_url\":\"http://cdn.example/none.png\"}", AdPromotion.class);
        // The promotion's own url is passed as the page address, so the page loaded and the link
        // shared below are the same.
        ActivityLauncher.startToCustomWebviewActivity(main, promotion.getUrl(), promotion);
        CustomWebviewActivity custom = AppRunner.runUntilShown(CustomWebviewActivity.class, 5000);
        WebView page = custom.findViewById(R.id.wv_web);
        assertEquals("http://app.example/promotion/1", shadowOf(page).getLastLoadedUrl());
        assertEquals("开学季", custom.titleBar.getTitleTextView().getText().toString());
        assertEquals(View.VISIBLE, custom.findViewById(R.id.ll_share).getVisibility());

        WebViewClient client = shadowOf(page).getWebViewClient();
        // action=2 with pid 42 is consumed and starts an activity that carries pid 42 as a long.
        assertTrue(client.shouldOverrideUrlLoading(page, "erciyuan://?action=2&pid=42"));
        assertEquals(42L, next().getLongExtra("pid", -1));
        // Unlike the browser, this page consumes http links too and loads them itself, so
        // getLastLoadedUrl changes to the new address.
        assertTrue(client.shouldOverrideUrlLoading(page, "http://app.example/promotion/2"));
        assertEquals("other links load in the same page", "http://app.example/promotion/2", shadowOf(page).getLastLoadedUrl());

        custom.findViewById(R.id.ll_share_wechat).performClick();   // its share image is missing at the CDN
        // The image fetch finishes later, so the test waits up to 5000 ms for any toast before
        // reading it.
        AppRunner.runUntil(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());
        custom.findViewById(R.id.ll_share_sina).performClick();   // Weibo: the share text, the mention and the link, to edit
        // The edit box is the AlertDialog's custom view; its preset text joins share_text, the
        // mention and the promotion url with single spaces.
        EditText text = (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("快来看 @示例APP http://app.example/promotion/1", text.getText().toString());
    }

    @Test
    public void partnerPageGetsSignedUrlOnlyWhenSignedIn() {
        LoginUserDataSource.getInstance().deleteCacheFile();   // a visitor: no user kept in memory by an earlier test's app
        AppRunner.launch(null);
        XiaoyouMainActivity main = AppRunner.runUntilShown(XiaoyouMainActivity.class, 10000);
        ActivityLauncher.startToWebViewActivity(main, "http://m.partner.example/game?from=app");
        WebViewActivity partner = AppRunner.runUntilShown(WebViewActivity.class, 5000);
        // For a visitor the page opens but loads no URL, so getLastLoadedUrl stays null.
        assertNull("nothing loads for a visitor", shadowOf((WebView) partner.findViewById(R.id.webview)).getLastLoadedUrl());

        // The page already open is not reloaded after sign-in; the same partner link is started
        // again from it.
        XYLoginUser user = AppRunner.signIn("13700000041");
        ActivityLauncher.startToWebViewActivity(partner, "http://m.partner.example/game?from=app");
        // Copied into an effectively final local so the lambda can compare against it, because
        // partner is reassigned on the next line.
        WebViewActivity visitorPage = partner;
        // Waits until a different activity is on top, then casts it, so anything other than a
        // WebViewActivity fails with ClassCastException.
        partner = (WebViewActivity) AppRunner.runUntil(() -> AppRunner.top() != visitorPage, 5000);
        // The expected URL is built independently: the original query, then uid, channel and sign
        // appended in that order, with sign computed by ApiSigntureUtil over only uid and channel
        // and no nonce.
        Map<String, String> signed = new HashMap<>();
        signed.put("uid", String.valueOf(user.getUser().getId()));
        signed.put("channel", "10001");
        assertEquals("http://m.partner.example/game?from=app&uid=" + user.getUser().getId() + "&channel=10001&sign="
                + ApiSigntureUtil.getApiSigntureNoNonce(signed), shadowOf((WebView) partner.findViewById(R.id.webview)).getLastLoadedUrl());

        // The same event is sent twice: the first only warns with a toast and keeps the page open,
        // and the second finishes it.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        partner.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出当前网页", ShadowToast.getTextOfLatestToast());
        assertFalse(partner.isFinishing());
        partner.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(partner.isFinishing());
    }
}
