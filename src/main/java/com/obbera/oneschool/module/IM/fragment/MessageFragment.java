/*
 * Hosts the message tab. It pads its root below the action bar and embeds
 * MergeNotificationFragment as a child. It also puts a custom title view into the action bar,
 * which shows either the "消息" title or a reload button. The login state starts from TIMManager's
 * current login user. Tapping reload calls IMClient.autoLogin, and that call's success or failure
 * callback sets loggedIn and redraws the title through updateLoginState. refreshMergeNotification
 * forwards system-notification refreshes to the child.
 */
package com.obbera.oneschool.module.IM.fragment;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.imsdk.TIMManager;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.fragment.BaseActionBarFragment;
import com.obbera.oneschool.base.interfaces.ScrollToTopObject;
import com.obbera.oneschool.module.IM.notification2.IMClient;

/**
 * 消息界面
 */
public class MessageFragment extends BaseActionBarFragment implements ScrollToTopObject {

    private FragmentManager fragmentManager;
    private MergeNotificationFragment mergeFragment;

    private View rootView;
    private TextView titleText;

    private boolean loggedIn;
    private LinearLayout reloadButton;

    @Override
    protected View getContentView() {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.home_page_fragment, null);

        int actionBarHeight = getActionBarHeight();

        // The top padding equals the action bar height, which pushes the content down by exactly
        // that amount.
        rootView.setPadding(0, actionBarHeight, 0, 0);

        // The user counts as logged in when the login user id is non-empty. This check runs once
        // per view creation, and after that only the loginIm callbacks change the flag.
        loggedIn = !TextUtils.isEmpty(TIMManager.getInstance().getLoginUser());
        // initViews reads loggedIn through updateLoginState, so the flag must be computed first.
        initViews();

        return rootView;
    }

    private void initViews() {
        // 初始化Fragment管理器
        fragmentManager = getChildFragmentManager();
        // 获取Fragment操作事务器
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // 添加会话内容Fragment
        mergeFragment = new MergeNotificationFragment();
        transaction.add(R.id.content, mergeFragment);
        // The transaction is committed asynchronously, and commitAllowingStateLoss does not throw
        // if state has already been saved. As a result, mergeFragment can exist before its views
        // do.
        transaction.commitAllowingStateLoss();

        // 初始化内容
        View titleView = LayoutInflater.from(getContext()).inflate(R.layout.view_title_menu, null);

        // 设置重连控件
        reloadButton = (LinearLayout) titleView.findViewById(R.id.im_reload);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // titleText is assigned further down in initViews, before any click can happen, so
                // it is non-null here. Hiding the button stops a second tap while a reconnect is
                // in progress.
                titleText.setVisibility(View.VISIBLE);
                titleText.setText("正在重新连接...");
                reloadButton.setVisibility(View.GONE);
                // 主动重新登录重连
                loginIm();
            }
        });

        titleText = (TextView) titleView.findViewById(R.id.tv_title);

        // This call needs both titleText and reloadButton, so it must come after both lookups.
        updateLoginState();

        titleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        setActionBarTitleView(titleView);
    }

    /**
     * 更新会话列表中的系统类型通知
     */
    public void refreshMergeNotification() {
        if (mergeFragment != null) {
            mergeFragment.refreshSystemItem();
        }
    }

    @Override
    public void clearMemory(boolean ignoreKeepInRecently) {
    }

    /**
     * scroll to top
     */
    @Override
    public void scrollToTop() {
    }

    /**
     * 检查消息是否连接成功，如果没有成功则设置重新链接
     */
    private void updateLoginState() {
        // Exactly one of the two is visible: the title when logged in, the reload button
        // otherwise.
        if(loggedIn){
            titleText.setVisibility(View.VISIBLE);
            titleText.setText("消息");
            reloadButton.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.GONE);
            reloadButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 执行新的IM连接工作
     */
    private void loginIm() {
        // If a login attempt fails, the reload button is shown again, so the user can retry any
        // number of times.
        IMClient.getInstance().autoLogin(new IMClient.IMConnectionListener() {
            @Override
            public void onLoginSuccess(String prefix) {
                // 连接到IM
                loggedIn = true;
                updateLoginState();
            }
            @Override
            public void onLoginFailed(String prefix, int code, String error) {
                // 重连失败
                loggedIn = false;
                updateLoginState();
            }
        });
    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }
}
