/*
 * Bottom sheet for the user's own comment, with delete and cancel rows. It slides its content up
 * from 800 px below over 300 ms and slides it back down on close. Row taps go only to the
 * DeleteCallback and do not close the popup; taps on the root view outside the rows close it.
 */
package com.obbera.oneschool.base.pop;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.obbera.oneschool.R;

/**
 * 自己评论的操作弹窗：删除、取消。
 */
public class PopupCommentDelete extends BasePopupWindow implements View.OnClickListener {

    private DeleteCallback deleteCallback;

    public PopupCommentDelete(Activity context) {
        super(context);
        // setDeleteCallback must be called before these rows can be tapped, because onClick calls
        // the callback without a null check.
        findViewById(R.id.tv_delete).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /** 显示操作按钮（删除），它在布局里默认隐藏 */
    public void showReplyButton() {
        findViewById(R.id.tv_delete).setVisibility(View.VISIBLE);
    }

    public void setDeleteCallback(DeleteCallback deleteCallback) {
        this.deleteCallback = deleteCallback;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_delete) {
            deleteCallback.delete();
        } else {
            deleteCallback.cancel();
        }
    }

    @Override
    protected Animation getShowAnimation() {
        return getTranslateAnimation(800, 0, 300);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 300);
    }

    @Override
    protected View getClickToDismissView() {
        // The root covers the whole screen, so a tap anywhere outside the content rows closes the
        // sheet.
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_comment_delete);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public interface DeleteCallback {
        void delete();

        void cancel();
    }
}
