/*
 * Shows a group chat screen. onCreateView inflates the layout and reads the chat id from the
 * "INTENT_DATA" argument. It then calls initViews, which sets up the GroupChatPanel with its
 * default UI, binds it to that id and makes the panel's back button close the host activity.
 */
package com.obbera.oneschool.module.IM.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.qcloud.uikit.business.chat.group.view.GroupChatPanel;
import com.tencent.qcloud.uikit.common.BaseFragment;
import com.tencent.qcloud.uikit.common.component.titlebar.PageTitleBar;
import com.obbera.oneschool.R;

public class GroupChatFragment extends BaseFragment{

    private View rootView;
    private GroupChatPanel chatPanel;
    private PageTitleBar titleBar;

    private String chatId;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.chat_fragment_group,container,false);
        Bundle bundle = getArguments();
        // The fragment must be created with an arguments Bundle, because a null Bundle makes this
        // line throw NullPointerException. A Bundle without the key leaves chatId null.
        chatId = bundle.getString("INTENT_DATA");
        // initViews uses both rootView and chatId, so it must run after both are set.
        initViews();
        return rootView;
    }

    private void initViews() {
        chatPanel = (GroupChatPanel) rootView.findViewById(R.id.chat_panel);

        // 默认界面初始化
        chatPanel.initDefault();
        // 设置聊天对象的基本ID，对应基本数据CHatId
        chatPanel.setBaseChatId(chatId);
        // 获取标题栏对象并进一步设置
        titleBar = chatPanel.getTitleBar();
        // The back arrow finishes the whole host activity, not just this fragment.
        titleBar.setLeftClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

    }
}
