/*
 * Builds the message page: a system-notification item placed above a session list. getContentView
 * inflates the layout and reaches initViews through initLayout. initViews fills the system item,
 * prepares a non-cancelable loading dialog and registers this fragment as the SessionPanel's click
 * listener. A tapped session opens ChatActivity as either a group chat or a personal chat.
 * MessageFragment later re-fills the system item through refreshSystemItem.
 */
package com.obbera.oneschool.module.IM.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.tencent.qcloud.uikit.business.session.model.SessionInfo;
import com.tencent.qcloud.uikit.business.session.view.SessionPanel;
import com.tencent.qcloud.uikit.business.session.view.wedgit.SessionClickListener;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.fragment.BaseActionBarFragment;
import com.obbera.oneschool.base.interfaces.ScrollToTopObject;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.module.IM.activity.ChatActivity;
import com.obbera.oneschool.module.IM.view.SystemNotificationItemView;

/**
 * 消息会话页面：系统通知项 + 会话列表
 */
public class MergeNotificationFragment extends BaseActionBarFragment implements SessionClickListener, ScrollToTopObject {
    private Context context;
    private View contentView;

    private SessionPanel sessionPanel;
    private ListView listView;
    private ProgressDialog loadingDialog;

    private SystemNotificationItemView systemItemView;

    @Override
    protected View getContentView() {
        // The activity context is stored before initLayout because initViews builds the
        // ProgressDialog from it.
        context = getActivity();
        // 标题栏由外层 MessageFragment 提供，自己的空 actionbar 不显示，免得盖住系统通知项
        getActionBarImmersed().setVisibility(View.GONE);
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.merge_notification_view, null);
        initLayout();
        return contentView;
    }


    /**
     * 直接按照Fragment布局来获取 sessionPanel [会话列表]
     */
    private void initLayout(){
        initViews();
    }


    private void initViews() {
        // 系统通知的类别
        systemItemView = (SystemNotificationItemView) contentView.findViewById(R.id.layout_sysitem);
        // The system item is filled once when the view is built, and refreshSystemItem fills it
        // again on demand.
        systemItemView.setData();

        // 一些界面操作等待框处理
        loadingDialog = new ProgressDialog(context);
        loadingDialog.setCancel(false);
        loadingDialog.setMessage(getResources().getString(R.string.generate_conversation_title_text_ing));

        // 会话面板：对话列表
        sessionPanel = (SessionPanel) contentView.findViewById(R.id.session_panel);
        sessionPanel.initDefault();
        // With this listener registered, session taps arrive in onSessionClick below.
        sessionPanel.setSessionClick(this);
    }

    /**
     * 刷新最新的系统通知
     */
    public void refreshSystemItem() {
        // MessageFragment adds this fragment with an asynchronous transaction, so a refresh can
        // arrive before getContentView has run. In that case systemItemView is still null and the
        // refresh is skipped.
        if (systemItemView == null) {
            return;
        }
        systemItemView.setData();
    }

    @Override
    public void clearMemory(boolean ignoreKeepInRecently) {

    }

    @Override
    public void releaseMemoryOnPause() {

    }

    @Override
    public void reloadMemoryOnResume() {

    }

    /**
     * scroll to top
     */
    @Override
    public void scrollToTop() {
        if (listView != null) {
            UIHelper.smoothScrollToTop(listView);
        }
    }

    /**
     * session被点击，则跳转到ChatActivity
     */
    @Override
    public void onSessionClick(SessionInfo sessionInfo,String nickName, String iconUrl) {
        // A group session passes only the peer id. A personal chat also passes the nickname, the
        // peer icon URL and the user's own icon URL, which comes from the "im_selficonurl"
        // preference and defaults to "".
        if (sessionInfo.isGroup()) {
           // 跳转到群聊天
            ChatActivity.startGroupChat(getActivity(), sessionInfo.getPeer());
        } else {
            // 跳转到私聊
            String selfIconUrl = AppSettings.loadStringPreferenceByKey("im_selficonurl", "");
            ChatActivity.startPersonalChat(getActivity(), sessionInfo.getPeer(), nickName, iconUrl, selfIconUrl);
        }
    }


}
