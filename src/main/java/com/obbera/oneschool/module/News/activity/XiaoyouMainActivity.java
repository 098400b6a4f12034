/*
 * Runs the main screen: four tab fragments shown and hidden inside one container, a post button
 * that opens an animated panel, and a badge with the unread notification count. Fragments are
 * created on first selection and kept, so switching tabs preserves their state. A broadcast
 * receiver and a repeating poll, both started in onCreate and stopped in onDestroy, keep the badge
 * and the home feeds current. Each launch intent, first or new, triggers IM login and may open the
 * message tab, a splash web page or an in-app link.
 */
package com.obbera.oneschool.module.News.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.CacheNotificationData;
import com.obbera.oneschool.base.bean.XYUnReadNotification;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.base.interfaces.ScrollToTopObject;
import com.obbera.oneschool.module.Active.fragment.ActiveFragment;
import com.obbera.oneschool.module.IM.callback.UnReadNotificationHandler;
import com.obbera.oneschool.module.IM.fragment.MessageFragment;
import com.obbera.oneschool.module.IM.notification2.IMCacheFiles;
import com.obbera.oneschool.module.IM.notification2.IMClient;
import com.obbera.oneschool.module.IM.notification2.IMPushSettingsManager;
import com.obbera.oneschool.module.News.fragment.HomeMainFragment;
import com.obbera.oneschool.module.Post.activity.SendNewsActivity;
import com.obbera.oneschool.module.Post.callback.PostCallback;
import com.obbera.oneschool.module.Post.view.AnimationPostView;
import com.obbera.oneschool.module.User.fragment.MyFragment;
import com.obbera.oneschool.module.News.utils.FilterUtil;

/**
 * 主界面：首页、活动、消息、我四个标签，以及发帖入口
 */
