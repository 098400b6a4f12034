/*
 * A row view that shows one user with a name, signature, school, avatar, a follow button and an
 * optional selection circle. setUser binds the row: it stores the user and topic, fills the texts,
 * loads the avatar and switches which follow label is visible. The click listeners in the fields
 * all read the bound user, so setUser must run before any tap does anything useful. Tapping follow
 * sends a follow request and updates the row and the user object on success. Selection taps flip
 * the circle's selected state and report it through SelectOrUnSelectUserListener.
 */
package com.obbera.oneschool.module.User.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.utils.BroadCastUtil;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.module.User.manager.UserManager;

/**
 * 用户item UI
 */
public class UserItemView extends LinearLayout {

    private ImageView circleImageView;
    private RoundedImageView userAvatarRoundedImageView;
    private TextView userNameTextView;
    private TextView describeTextView;
    private TextView follow_tv;
    private TextView isfollow_tv;
    private View divider_view;
    private TextView school_tv;

    private XYTopic topic;
    private XYUser user;
    private SelectUserListener selectUserListener;
    private SelectOrUnSelectUserListener selectOrUnSelectUserListener;
    /**
     * When false, the constructor attaches no click handlers to the circle, the avatar or the
     * whole row; only the follow button gets its handler either way.
     */
    private boolean isSetListenerAtInit = true;
    /**
     * Read by the avatar click handler; a false value makes avatar taps do nothing.
     */
    private boolean isShowUsercardOnClickAvatar = true;
    private Context context;

    public UserItemView(Context context, boolean isSetListenerAtInit) {
        super(context);
        this.isSetListenerAtInit = isSetListenerAtInit;
        this.context = context;
        // The inflated layout is added as the single child with full width and content height, so
        // the findViewById calls in initViews search this layout.
        addView(LayoutInflater.from(context).inflate(R.layout.user_item_view, this, false),
                new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The listener fields are set by field initializers, which run before this constructor
        // body, so initViews can attach them here.
        init();
    }

    private GradientDrawable titleShape;

    private void init() {
        initViews();
    }

    /***
     * 初始化控件
     **/
    private void initViews() {
        this.titleShape = new GradientDrawable();
        this.titleShape.setShape(GradientDrawable.RECTANGLE);
        this.titleShape.setCornerRadius(Define.DENSITY * 20);
        circleImageView = (ImageView) findViewById(R.id.iv_circle);
        userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        describeTextView = (TextView) findViewById(R.id.tv_describe);

        follow_tv = (TextView) findViewById(R.id.follow_tv);
        // The follow handler is set whatever isSetListenerAtInit is.
        follow_tv.setOnClickListener(followOnClickListener);
        isfollow_tv = (TextView) findViewById(R.id.isfollow_tv);

        divider_view = findViewById(R.id.item_divider);
        school_tv = (TextView) findViewById(R.id.tv_school);

        if (isSetListenerAtInit) {
            circleImageView.setOnClickListener(selectOrUnSelectClickListener);
            userAvatarRoundedImageView.setOnClickListener(openUserCardClickListener);
            setOnClickListener(wholeViewClickListener);
        }
    }

    /***
     * 功能:设置用户
     **/
    public void setUser(XYUser user, XYTopic xyTopic, boolean isShowFollowStatus, int type, boolean isLastDataInLevel) {
        this.user = user;
        this.topic = xyTopic;
        // An empty or null nickname clears the text, so a reused row does not keep the previous
        // user's name.
        if (TextUtils.isEmpty(user.getNickName())) {
            userNameTextView.setText("");
        } else {
            userNameTextView.setText(user.getNickName());
        }

        // No search text is passed, so only the signature is applied.
        setUserSigntureAndUserId(user, null);
        // Only type 1 changes the divider: the last item in its level hides it, any other shows
        // it. Other types leave the divider as it was.
        if (type == 1) {
            if (isLastDataInLevel) {
                divider_view.setVisibility(GONE);
            } else {
                divider_view.setVisibility(VISIBLE);
            }
        }
        // A followed user shows the followed label in place of the follow button; with
        // isShowFollowStatus false the follow button is hidden.
        if (isShowFollowStatus) {
            if (user.isFollowed()) {
                follow_tv.setVisibility(GONE);
                isfollow_tv.setVisibility(VISIBLE);
            } else {
                follow_tv.setVisibility(VISIBLE);
                isfollow_tv.setVisibility(GONE);
            }
        } else {
            follow_tv.setVisibility(GONE);
        }

        school_tv.setText(user.getSchool());
        // The same default avatar drawable is passed for all three fallback slots.
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), userAvatarRoundedImageView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
        userAvatarRoundedImageView.setShowCertificationIcon(user.isCertificate(), 15);
    }

