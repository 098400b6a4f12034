/*
 * Shows the system notification entries above the conversation list, each with an unread badge
 * read from the counts cached by IMCacheFiles. setData redraws the badges from that cache. A click
 * on an entry clears its cached count, redraws, broadcasts the change and opens that entry's list;
 * the official entry only opens its list.
 */
package com.obbera.oneschool.module.IM.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.bean.CacheNotificationData;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.module.IM.notification2.IMCacheFiles;

/**
 * 会话列表上方的系统通知项：@我的、评论、小助手（带缓存的未读数）和官方通知，点击进入对应列表
 */
public class SystemNotificationItemView extends LinearLayout implements View.OnClickListener {

    private TextView atMeCountText;
    private TextView commentCountText;
    private TextView assistantCountText;

    public SystemNotificationItemView(Context context) {
        // Delegates so both constructors inflate and wire the same views.
        this(context, null);
    }

    public SystemNotificationItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addView(LayoutInflater.from(context).inflate(R.layout.system_notification_item_view, this, false),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        atMeCountText = (TextView) findViewById(R.id.tv_at_me_count);
        commentCountText = (TextView) findViewById(R.id.tv_comment_count);
        assistantCountText = (TextView) findViewById(R.id.tv_assistant_count);
        findViewById(R.id.layout_at_me).setOnClickListener(this);
        findViewById(R.id.layout_comment).setOnClickListener(this);
        findViewById(R.id.layout_assistant).setOnClickListener(this);
        findViewById(R.id.layout_official).setOnClickListener(this);
    }

    /**
     * 按 IMCacheFiles 中缓存的未读数刷新
     */
    public void setData() {
        CacheNotificationData data = IMCacheFiles.INSTANCE.loadCacheNotificationData();
        // 第一次合并未读数据之前缓存为空
        if (data == null) {
            // An empty CacheNotificationData stands in so every badge shows its zero state.
            data = new CacheNotificationData();
        }
        showCount(atMeCountText, data.getAtMeContentAndCount().getCount());
        showCount(commentCountText, data.getCommentContentAndCount().getCount());
        showCount(assistantCountText, data.getTopicAffairContentAndCount().getCount());
    }

    private void showCount(TextView countText, int count) {
        countText.setText(String.valueOf(count));
        // A zero or negative count hides the badge, so only positive counts are visible.
        countText.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // 0 @我的 1 评论 2 小助手，与 ClassifyNotificationActivity 的 loadType 及 IMCacheFiles 的未读位置一致
        int type;
        switch (v.getId()) {
            case R.id.layout_at_me:
                type = 0;
                break;
            case R.id.layout_comment:
                type = 1;
                break;
            case R.id.layout_assistant:
                type = 2;
                break;
            default:
                // Any other view, the official entry here, opens its list without touching any
                // unread count.
                ActivityLauncher.startToCiyuanListOfficialActivity(getContext());
                return;
        }
        // Cleared before the redraw so the badge disappears at once; the broadcast follows so
        // other screens can refresh from the updated cache.
        IMCacheFiles.INSTANCE.clearUnreadCount(type);
        setData();
        BroadCastUtil.refreshUnreadCountInfo(getContext());
        ActivityLauncher.startToClassifyNotificationActivity(getContext(), type);
    }
}
