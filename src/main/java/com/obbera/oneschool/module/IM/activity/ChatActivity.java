/*
 * Opens a chat screen through two static starters that put the peer or group id under the same
 * "INTENT_DATA" key, marking group chats with "is_group". On first creation the activity picks the
 * matching framework Fragment, hands it all intent extras as arguments and adds it to the chat
 * container.
 */
package com.obbera.oneschool.module.IM.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.module.IM.fragment.GroupChatFragment;
import com.obbera.oneschool.module.IM.fragment.PersonalChatFragment;

/**
 * 聊天页面：私聊承载 PersonalChatFragment，群聊承载 GroupChatFragment（TUIKit 的 framework Fragment）
 */
public class ChatActivity extends BaseActivity {

    /**
     * 私聊
     *
     * @param peer        对方的 IM id（用户 id）
     * @param selfIconUrl 自己的头像
     */
    public static void startPersonalChat(Activity activity, String peer, String nickName, String iconUrl, String selfIconUrl) {
        Intent intent = new Intent(activity, ChatActivity.class);
        // The same key carries a group id in startGroupChat; the "is_group" flag is what tells the
        // two apart.
        intent.putExtra("INTENT_DATA", peer);
        intent.putExtra("im_nickname", nickName);
        intent.putExtra("im_iconurl", iconUrl);
        intent.putExtra("im_selficonurl", selfIconUrl);
        activity.startActivity(intent);
    }

    /**
     * 群聊
     */
    public static void startGroupChat(Activity activity, String groupId) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("INTENT_DATA", groupId);
        // Personal chats never set this flag, so it reads false for them in onCreate.
        intent.putExtra("is_group", true);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // 重建时由 FragmentManager 恢复原有的聊天 Fragment
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getBooleanExtra("is_group", false)
                    ? new GroupChatFragment() : new PersonalChatFragment();
            // All extras are passed on, so the fragment reads the same keys the starters wrote.
            fragment.setArguments(getIntent().getExtras());
            // The framework FragmentManager is used because both chat fragments are
            // android.app.Fragment, not support fragments.
            getFragmentManager().beginTransaction().add(R.id.chat_container, fragment).commit();
        }
    }

    @Override
    protected void clearMemory() {
    }

    @Override
    protected void reLoadAfterMemory() {
    }
}