    /**
     * An empty signature both clears and hides the description line, so the row shrinks, and a
     * non-empty one shows it again.
     */
    private void setUserSigntureAndUserId(XYUser user, @Nullable String searchText) {
        if (TextUtils.isEmpty(user.getSignature())) {
            describeTextView.setText("");
            describeTextView.setVisibility(GONE);
        } else {
            describeTextView.setText(user.getSignature());
            describeTextView.setVisibility(VISIBLE);
        }
    }

    private View.OnClickListener followOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //判断您还没有登陆，是否登录
            if(TopicAndNewsPrivacyUtil.loginIfVistor(context)){
                // When the visitor check returns true, the tap ends here and no follow request is
                // sent.
                return;
            }

            UserManager.getInstance().followUser(String.valueOf(user.getId()), new BaseManager.OperationCallback() {
                @Override
                public void onResponse(boolean succeed) {
                    if (succeed) {
                        UIHelper.ToastGoodMessage("关注成功");
                        // Marking the bound user as followed keeps the row right if setUser is
                        // called again with the same object.
                        user.setFollowed(true);
                        follow_tv.setVisibility(GONE);
                        isfollow_tv.setVisibility(VISIBLE);
                        BroadCastUtil.refreshFollowStatus(context);
                    }
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    // Only the first error in the list is turned into a toast.
                    UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            });
        }
    };

    /**
     * A row tap first reports the user, then, if a selection listener is set, acts as a tap on the
     * circle so the selection toggles the same way.
     */
    private View.OnClickListener wholeViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectUserListener != null && user != null) {
                selectUserListener.onSelectUser(user);
            }
            if (selectOrUnSelectUserListener != null) {
                selectOrUnSelectClickListener.onClick(circleImageView);
            }
        }
    };

    private View.OnClickListener selectOrUnSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new state is the opposite of the view's current flag: an unselected circle
            // becomes selected, gets the select icon and reports onSelect(true, user).
            boolean isSelected = !v.isSelected();
            if (v instanceof ImageView) {
                ((ImageView) v).setImageResource(isSelected ? R.drawable.voting_select_icon : R.drawable.voting_un_select_icon);
            }
            v.setSelected(isSelected);

            if (selectOrUnSelectUserListener != null) {
                selectOrUnSelectUserListener.onSelect(isSelected, user);
            }
        }
    };

    private View.OnClickListener openUserCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap before any user has been bound opens no card.
            if (isShowUsercardOnClickAvatar && user != null) {
                InfoCardManager.openUserCard(UserItemView.this.context, user.getId());
            }
        }
    };

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE, as for any view.
     */
    public void setCircleImageviewVisibility(int visibility) {
        circleImageView.setVisibility(visibility);
    }

    /**
     * Changes the icon and the selected flag together, so a following tap toggles from this state.
     */
    public void setCircleImageSelected(boolean isSelected) {
        circleImageView.setImageResource(isSelected ? R.drawable.voting_select_icon : R.drawable.voting_un_select_icon);
        circleImageView.setSelected(isSelected);
    }

    public interface SelectUserListener {
        void onSelectUser(XYUser user);
    }

    public SelectUserListener getSelectUserListener() {
        return selectUserListener;
    }

    public void setSelectUserListener(SelectUserListener selectUserListener) {
        this.selectUserListener = selectUserListener;
    }

    public interface SelectOrUnSelectUserListener {
        void onSelect(boolean isSelected, XYUser user);
    }

    public SelectOrUnSelectUserListener getSelectOrUnSelectUserListener() {
        return selectOrUnSelectUserListener;
    }

    public void setSelectOrUnSelectUserListener(SelectOrUnSelectUserListener selectOrUnSelectUserListener) {
        this.selectOrUnSelectUserListener = selectOrUnSelectUserListener;
    }
}
