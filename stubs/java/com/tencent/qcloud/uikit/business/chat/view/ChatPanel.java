// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit.business.chat.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.qcloud.uikit.common.component.titlebar.PageTitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A chat: title bar, the conversation's messages (each with the sender's avatar) and an input with
 * a send button. Messages are marked read while the panel shows them.
 */
public abstract class ChatPanel extends LinearLayout implements TIMRefreshListener {
    /** A tap on an avatar: self says whether it was the logged-in user's. */
    public interface IconClickCallback {
        void click(boolean self);
    }

    protected String chatId;
    protected String nickName;
    protected String iconUrl;
    protected String selfIconUrl;
    protected IconClickCallback iconClickCallback;
    private TIMConversation conversation;
    private final List<TIMMessage> messages = new ArrayList<>();
    private final PageTitleBar titleBar;
    private final ListView messageList;
    private final EditText input;
    private final Button sendButton;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final TIMMessage message = messages.get(position);
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            LinearLayout row = new LinearLayout(getContext());
            row.setPadding(size / 4, size / 4, size / 4, size / 4);
            row.setGravity(message.isSelf() ? Gravity.END : Gravity.START);
            ImageView avatar = new ImageView(getContext());
            avatar.setBackgroundColor(0xFFDDDDDD);
            avatar.setOnClickListener(v -> {
                if (iconClickCallback != null) iconClickCallback.click(message.isSelf());
            });
            String url = message.isSelf() ? selfIconUrl : iconUrl;
            if (!TextUtils.isEmpty(url)) Glide.with(getContext()).load(url).into(avatar);
            TextView text = new TextView(getContext());
            text.setPadding(size / 4, 0, size / 4, 0);
            String name = senderName(message);
            text.setText(name == null ? message.getText() : name + "\n" + message.getText());
            if (!message.isSelf()) row.addView(avatar, size, size);
            row.addView(text);
            if (message.isSelf()) row.addView(avatar, size, size);
            return row;
        }
    };

    public ChatPanel(Context context) {
        this(context, null);
    }

    public ChatPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        titleBar = new PageTitleBar(context);
        addView(titleBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        messageList = new ListView(context);
        addView(messageList, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout inputBar = new LinearLayout(context);
        input = new EditText(context);
        inputBar.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        sendButton = new Button(context);
        sendButton.setText("发送");
        inputBar.addView(sendButton);
        addView(inputBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The conversation type this panel shows. */
    protected abstract TIMConversationType getConversationType();

    /** The name shown above another user's message, or null for none. */
    protected abstract String senderName(TIMMessage message);

    public void initDefault() {
        messageList.setAdapter(adapter);
        sendButton.setOnClickListener(v -> sendMessage());
    }

    /** Opens the conversation with this user or group id. */
    public void setBaseChatId(String chatId) {
        this.chatId = chatId;
        titleBar.setTitle(getConversationType() == TIMConversationType.C2C && !TextUtils.isEmpty(nickName) ? nickName : chatId);
        loadMessages();
    }

    public PageTitleBar getTitleBar() {
        return titleBar;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TIMManager.getInstance().addRefreshListener(this);
        loadMessages();
    }

    @Override
    protected void onDetachedFromWindow() {
        TIMManager.getInstance().removeRefreshListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onRefresh() {
        loadMessages();
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        if (conversations.contains(conversation)) loadMessages();
    }

    private void loadMessages() {
        if (chatId == null) return;
        conversation = TIMManager.getInstance().getConversation(getConversationType(), chatId);
        messages.clear();
        if (conversation != null) {
            messages.addAll(conversation.getMessages());
            conversation.setReadMessage();
        }
        adapter.notifyDataSetChanged();
        messageList.setSelection(messages.size() - 1);
    }

    /**
     * Only the trimmed text of the input is sent, as a text message. TUIKit's own chat panel also
     * sends voice, image and file messages from its input area, and this stub has none of those
     * inputs.
     */
    private void sendMessage() {
        String text = input.getText().toString().trim();
        if (text.isEmpty()) return;
        if (conversation == null) {
            Toast.makeText(getContext(), "未登录，发送失败", Toast.LENGTH_SHORT).show();
            return;
        }
        conversation.sendMessage(text, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                Toast.makeText(getContext(), "发送失败：" + desc, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess() {
                input.setText("");
            }
        });
    }
}
