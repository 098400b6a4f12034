/*
 * Header for a post that shows the author's avatar, nickname, certification mark, follow button
 * and creation time, or a fixed anonymous placeholder with the follow button hidden. setNews fills
 * it and stores the author in the user field, which both click listeners then read. The avatar is
 * only requested again when its URL differs from the last one requested, or after clearMemory has
 * cleared the bitmap and set needReload. A successful follow updates the local user model, hides
 * the button and broadcasts a follow-status refresh.
 */
package com.obbera.oneschool.module.News.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.DateUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ClearMemoryObject;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.module.User.manager.UserManager;

/**
 * 文章详情页的头部View
 */
public class NewsItemHeadView extends LinearLayout implements ClearMemoryObject {

    private Context context;

    private XYNews news;
    private XYUser user;
    private boolean isAnonymous;

    private boolean showLevel = false;
    private GradientDrawable managerShape;

    //组件
    private RoundedImageView userAvatarRoundedImageView;
    private TextView userNameTextView;
    private TextView newsCreateTimeTextView;
    private RelativeLayout headUserInfoRelativeLayout;
    //未关注布局
    private RelativeLayout follow;

    //关注BUtton点击事件
    private OnClickListener followOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // When loginIfVistor returns true, the click stops here and no follow request is sent.
            if (TopicAndNewsPrivacyUtil.loginIfVistor(getContext())) return;

            // Follows whoever setNews stored last; the button is hidden whenever user is null, so
            // the button can only be pressed while an author is set.
            UserManager.getInstance().followUser(String.valueOf(user.getId()),
                    new BaseManager.OperationCallback() {
                        @Override
                        public void onResponse(boolean b) {
                            // A false result leaves the button and the model unchanged, without a
                            // message.
                            if (b) {
                                UIHelper.ToastGoodMessage("关注成功");
                                user.setFollowed(true);
                                follow.setVisibility(GONE);
                                BroadCastUtil.refreshFollowStatus(getContext());
                            }
                        }

                        @Override
                        public void onErrorResponse(ErrorData errorData) {
                            // Only the first error in the list is turned into a tip.
                            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                        }
                    });
        }
    };

    /**
     * Set by clearMemory so that the next setNews requests the avatar again even if its URL has
     * not changed, because the bitmap was cleared.
     */
    private boolean needReload;

    /**
     * Built from XML attributes; it inflates its own layout and adds it before the views are
     * looked up.
     */
    public NewsItemHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        LayoutInflater inflater = LayoutInflater.from(context);
        addView(inflater.inflate(R.layout.news_item_head_view, this, false),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {

        managerShape = new GradientDrawable();
        managerShape.setShape(GradientDrawable.RECTANGLE);
        // Corners of 20 dp, scaled by screen density.
        managerShape.setCornerRadius(Define.DENSITY * 20);
        headUserInfoRelativeLayout = (RelativeLayout) findViewById(R.id.rl_head_user_info);
        userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        newsCreateTimeTextView = (TextView) findViewById(R.id.tv_news_create_time);
        follow = (RelativeLayout) findViewById(R.id.layout_follow);
        follow.setOnClickListener(followOnClickListener);
    }

    /**
     * 设置帖子详情数据
     *
     * @param news
     */
    public void setNews(XYNews news, boolean isAnonymous) {
        //设置帖子
        this.news = news;
        this.isAnonymous = isAnonymous;
        if (news.getUser() != null) {
            user = news.getUser();
            // Anonymous posts still store the author in user, but the avatar click listener is
            // removed, so no user card opens; the placeholder is set as the background.
            if (isAnonymous) {
                userNameTextView.setText("匿名者");
                userAvatarRoundedImageView.setBackground(context.getResources().getDrawable(R.drawable.ic_anonymous));
                follow.setVisibility(View.GONE);
                userAvatarRoundedImageView.setOnClickListener(null);
            } else {
                userAvatarRoundedImageView.setOnClickListener(openUserInfoClickListener);
                //加载用户头像和昵称
                userNameTextView.setText(TextUtils.isEmpty(news.getUser().getNickName()) ?
                        "" : news.getUser().getNickName());
                // The avatar request is skipped when the URL matches the last one and no reload is
                // pending; lastAvatarUrl and needReload are updated only when a request is made.
                if (!ToolUtil.isStringEquals(lastAvatarUrl, news.getUser().getAvatarUrl()) || needReload) {
                    ImageCacheManager.getInstance().getImage(news.getUser().getAvatarUrl(),
                            userAvatarRoundedImageView,
                            R.drawable.default_146px_light,
                            R.drawable.default_146px_light,
                            R.drawable.default_146px_light);
                    lastAvatarUrl = news.getUser().getAvatarUrl();
                    needReload = false;
                }
                userAvatarRoundedImageView.setShowCertificationIcon(news.getUser().isCertificate(), 15);
                //关注状态
                long mUserId = AppSettings.loadLongPreferenceByKey("uid", -1L);
                // The follow button shows only for an author who is not yet followed and is not
                // the signed-in user.
                if (user.isFollowed())
                    follow.setVisibility(GONE);
                else if (user.getId() == mUserId)
                    follow.setVisibility(GONE);
                else
                    follow.setVisibility(VISIBLE);
            }
        } else {
            // With no author, both the click target and the follow button are cleared, and a null
            // URL is requested so that the default avatar is shown.
            user = null;
            follow.setVisibility(View.GONE);
            userNameTextView.setText("");
            ImageCacheManager.getInstance().getImage(null,
                    userAvatarRoundedImageView,
                    R.drawable.default_146px_light,
                    R.drawable.default_146px_light,
                    R.drawable.default_146px_light);
        }

        // The formatted time is computed once and cached on the post, so later calls on the same
        // post reuse the text.
        if (TextUtils.isEmpty(news.getTimelineFormatCreateTime())) {
            //设置创建时间
            String createTime = DateUtil.timeDistanceStringForSpeCialYear(news.getCreatedAt());
            news.setTimelineFormatCreateTime(createTime);
            newsCreateTimeTextView.setText(createTime);
        } else {
            //直接设置创建时间
            newsCreateTimeTextView.setText(news.getTimelineFormatCreateTime());
        }
    }

    /**
     * URL of the last avatar requested, compared in setNews.
     */
    String lastAvatarUrl = "";

    //查看用户信息
    private OnClickListener openUserInfoClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Anonymous or authorless headers may have user null, and then the click does nothing.
            if (user == null) return;
            InfoCardManager.openUserCard(getContext(), user.getId());
        }
    };

    @Override
    public void clearMemory(boolean releaseView) {
        // When releaseView is true, the avatar reference is dropped as well as its bitmap.
        if (userAvatarRoundedImageView != null) {
            userAvatarRoundedImageView.setImageBitmap(null);
            if (releaseView) {
                userAvatarRoundedImageView = null;
            }
            needReload = true;
        }
    }
}