public class XiaoyouMainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These indices address the fragments array, the tabViews array and createFragment, so all
     * three must keep the same order.
     */
    public static final int TAB_HOME = 0;
    public static final int TAB_ACTIVE = 1;
    public static final int TAB_MESSAGE = 2;
    public static final int TAB_MY = 3;

    private final Fragment[] fragments = new Fragment[4];
    private TextView[] tabViews;
    /**
     * -1 means no tab is shown yet, so the first selectTab has nothing to hide.
     */
    private int currentTab = -1;
    private AnimationPostView animationPostView;
    private TextView messageBadge;

    // 每分钟拉取一次未读通知数（登录后）
    private static final long UNREAD_POLL_INTERVAL = 60 * 1000;
    /**
     * Created on the main thread in field initialisation, so the poll runs on the main thread and
     * can touch views.
     */
    private final Handler unreadHandler = new Handler();
    /**
     * Reschedules itself after each run, so polling continues until onDestroy removes it.
     */
    private final Runnable unreadPoller = new Runnable() {
        @Override
        public void run() {
            requestUnreadCount();
            unreadHandler.postDelayed(this, UNREAD_POLL_INTERVAL);
        }
    };

    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any action other than these two, "sendnews" or "deletetopic" as registered,
            // refreshes both home pages.
            if ("select_message_fragment_action".equals(action)) {
                selectTab(TAB_MESSAGE);
            } else if ("refreshUnreadAction".equals(action)) {
                requestUnreadCount();
            } else if (fragments[TAB_HOME] != null) { // 发帖或删帖后刷新首页
                ((HomeMainFragment) fragments[TAB_HOME]).refreshFollowPage();
                ((HomeMainFragment) fragments[TAB_HOME]).refreshCategoryPage();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiaoyou_main_view);
        FilterUtil.getInstance().startLoading(); // 首页学校筛选的省、市、学校数据
        // The order must match TAB_HOME to TAB_MY, since tabs are addressed by index.
        tabViews = new TextView[]{findViewById(R.id.tv_tab_home), findViewById(R.id.tv_tab_active),
                findViewById(R.id.tv_tab_message), findViewById(R.id.tv_tab_my)};
        for (TextView tab : tabViews) {
            tab.setOnClickListener(this);
        }
        findViewById(R.id.iv_tab_post).setOnClickListener(this);
        messageBadge = findViewById(R.id.tv_message_badge);

        animationPostView = findViewById(R.id.animation_post_view);
        animationPostView.setCallback(new PostCallback() {
            @Override
            public void onProgress(int createType) {
                closePostView();
                Intent intent = new Intent(XiaoyouMainActivity.this, SendNewsActivity.class);
                intent.putExtra("createType", createType);
                startActivity(intent);
            }

            @Override
            public void onFinish() {
                closePostView();
            }
        });

        IntentFilter filter = new IntentFilter();
        filter.addAction("sendnews");
        filter.addAction("deletetopic");
        filter.addAction("select_message_fragment_action");
        filter.addAction("refreshUnreadAction");
        // Registered here and unregistered in onDestroy, so it lives exactly as long as the
        // activity.
        registerReceiver(mainReceiver, filter);
        // Posted without delay, so the first unread request runs right after onCreate returns.
        unreadHandler.post(unreadPoller);

        // The home tab is selected before the intent is handled, so an intent asking for the
        // message tab switches away from home.
        selectTab(TAB_HOME);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so later getIntent calls see the newest launch data.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * 处理启动参数：通知进入消息页、闪屏广告链接、obbera://链接
     */
    private void handleIntent(Intent intent) {
        // 启动或登录后回到主界面时登录IM
        IMClient.getInstance().autoLogin(new IMClient.IMConnectionListener() {
            @Override
            public void onLoginSuccess(String token) {
            }

            @Override
            public void onLoginFailed(String module, int errCode, String errMsg) {
            }
        });
        // Only the value 4 of "message" selects the message tab; any other value, or none, keeps
        // the current tab.
        if (intent.getIntExtra("message", 0) == 4) {
            selectTab(TAB_MESSAGE);
        }
        String splashUrl = intent.getStringExtra("splashUrl");
        if (!TextUtils.isEmpty(splashUrl)) {
            ActivityLauncher.startToSimpleWebviewActivity(this, splashUrl, false, false);
        }
        runXiaoyouSchemeUrl(intent.getStringExtra("xiaoyou_url"));
    }

    public void selectTab(int index) {
        // Reselecting the current tab does not switch anything; it scrolls the tab to the top when
        // its fragment supports that.
        if (index == currentTab) {
            if (fragments[index] instanceof ScrollToTopObject) {
                ((ScrollToTopObject) fragments[index]).scrollToTop();
            }
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentTab >= 0) {
            transaction.hide(fragments[currentTab]);
            tabViews[currentTab].setSelected(false);
        }
        // A fragment is added once and afterwards only shown or hidden, so its views and scroll
        // position survive tab switches.
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            transaction.add(R.id.fl_main_content, fragments[index]);
        } else {
            transaction.show(fragments[index]);
        }
        // Allows state loss so a switch arriving after the state is saved, such as from the
        // broadcast receiver, does not throw.
        transaction.commitAllowingStateLoss();
        tabViews[index].setSelected(true);
        currentTab = index;
    }

    private Fragment createFragment(int index) {
        switch (index) {
            case TAB_HOME:
                return new HomeMainFragment();
            case TAB_ACTIVE:
                return new ActiveFragment();
            case TAB_MESSAGE:
                return new MessageFragment();
            default:
                // Every index other than the first three, TAB_MY included, gives the "my" page.
                return new MyFragment();
        }
    }

    /**
     * 拉取未读通知数，写入 IMCacheFiles 后刷新消息标签的角标和会话列表上方的系统通知项
     */
    private void requestUnreadCount() {
        // Logged-out users trigger no request, so the badge keeps its last value.
        if (!ToolUtil.isAlreadyLogin()) {
            return;
        }
        IMPushSettingsManager.getInstance().requestUnreadCount(new UnReadNotificationHandler(new IMPushSettingsManager.NotificationCallback() {
            @Override
            public void onUnReadLoaded(XYUnReadNotification unReadNotification) {
                // The badge uses the merged counts from the cache, not the response itself; a
                // missing cache counts as 0 and hides the badge.
                CacheNotificationData data = IMCacheFiles.INSTANCE.loadCacheNotificationData();
                int count = data == null ? 0 : data.getAllUnreadCount();
                messageBadge.setText(String.valueOf(count));
                messageBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
                // The message fragment is refreshed only if it has been created; otherwise it
                // reads fresh data when first shown.
                if (fragments[TAB_MESSAGE] != null) {
                    ((MessageFragment) fragments[TAB_MESSAGE]).refreshMergeNotification();
                }
            }

            @Override
            public void onUnReadFailed(ErrorData error) {
            }
        }));
    }

    public int getCurrentTab() {
        return currentTab;
    }

    private void closePostView() {
        // The close animation action is set before hiding the panel; opening does the reverse,
        // showing it first and then setting action 0.
        animationPostView.setAnimationAction(1);
        animationPostView.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_tab_home:
                selectTab(TAB_HOME);
                break;
            case R.id.tv_tab_active:
                selectTab(TAB_ACTIVE);
                break;
            case R.id.tv_tab_message:
                selectTab(TAB_MESSAGE);
                break;
            case R.id.tv_tab_my:
                selectTab(TAB_MY);
                break;
            case R.id.iv_tab_post:
                animationPostView.setVisibility(View.VISIBLE);
                animationPostView.setAnimationAction(0);
                break;
        }
    }

    @Override
    protected void clearMemory() {
        // Only fragments that were created and implement ClearMemoryObject are asked to free
        // memory; null slots fail the instanceof check.
        for (Fragment fragment : fragments) {
            if (fragment instanceof ClearMemoryObject) {
                ((ClearMemoryObject) fragment).clearMemory(true);
            }
        }
    }

    @Override
    protected void reLoadAfterMemory() {
    }

    @Override
    public void onBackPressed() {
        // An open post panel takes the back key first, so back closes it instead of leaving the
        // app.
        if (animationPostView.getVisibility() == View.VISIBLE) {
            closePostView();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // The receiver and the poll are stopped before the activity is torn down, so neither runs
        // against a destroyed activity.
        unregisterReceiver(mainReceiver);
        unreadHandler.removeCallbacks(unreadPoller);
        super.onDestroy();
    }
}
