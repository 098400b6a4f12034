/*
 * Draws one user's round avatar with an optional tag label, white dot, topic-manager marker and
 * number text, inflated from a fixed layout. Three binders prepare it for different places:
 * setUser uses a small 29dp avatar with an anonymous placeholder, setUserForAtPeople adds margins
 * around the avatar group, and setUserForNewsGallery uses a 42dp avatar whose tag and border
 * depend on whether a comment is given. In the gallery case a click on the whole view reports to a
 * NewsGalleryCallback, reading the user, comment and callback fields stored by the last bind. Each
 * binder dereferences the given user, so it must not be null.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYComment;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.utils.ThumbnailUtil;

public class PeopleAvatarView extends LinearLayout implements ClearMemoryObject {

    private Context            context;
    private ImageView          topicManageImageView;
    private ImageView          whiteDotImageView;
    private TextView           tagTextView;
    private RoundedImageView   avatorRoundedImageView;
    private TextView           numberTextView;
    private RelativeLayout     groupRelativeLayout;
    private XYUser             user;
    private XYComment          comment;
    private NewsGalleryCallback galleryCallback;

    public PeopleAvatarView(Context context) {
        super(context);
        this.context = context;
        // An OutOfMemoryError while inflating is caught and construction goes on without the
        // inflated content, so the views looked up in initViews would then be null.
        try {
            addView(LayoutInflater.from(context).inflate(R.layout.people_avatar_view, null), new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } catch (OutOfMemoryError e) {

        }
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        topicManageImageView = (ImageView) findViewById(R.id.iv_topic_manage);
        whiteDotImageView = (ImageView) findViewById(R.id.iv_white_dot);
        tagTextView = (TextView) findViewById(R.id.tv_tag);
        groupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_group);
        avatorRoundedImageView = (RoundedImageView) findViewById(R.id.riv_avator);
        numberTextView = (TextView) findViewById(R.id.tv_number);
    }

    public void setBelowAvatorTagTextViewVisibility(int visibility) {
        tagTextView.setVisibility(visibility);
        whiteDotImageView.setVisibility(visibility);
    }

    /**
     * Only the color changes; the border keeps its width and is just drawn in white.
     */
    public void setAvatorBorderGone() {
        avatorRoundedImageView.setBorderColor(getResources().getColor(R.color.white));
    }

    public void showAvatorBorder(int color, int boderWidth) {
        avatorRoundedImageView.setBorderWidth(boderWidth);
        avatorRoundedImageView.setBorderColor(color);
    }

    public void setUser(XYUser mUser, boolean isTopicManage, boolean isAnonymous) {
        this.user = mUser;
        // INVISIBLE keeps the number's space in the layout, unlike GONE, so the avatar does not
        // shift.
        numberTextView.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatorRoundedImageView.getLayoutParams();
        layoutParams.width = (int) (29 * Define.DENSITY);
        layoutParams.height = (int) (29 * Define.DENSITY);
        avatorRoundedImageView.setLayoutParams(layoutParams);
        if (isTopicManage) {
            topicManageImageView.setVisibility(VISIBLE);
        } else {
            topicManageImageView.setVisibility(GONE);
        }
        // The thumbnail is requested at 36dp square although the avatar is drawn at 29dp; at
        // DENSITY 2 that asks for 72 by 72 pixels. It is built even for anonymous users, so the
        // user is read either way.
        String avatarUrl = ThumbnailUtil.getThumbnailUrl(user.getAvatarUrl(), (int) (36 * Define.DENSITY), (int) (36 * Define.DENSITY));
        if (isAnonymous) {
            // Anonymous users get no URL and the dark default drawable for every state, so their
            // real avatar is never loaded.
            ImageCacheManager.getInstance().getImage(null, avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark);
        } else {
            ImageCacheManager.getInstance().getImage(avatarUrl, avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark,
                    R.drawable.default_146px_dark);
        }
    }

    public void setFirstUserLayoutParams() {
        // Meant for the first avatar in a row: zero left margin and a group width equal to the
        // 29dp avatar.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) groupRelativeLayout.getLayoutParams();
        layoutParams.width = (int) (29 * Define.DENSITY);
        layoutParams.leftMargin = 0;
        groupRelativeLayout.setLayoutParams(layoutParams);
    }

    public void setUserForAtPeople(XYUser people) {
        this.user = people;
        numberTextView.setVisibility(INVISIBLE);
        // Sets 7dp margins left and right and 8dp above and below on the group's params, and loads
        // the full avatar URL rather than a thumbnail.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) groupRelativeLayout.getLayoutParams();
        layoutParams.leftMargin = (int) (7 * Define.DENSITY);
        layoutParams.rightMargin = (int) (7 * Define.DENSITY);
        layoutParams.topMargin = (int) (8 * Define.DENSITY);
        layoutParams.bottomMargin = (int) (8 * Define.DENSITY);
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);
    }

    public void setUserForNewsGallery(XYUser user, XYComment comment, NewsGalleryCallback callback) {
        this.user = user;
        this.comment = comment;
        this.galleryCallback = callback;
        // A null comment marks the news author, shown with the "楼主" tag, white dot and blue
        // border. Any comment marks a commenter, tagged "改图" in green but with tag and dot hidden
        // and a white border until clicked.
        if (this.comment == null) {
            tagTextView.setText("楼主");
            tagTextView.setBackgroundResource(R.drawable.blue_button_shape);
            tagTextView.setVisibility(VISIBLE);
            whiteDotImageView.setVisibility(VISIBLE);
            // Border width is 2dp rounded to the nearest pixel: DENSITY 1.5 gives (int) 3.5 = 3,
            // DENSITY 2 gives (int) 4.5 = 4.
            showAvatorBorder(getResources().getColor(R.color.ciyuan_blue), (int) (2 * Define.DENSITY + 0.5f));
        } else {
            tagTextView.setText("改图");
            tagTextView.setBackgroundResource(R.drawable.green_button_shape);
            tagTextView.setVisibility(GONE);
            whiteDotImageView.setVisibility(INVISIBLE);
            showAvatorBorder(getResources().getColor(R.color.white), (int) (2 * Define.DENSITY + 0.5f));
        }
        numberTextView.setVisibility(INVISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatorRoundedImageView.getLayoutParams();
        layoutParams.width = (int) (42 * Define.DENSITY);
        layoutParams.height = (int) (42 * Define.DENSITY);
        avatorRoundedImageView.setLayoutParams(layoutParams);
        // The group gets a fixed 52 by 49 dp box around the 42dp avatar.
        LinearLayout.LayoutParams groupLayoutParams = (LinearLayout.LayoutParams) groupRelativeLayout.getLayoutParams();
        groupLayoutParams.height = (int) (49 * Define.DENSITY);
        groupLayoutParams.width = (int) (52 * Define.DENSITY);
        groupRelativeLayout.setLayoutParams(groupLayoutParams);
        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatorRoundedImageView, R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

        // A click does nothing without a callback. Otherwise the callback's reset runs first and
        // this view then shows its own tag and dot, so the clicked avatar ends up marked even if
        // the reset hid it. The author gets a blue border and a commenter a green one.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (galleryCallback != null) {
                    galleryCallback.onResetTagTextviewcallback();
                    tagTextView.setVisibility(VISIBLE);
                    whiteDotImageView.setVisibility(VISIBLE);
                    // Reads the field, not the bind argument, so a later rebind changes what a
                    // click reports.
                    if (PeopleAvatarView.this.comment == null) {
                        galleryCallback.onNewsUserCallback();
                        showAvatorBorder(getResources().getColor(R.color.ciyuan_blue), (int) (2 * Define.DENSITY + 0.5f));
                    } else {
                        galleryCallback.onCommentUserCallback(PeopleAvatarView.this.comment);
                        showAvatorBorder(getResources().getColor(R.color.green), (int) (2 * Define.DENSITY + 0.5f));
                    }
                }
            }
        });
    }

    public XYComment getComment() {
        return comment;
    }

    /**
     * Per click, onResetTagTextviewcallback is called first, followed by either onNewsUserCallback
     * or onCommentUserCallback.
     */
    public interface NewsGalleryCallback {
        void onCommentUserCallback(XYComment comment);

        void onNewsUserCallback();

        void onResetTagTextviewcallback();
    }

    /**
     * 描述：访客点击监听
     */
    public void setVisitorClickListener(OnClickListener onClickListener) {
        // Only the avatar image gets this listener, while the gallery listener sits on the whole
        // view.
        if (null != avatorRoundedImageView) {
            avatorRoundedImageView.setOnClickListener(onClickListener);
        }
    }

    @Override
    public void clearMemory(boolean onlyClearHiddenObject) {
        // The flag is not consulted; the avatar bitmap is always dropped, and the image stays
        // empty until the next bind loads it again.
        avatorRoundedImageView.setImageBitmap(null);
    }

}
