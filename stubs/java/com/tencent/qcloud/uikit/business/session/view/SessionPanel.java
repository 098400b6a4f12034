// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit.business.session.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.qcloud.uikit.business.session.model.SessionInfo;
import com.tencent.qcloud.uikit.business.session.view.wedgit.SessionClickListener;

import java.util.ArrayList;
import java.util.List;

/** The logged-in user's conversations, latest first; kept current while the panel is on screen. */
public class SessionPanel extends ListView implements TIMRefreshListener {
    private final List<SessionInfo> sessions = new ArrayList<>();
    private SessionClickListener sessionClick;

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return sessions.size();
        }

        @Override
        public Object getItem(int position) {
            return sessions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            SessionInfo info = sessions.get(position);
            ((TextView) view.findViewById(android.R.id.text1)).setText(info.getUnRead() > 0
                    ? info.getTitle() + " (" + info.getUnRead() + ")" : info.getTitle());
            ((TextView) view.findViewById(android.R.id.text2)).setText(info.getLastMessage());
            return view;
        }
    };

    public SessionPanel(Context context) {
        super(context);
    }

    public SessionPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void initDefault() {
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            SessionInfo info = sessions.get(position);
            if (sessionClick != null) sessionClick.onSessionClick(info, info.getTitle(), info.getIconUrl());
        });
        loadSessions();
    }

    public void setSessionClick(SessionClickListener sessionClick) {
        this.sessionClick = sessionClick;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        TIMManager.getInstance().addRefreshListener(this);
        loadSessions();
    }

    @Override
    protected void onDetachedFromWindow() {
        TIMManager.getInstance().removeRefreshListener(this);
        super.onDetachedFromWindow();
    }

    @Override
    public void onRefresh() {
        loadSessions();
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        loadSessions();
    }

    private void loadSessions() {
        sessions.clear();
        for (TIMConversation conversation : TIMManager.getInstance().getConversationList()) {
            sessions.add(new SessionInfo(conversation));
        }
        adapter.notifyDataSetChanged();
    }
}
