package com.obbera.oneschool.module.News.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.umeng.message.PushAgent;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.utils.ApiSigntureUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.utils.UrlBuilder;
import com.obbera.oneschool.module.User.manager.UserManager;

public class WebViewActivity extends BaseActivity{

    private WebView webView;//WebView 控件
    /**
     * Starts at 0, so the first back press with no history always shows the toast rather than
     * closing.
     */
    private long lastBackPressTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // 推送统计
        PushAgent.getInstance(this).onAppStart();

        webView = (WebView) findViewById(R.id.webview);
        configWebView(webView);//对webView进行配置

        Intent intent = this.getIntent();
        String openUrl = intent.getStringExtra("url");

        Uri openUri = Uri.parse(openUrl);
        // Only plain http links to this host get the extra parameters; https links and other hosts
        // are loaded as given.
        if ("http".equals(openUri.getScheme()) && "m.partner.example".equals(openUri.getHost())){
            StringBuilder stringBuilder = new StringBuilder(openUrl);
            XYUser user = UserManager.getInstance().getLoginUser2();
            // Without a logged-in user, onCreate returns here, before loadUrl, so no page is
            // loaded.
            if (user == null){
                return;
            }
            String uidStr = String.valueOf(user.getId());

            // Collects the same uid and channel pairs in a map purely to compute the sign; the URL
            // that is loaded is built in stringBuilder.
            UrlBuilder urlBuilder = new UrlBuilder();
            urlBuilder.setHost(openUrl);

            if (openUrl.contains("?")){
                stringBuilder.append("&uid=" + uidStr);
            } else {
                stringBuilder.append("?uid=" + uidStr);
            }
            stringBuilder.append("&channel=" + "10001");
            urlBuilder.addParam("uid", uidStr);
            urlBuilder.addParam("channel", "10001");


            // sign 需放在最下面
            String sign = ApiSigntureUtil.getApiSigntureNoNonce(urlBuilder.getMap());
            // The sign is computed only after uid and channel are in the map, and it is appended
            // as the last parameter.
            urlBuilder.addParam("sign", sign);
            stringBuilder.append("&sign=" + sign);
            openUrl = stringBuilder.toString();
        }


        Log.d("==w", "onCreate: 要加载的网址是: " + openUrl);
        // Loads either the URL exactly as passed in or the extended one built above.
        webView.loadUrl(openUrl);


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null){
            // Pauses before destroying; the null check covers the case where the field was never
            // assigned.
            webView.onPause();
            webView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 只处理返回键，其余按键交给系统
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        // While the page has history, back only goes back one page and the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }


        // Example: a press at time t shows the toast and records t; a press at t+1500 closes the
        // activity; a press at t+2500 instead shows the toast again and records the new time.
        if( System.currentTimeMillis()-lastBackPressTime>2000){
            UIHelper.ToastMessage("再按一次退出当前网页");
            lastBackPressTime = System.currentTimeMillis();
        } else{
            finish();
        }
        return true;
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    //对WebView进行配置的方法configWebView(WebView webView):
    public void configWebView(WebView webView){
        //获取到WebView的所有设置WebSettings
        WebSettings webSettings = webView.getSettings();

        webSettings.setAppCacheEnabled(true);//开启H5(APPCache)缓存功能

        // Pages are fetched from the network each time instead of from the HTTP cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        //设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);
        //设置WebView默认编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //指定setDomStorageEnabled 开启DOM storage API 功能
        webSettings.setDomStorageEnabled(true);
        //设置可以访问文件
        webSettings.setAllowFileAccess(true);
        //设置支持缩放
        webSettings.setSupportZoom(true);
        //设置支持WebView内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //设置是否使用广阔视野
        webSettings.setUseWideViewPort(true);
        //设置布局样式为在WebView中显示的布局样式 (比如:适配)
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置WebView是否以缩概模式加载页面
        webSettings.setLoadWithOverviewMode(true);

        //让WebView获取焦点
        webView.requestFocus();

        //不使用系统浏览器打开网页
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //http/https 链接在当前WebView中处理，其他协议交给系统
                if (url.startsWith("http:") || url.startsWith("https:")) {
                    // A jscalljava link is parsed for its method and param query values, and
                    // returning true keeps the WebView from navigating to it.
                    if (url.startsWith("http://jscalljava")) {
                        if (url.startsWith("http://jscalljava")) {
                            // 处理URL
                            Uri uri = Uri.parse(url);
                            // 取出method的值
                            String method = uri.getQueryParameter("method");
                            String param = uri.getQueryParameter("param");
                            if ("javaMethod".equals(method)) {
                            } else if ("javaMethodArg".equals(method)) {

                            }
                        }
                        return true;
                    }
                        //加载的url那个借助WebView加载,不使用系统浏览器加载
                    view.loadUrl(url);
                    return true;

                }  else {
                    // Other schemes, such as tel: or mailto:, go to whichever app handles
                    // ACTION_VIEW.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // When no app can handle the link, the failure is logged and the current
                        // page stays as it is.
                        Log.w("==w", "shouldOverrideUrlLoading: 无可处理的应用: " + url);
                    }
                    return true;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

            }
        });

        //展示给用户的进度，进度改变会被调用，newProgress为当前加载的进度（0……100）
        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

            }
        });
    }

}
