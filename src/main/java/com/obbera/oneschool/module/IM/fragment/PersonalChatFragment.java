/*
 * Shows a one-to-one chat. The peer's IM id, nickname, peer icon URL and the user's own icon URL
 * are read from the arguments. The C2CChatPanel is configured with these values, and this fragment
 * is registered as its IconClickCallback. Tapping an avatar then opens a full-screen gallery of
 * the matching icon URL, and the title bar's back arrow closes the host activity.
 */
package com.obbera.oneschool.module.IM.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.uikit.business.chat.c2c.view.C2CChatPanel;
import com.tencent.qcloud.uikit.business.chat.view.ChatPanel;
import com.tencent.qcloud.uikit.common.BaseFragment;
import com.tencent.qcloud.uikit.common.component.titlebar.PageTitleBar;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;

public class PersonalChatFragment extends BaseFragment implements ChatPanel.IconClickCallback {

    public C2CChatPanel chatPanel;
    private View rootView;
    private String chatId;

    private String nickName;
    private String iconUrl;
    private String selfIconUrl;

    private PageTitleBar titleBar;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_fragment_personal, container, false);
        // A missing arguments Bundle throws NullPointerException here. Any absent key leaves its
        // field null.
        Bundle bundle = getArguments();
        chatId = bundle.getString("INTENT_DATA"); // 获取需要聊天的 IMID
        nickName = bundle.getString("im_nickname");
        iconUrl = bundle.getString("im_iconurl");
        selfIconUrl = bundle.getString("im_selficonurl");
        // initViews runs only after all four fields are read, because it passes them to the panel.
        initViews();
        return rootView;
    }

    private void initViews() {
        // The panel receives the names and icon URLs before initDefault and the chat id after it.
        // GroupChatFragment performs only the last two steps.
        chatPanel = (C2CChatPanel) rootView.findViewById(R.id.chat_panel);
        // 设置聊天页面的昵称和icon-url
        chatPanel.setNickNameAndUrl(nickName, iconUrl, selfIconUrl); // 传入Nickname等
        // 默认界面初始化
        chatPanel.initDefault();
        // 设置聊天对象的基本ID，对应基本数据CHatId
        chatPanel.setBaseChatId(chatId);

        // 获取触发点击图片事件回调
        chatPanel.setIconClickCallback(this);

        // 获取标题栏对象并进一步设置
        titleBar = chatPanel.getTitleBar();
        // As in the group chat, the back arrow finishes the whole activity.
        titleBar.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
    }

    /**
     * 点击图片区域，跳转到图片对应区域的放大显示
     * @param self
     */
    @Override
    public void click(boolean self) {
        // 根据参数确定显示的图片
        if (self) {
            // When self is true, the user's own icon is shown; otherwise the peer's is. Either URL
            // is null if its argument was absent.
            ActivityLauncher.startToUserFullImageGalleryActivity(getActivity(), 0, selfIconUrl);
        } else {
            ActivityLauncher.startToUserFullImageGalleryActivity(getActivity(), 0, iconUrl);
        }
    }
}
