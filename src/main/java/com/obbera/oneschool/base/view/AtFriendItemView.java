/*
 * A list row showing a user's avatar and nickname with a selection circle and a divider. setUser
 * binds one user per row and hides the divider on the last row. When the row is constructed with
 * isSetListenerAtInit true, a click on the circle toggles its selected state and reports it to the
 * SelectOrUnSelectUserListener. A click on the avatar opens the user card. A click on the row
 * toggles the circle too. When the flag is false, no click handling is attached.
 * setCircleImageSelected lets the owner restore the circle when a row is rebound.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.infoCard.InfoCardManager;

public class AtFriendItemView extends LinearLayout {
    private ImageView circleImageView;
    private RoundedImageView userAvatarRoundedImageView;
    private TextView userNameTextView;
    private XYUser user;
    private XYTopic topic;
    private SelectOrUnSelectUserListener selectOrUnSelectUserListener;//圆圈选中的监听
    private SelectUserListener selectUserListener;
    private View divider_view;
    private GradientDrawable titleShape;

    public AtFriendItemView(Context context, boolean isSetListenerAtInit) {
        super(context);
        // This is assigned before init so initViews sees the constructor value rather than the
        // field default of true. The listener fields are already initialized, because field
        // initializers run before the constructor body.
        this.isSetListenerAtInit = isSetListenerAtInit;
        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.at_friend_item_view, this, false), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        titleShape = new GradientDrawable();
        titleShape.setShape(GradientDrawable.RECTANGLE);
        titleShape.setCornerRadius(20 * Define.DENSITY);
        circleImageView = (ImageView) findViewById(R.id.iv_circle);
        userAvatarRoundedImageView = (RoundedImageView) findViewById(R.id.riv_user_avatar);
        userNameTextView = (TextView) findViewById(R.id.tv_user_name);
        divider_view = findViewById(R.id.item_divider);
        if (isSetListenerAtInit) {
            circleImageView.setOnClickListener(selectOrUnSelectClickListener);
            userAvatarRoundedImageView.setOnClickListener(openUserCardClickListener);
            setOnClickListener(wholeViewClickListener);
        }
    }

    /**
     * user must be non-null. A null nickname and an empty one both clear the name, so a reused row
     * never keeps the previous user's name. The same placeholder drawable is passed for all three
     * image arguments. The circle state is not reset here; call setCircleImageSelected when
     * rebinding.
     */
    public void setUser(XYUser user, XYTopic topic1, boolean isLast) {
        this.user = user;
        this.topic = topic1;
        //昵称
        if (TextUtils.isEmpty(user.getNickName()))
            userNameTextView.setText("");
        else
            userNameTextView.setText(user.getNickName());

        if (isLast) {
            divider_view.setVisibility(View.GONE);
        } else {
            divider_view.setVisibility(View.VISIBLE);
        }
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), userAvatarRoundedImageView, R.drawable.default_146px_light, R.drawable.default_146px_light, R.drawable.default_146px_light);
        userAvatarRoundedImageView.setShowCertificationIcon(user.isCertificate(), 15);
    }

    private boolean isShowUsercardOnClickAvatar = true;
    /**
     * The card opens only after setUser has bound a user.
     */
    private View.OnClickListener openUserCardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (isShowUsercardOnClickAvatar && user != null) {
                InfoCardManager.openUserCard(context, user.getId());
            }
        }
    };

    private boolean isSetListenerAtInit = true;
    private View.OnClickListener wholeViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (selectUserListener != null && user != null) {
                selectUserListener.onSelectUser(user);
            }
            // A row click runs the circle's toggle only when a select listener is set, and it runs
            // it as if the circle itself were clicked, so the icon, the flag and the reported
            // state change the same way on both paths.
            if (selectOrUnSelectUserListener != null) {
                selectOrUnSelectClickListener.onClick(circleImageView);
            }
        }
    };
    private View.OnClickListener selectOrUnSelectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The new state is the inverse of the view's selected flag. For example, an unselected
            // circle switches to the select icon, becomes selected, and onSelect(true, user) is
            // called; user is null if setUser has not run yet.
            boolean curSelected = !v.isSelected();
            if (v instanceof ImageView) {
                ((ImageView) v).setImageResource(curSelected ? R.drawable.voting_select_icon : R.drawable.voting_un_select_icon);
            }
            v.setSelected(curSelected);
            if (selectOrUnSelectUserListener != null) {
                selectOrUnSelectUserListener.onSelect(curSelected, user);
            }
        }
    };

    /**
     * Sets the icon and the view's selected flag together, so the next click toggles from what is
     * shown.
     */
    public void setCircleImageSelected(boolean isSelected){
        circleImageView.setImageResource(isSelected ? R.drawable.voting_select_icon : R.drawable.voting_un_select_icon);
        circleImageView.setSelected(isSelected);
    }

    public void setSelectOrUnSelectUserListener(SelectOrUnSelectUserListener selectOrUnSelectUserListener) {
        this.selectOrUnSelectUserListener = selectOrUnSelectUserListener;
    }

    private Context context;

    public interface SelectUserListener {
        void onSelectUser(XYUser user);
    }

    public interface SelectOrUnSelectUserListener {
        void onSelect(boolean curSelected, XYUser user);
    }
}
