package com.obbera.oneschool.base.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.obbera.oneschool.R;
import com.obbera.oneschool.ads.bean.AdPromotion;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.bean.XYWebLinkInfo;
import com.obbera.oneschool.base.bean.XYWebLinkType;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.helper.WebviewMoreHelper;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.utils.VersionUtil;
import com.obbera.oneschool.base.view.DisableDoubleTapZoomWebview;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleWebviewActivity extends BaseActivity {
    private DisableDoubleTapZoomWebview webView;

    /**
     * Page URL from the Intent's "url" extra; it stays empty when the extra is absent, in which
     * case reLoadAfterMemory and checkIsDownloadApkUrl do nothing, though initData still passes it
     * to loadUrl.
     */
    private String url = "";
    /**
     * Last URL seen by shouldOverrideUrlLoading, or empty before any navigation; the share
     * callback receives it, so sharing reflects the page the user navigated to, not the starting
     * URL.
     */
    private String loadingUrlNow = "";
    /**
     * When true the left title button shows a close label; when false it shows the previous
     * screen's name, if there is one.
     */
    private boolean isShowClose = true;// default is true
    /**
     * When true the title bar gets a right-hand button whose click reaches onTitleRightClick.
     */
    private boolean isShowMore = false;

    /**
     * Optional share handler taken from the Intent; when set it replaces the default share popup
     * and swaps the right-button icon.
     */
    private ShareGameUrlCallback mShareGameUrlCallback;
    /**
     * Holds the URL of the last failed load, or the placeholder "failUrl" when nothing has failed
     * since the current page started; onPageFinished compares against it to choose visibility.
     */
    private String failUrl = "failUrl";

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.simple_webview_view);
        // Each extra is read only when present, so an absent key keeps the field default declared
        // above.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
        }
        if (getIntent().hasExtra("isShowClose")) {
            isShowClose = getIntent().getBooleanExtra("isShowClose", true);
        }
        if (getIntent().hasExtra("isShowMore")) {
            isShowMore = getIntent().getBooleanExtra("isShowMore", false);
        }
        if (getIntent().hasExtra("shareGameUrlCallback")) {
            // The cast assumes the extra was stored as a ShareGameUrlCallback; any other
            // Serializable under this key throws ClassCastException here.
            mShareGameUrlCallback = (ShareGameUrlCallback) getIntent().getSerializableExtra("shareGameUrlCallback");
        }
        // init starts the load of url first; the APK check then only adds a download prompt on top
        // of that load.
        init();
        checkIsDownloadApkUrl();
    }

    @Override
    protected void onDestroy() {
        // webView is hidden and destroyed before the base class teardown; it is null only if
        // onCreate never reached initViews.
        if (webView != null) {
            webView.getSettings().setBuiltInZoomControls(true);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void reLoadAfterMemory() {
        // Reloads only after the first entry, with a non-empty URL and an existing WebView;
        // isFirstIn and the call of this hook come from BaseActivity.
        if (!isFirstIn && !TextUtils.isEmpty(url) && webView != null) {
            initData();
        }
    }

    private void initData() {
        webView.loadUrl(url);
        Logger.getInstance().info("webview load", url);
    }

    @Override
    public void onTitleRightClick() {
        // With a share callback, the last navigated URL and the WebView itself go to it; otherwise
        // a WebviewMoreHelper popup is built for the starting url.
        if (null != mShareGameUrlCallback) {
            mShareGameUrlCallback.onShare(this, loadingUrlNow, webView);
        } else {
            WebviewMoreHelper moreHelper = new WebviewMoreHelper(this, url);
            moreHelper.showSharePopup();
        }
    }

    private void init() {
        initViews();
        initData();
    }

    private void initViews() {
        // The share icon overwrites the more-dots icon set just before it, so these two calls must
        // stay in this order.
        if (isShowMore) {
            setTitleMode(0);
            titleBar.setRightButtonDrawable(R.drawable.yx_item_dot_more);
            if (mShareGameUrlCallback != null) {
                titleBar.setRightButtonDrawable(R.drawable.share_normal_icon);
                titleBar.setLeftButtonTextColor(getResources().getColor(R.color.hint_color));
            }
        } else {
            setTitleMode(1);
        }
        if (isShowClose) {
            titleBar.setLeftButtonText("关闭");
            titleBar.setLeftButtonDrawableLeft(false);
        } else {
            // Without the close label, the left button takes lastActivityName from BaseActivity,
            // and keeps its default text if that is empty.
            if (!TextUtils.isEmpty(lastActivityName)) {
                titleBar.setLeftButtonText(lastActivityName);
            }
        }
        webView = (DisableDoubleTapZoomWebview) findViewById(R.id.wv_simple);
        WebSettings mWebSettings = webView.getSettings();
        // Initial scale 1 together with wide viewport and overview mode lays the page out at its
        // full width and zooms out to fit the screen.
        webView.setInitialScale(1);
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setDatabaseEnabled(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setPluginState(WebSettings.PluginState.ON);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setDisplayZoomControls(false);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setBlockNetworkImage(false);
        String oldAgent = mWebSettings.getUserAgentString(); //获取默认userangent
        // Appends a space, "ciyocon/" and the version name from VersionUtil to the default user
        // agent string.
        String newAgent = oldAgent + " ciyocon/" + VersionUtil.getAppVersionName();
        mWebSettings.setUserAgentString(newAgent);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's document title becomes the activity title as soon as it arrives;
                // onPageFinished sets it again from the WebView.
                setTitle(title);
            }
        });
        // On API 23 and above runtime permissions are checked first, and the two ad hooks run only
        // once all are granted; older versions run them at once.
        if (Build.VERSION.SDK_INT >= 23) {
            checkAndRequestPermission();
        } else {
            createBannerAd();
            createADDependOnTimeInterval();
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override // return true不执行跳转// return false执行跳转
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every intercepted URL is logged and stored in loadingUrlNow before any branch,
                // including the ones that are consumed.
                Logger.getInstance().info("webview OverrideUrl", url);
                loadingUrlNow = url;

                if (url.startsWith("erciyuan://?")) {
                    String args = url.substring(12, url.length());
                    Map<String, String> map = StringUtil.URLRequest(args);
                    String action = map.get("action");
                    // Without an action, or without the key that an action needs, the link is
                    // consumed and nothing opens.
                    if (action == null) {
                        return true;
                    }
                    if (action.equals("compose_status")) {
                    } else if (action.equals("view_status")) {
                        if (!map.containsKey("pid")) {
                            return true;
                        }
                        String pid = map.get("pid");
                        // The pid is trimmed and parsed as a long; a non-numeric value is caught
                        // and printed, and the link is still consumed.
                        pid = pid.trim();
                        try {
                            ActivityLauncher.startToNewsDetailActivity(SimpleWebviewActivity.this, Long.valueOf(pid), false);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("view_profile")) {
                        if (!map.containsKey("uid")) {
                            return true;
                        }
                    } else if (action.equals("show_promotion")) {
                        if (!map.containsKey("promotion")) {
                            return true;
                        }
                        try {
                            // The promotion value is URL-decoded as UTF-8 and parsed as
                            // AdPromotion JSON; bad encoding or malformed JSON is caught below.
                            String json = URLDecoder.decode(map.get("promotion"), "utf-8");
                            Gson gson = new Gson();
                            AdPromotion promotion = gson.fromJson(json, AdPromotion.class);
                            if (promotion != null) {
                                // Here url is the method parameter, not the field, so the
                                // promotion's URL does not change what initData or the share popup
                                // use.
                                url = promotion.getUrl();
                                if (url.startsWith("erciyuan://?")) {
                                    args = url.substring(12, url.length());
                                    map = StringUtil.URLRequest(args);
                                    action = map.get("action");
                                    // Inside a promotion, a post is addressed by action "2" rather
                                    // than "view_status". A missing action or pid is skipped, and a
                                    // non-numeric pid throws NumberFormatException, which the
                                    // catch below covers.
                                    if ("2".equals(action) && map.get("pid") != null) {
                                        String pid = map.get("pid");
                                        ActivityLauncher.startToNewsDetailActivity(SimpleWebviewActivity.this, Long.parseLong(pid.trim()), false);
                                    }
                                } else {
                                    // Promotion URLs without the app prefix open in a separate web
                                    // screen, together with the promotion object.
                                    ActivityLauncher.startToCustomWebviewActivity(SimpleWebviewActivity.this, promotion.getUrl(), promotion);
                                }
                            }
                        } catch (UnsupportedEncodingException | IllegalArgumentException | JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    } else if (action.equals("view_hot_topic_list")) {
                    } else if (action.equals("view_hot_user_list")) {
                    } else if (action.equals("view_hot_photo_comment_list")) {
                    } else if (action.equals("view_rank_user_list")) {
                    } else if (action.equals("edit_user_profile")) {
                        // The profile editor opens only after the logged-in user is fetched
                        // asynchronously; a null user does nothing and a failed fetch shows a
                        // toast.
                        UserManager.getInstance().getLoginUserAsync(new UserManager.UserCallback() {
                            @Override
                            public void onResponse(XYUser user) {
                                if (user == null) {
                                    return;
                                }
                                ActivityLauncher.startToUserEditActivity(SimpleWebviewActivity.this, user, false);
                            }
                            @Override
                            public void onErrorResponse(ErrorData error) {
                                UIHelper.ToastBadMessage(R.string.toast_fetch_user_failed);
                            }
                        });
                    } else if (action.equals("invite_friend")) {
                    } else if (action.equals("view_special_subject_list")) {
                    } else if (action.equals("view_special_subject")) {
                        if (!map.containsKey("sid")) {
                            return true;
                        }
                    } else if (action.equals("view_rec_topic_list")) {
                    } else if (action.equals("test_attributes")) {
                    } else if (action.equals("set_favourite_topic")) {
                    } else if (action.equals("view_topic")) {
                        if (!map.containsKey("tid")) {
                            return true;
                        }
                    }
                    // Every erciyuan link, handled or not, returns true, so the WebView never
                    // tries to load the custom scheme itself.
                    return true;
                }
                // APK links never load in the page: a Baidu share APK is consumed silently, and
                // any other raises the download confirmation.
                if (ToolUtil.isApkUrl(url)) {
                    if (ToolUtil.isBaiduShareApkUrl(url)) {
                        return true;
                    }
                    showDownloadConfirmDialog(url);
                    return true;
                }
                // WeChat pay links are handed to the system as ACTION_VIEW; startActivity throws
                // ActivityNotFoundException if no app handles that scheme.
                if (url.indexOf("weixin://wap/pay") != -1) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(url);
                    intent.setData(uri);
                    startActivity(intent);
                    return true;
                }
                // http(s) links navigate inside this WebView; any other scheme is consumed.
                if (url.startsWith("http")) {
                    return false;
                }
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Each new page start clears the failure marker, so an error on an earlier page
                // does not hide a later one.
                failUrl = "failUrl";
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // If the finished URL is the one that failed, the WebView is hidden; for example
                // an error for URL A followed by finishing URL A gives GONE, while finishing URL B
                // shows the view.
                if (!url.equals(failUrl)) {
                    webView.setVisibility(View.VISIBLE);
                    setTitle(webView.getTitle());
                    if (null != url) {
                        // Baidu Pan mbox pages get a dialog built from the
                        // open_url_in_browser_baidu string, with a single negative button labelled
                        // in Chinese.
                        if (url.contains("pan.baidu.com/mbox")) {
                            AlertDialogHelper dialogHelper = new AlertDialogHelper(SimpleWebviewActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.open_url_in_browser_baidu), 2, null);
                            dialogHelper.setNegativeText("好的");
                            dialogHelper.show();
                        }
                    }

                } else {
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Recording the failing URL lets onPageFinished hide the WebView for that same
                // page instead of showing an error page.
                failUrl = failingUrl;
                UIHelper.ToastBadMessage(R.string.toast_load_failed);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // refuse pages whose certificate is not valid
                handler.cancel();
            }

        });
    }

    @TargetApi(Build.VERSION_CODES.M)
    private void checkAndRequestPermission() {
        // Collects each listed permission not yet granted, so all missing ones are requested
        // together in one call.
        List<String> lackedPermission = new ArrayList<String>();
        if (!(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // INCLUDING android.permission.INTERNET
        if (!(checkSelfPermission(Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.INTERNET);
        }

        // INCLUDING android.permission.ACCESS_NETWORK_STATE
        if (!(checkSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_NETWORK_STATE);
        }

        // INCLUDING android.permission.ACCESS_COARSE_LOCATION
        if (!(checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        // INCLUDING android.permission.ACCESS_WIFI_STATE
        if (!(checkSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.ACCESS_WIFI_STATE);
        }

        // 如果需要的权限都已经有了，那么直接调用SDK
        if (lackedPermission.size() == 0) {
            createBannerAd();
            createADDependOnTimeInterval();
        } else {
            // 请求所缺少的权限，在onRequestPermissionsResult中再看是否获得权限，如果获得权限就可以调用SDK，否则不要调用SDK。
            String[] requestPermissions = new String[lackedPermission.size()];
            lackedPermission.toArray(requestPermissions);
            // Request code 1024 must match the check in onRequestPermissionsResult, or the result
            // is treated as a denial.
            requestPermissions(requestPermissions, 1024);
        }
    }

    /**
     * Returns false at the first denied result; an empty array yields true.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code, or any denial, takes the else branch: a toast, this app's
        // settings page, then finish.
        if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
            createBannerAd();
            createADDependOnTimeInterval();
        } else {
            // 如果用户没有授权，那么应该说明意图，引导用户去设置里面授权。
            Toast.makeText(this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // The "package:" URI points the settings screen at this app's own details page.
            intent.setData(Uri.parse("package:" + getPackageName()));
            startActivity(intent);
            finish();
        }
    }

    /**
     * 检查是否是下载地址提示
     */
    private void checkIsDownloadApkUrl() {
        // Applies the navigation APK test to the starting URL: an empty URL or a Baidu share APK
        // is skipped, and only other APK URLs raise the prompt.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (ToolUtil.isBaiduShareApkUrl(url)) {
            return;
        }
        if (!ToolUtil.isApkUrl(url)) {
            return;
        }
        showDownloadConfirmDialog(url);
    }

    private void showDownloadConfirmDialog(final String downloadUrl) {
        // Only a positive click downloads, passing the captured URL to ToolUtil.downloadFile; a
        // negative click just closes the dialog.
        AlertDialogHelper dialogHelper = new AlertDialogHelper(SimpleWebviewActivity.this, getResources().getString(R.string.app_name), getResources().getString(R.string.download_or_not), 0, new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                ToolUtil.downloadFile(SimpleWebviewActivity.this, downloadUrl, "", false);

            }

            @Override
            public void onNegativeClick() {

            }
        });
        dialogHelper.setNegativeText("取消");
        dialogHelper.setPositiveText("是的");
        dialogHelper.show();
    }

    private void createADDependOnTimeInterval() {

    }

    private String getPackageInfoName() {
        String versionName = "1.0.6";
        try {
            String packageName = getPackageName();
            PackageInfo packageInfo = getPackageManager().getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    private void createBannerAd() {
    }

    private boolean isNoAd(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        boolean isCiyoUrl = isCiyoUrl(url);
        boolean isNoAdUrl = isNoAdUrl(url);
        return (isCiyoUrl || isNoAdUrl);
    }

    private boolean isNoAdUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (null == url) {
            return false;
        }
        if (url.contains("gamehub.example")) {
            return true;
        }
        ArrayList<XYWebLinkInfo> linkInfos = XiaoYouApp.getInstance().getWebLinkInfos();
        if (null == linkInfos) {
            return false;
        }
        boolean isNoAdUrl = false;
        for (XYWebLinkInfo linkInfo : linkInfos) {
            if (linkInfo.type == XYWebLinkType.SITE) {
                continue;
            }
            if (linkInfo.isMatchUrl(url)) {
                isNoAdUrl = true;
            }
        }
        return isNoAdUrl;
    }

    private boolean isCiyoUrl(@Nullable String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("portal.example")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history; only when there is no earlier page does the
        // key fall through to the base handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * The implementation travels through the Intent via getSerializableExtra, so it must also
     * implement Serializable to be put there.
     */
    public interface ShareGameUrlCallback {
        public void onShare(Activity at, String url, WebView webView);
    }
}
