/*
 * Shows a full-screen PopupWindow over the activity's decor view and animates one content view
 * instead of using window animations. The constructor asks the subclass for its root view, its
 * animated view and its tap-to-dismiss view, so those hooks run before the subclass constructor
 * body. dismiss plays the exit animation and posts the real close after the animation's duration.
 * The isExiting flag and that posted task are shared with showPopupWindow and dismissWithOutAnima,
 * which both cancel a pending close.
 */
package com.obbera.oneschool.base.pop;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

/**
 * 全屏弹出窗口基类：子类给出整个弹窗视图、做动画的内容视图和点击即关闭的视图（一般是半透明背景），
 * 以及显示、关闭时的动画。
 */
public abstract class BasePopupWindow {

    protected Activity mContext;
    protected View mPopupView;
    protected PopupWindow mPopupWindow;
    private View mAnimaView;
    private boolean isExiting;

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            isExiting = false;
            mPopupWindow.dismiss();
        }
    };

    public BasePopupWindow(Activity context) {
        // mContext must be set before getPopupView, because subclasses inflate through
        // getPopupViewById, which reads it. Likewise mPopupView must exist before getAnimaView
        // calls findViewById. Subclass fields are still uninitialized while these hooks run.
        mContext = context;
        mPopupView = getPopupView();
        mPopupWindow = new PopupWindow(mPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A non-null background, together with focusable, lets PopupWindow take the back key and
        // close on it.
        mPopupWindow.setBackgroundDrawable(new ColorDrawable());
        mPopupWindow.setFocusable(true);
        // Style 0 turns off the window's own animation, so only the view animations from
        // getShowAnimation and getExitAnimation play.
        mPopupWindow.setAnimationStyle(0);
        mAnimaView = getAnimaView();
        View dismissView = getClickToDismissView();
        if (dismissView != null) {
            // Child views with their own click listeners consume their taps, so only taps that
            // reach this view itself close the popup.
            dismissView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
    }

    /** 整个弹窗视图，一般用 getPopupViewById 加载 */
    public abstract View getPopupView();

    /** 做显示、关闭动画的视图 */
    public abstract View getAnimaView();

    protected abstract Animation getShowAnimation();

    protected abstract View getClickToDismissView();

    /** 关闭动画，null 表示直接关闭 */
    public Animation getExitAnimation() {
        return null;
    }

    public View findViewById(int id) {
        return mPopupView.findViewById(id);
    }

    protected View getPopupViewById(int layoutRes) {
        return LayoutInflater.from(mContext).inflate(layoutRes, null);
    }

    /** 竖直方向从 start 平移到 end（像素） */
    protected Animation getTranslateAnimation(int start, int end, int durationMs) {
        // The deltas are pixels relative to the view's laid-out position. For example, start 800
        // and end 0 slide the content up from 800 px below into place.
        Animation animation = new TranslateAnimation(0, 0, start, end);
        animation.setDuration(durationMs);
        // Fill-after holds the end position, so an exit animation keeps the content off screen
        // until the delayed close runs.
        animation.setFillAfter(true);
        animation.setInterpolator(new DecelerateInterpolator());
        return animation;
    }

    public void showPopupWindow() {
        // Cancels a close still pending from dismiss, so reopening during the exit animation is
        // not undone by the old task.
        mPopupView.removeCallbacks(dismissRunnable);
        isExiting = false;
        if (!mPopupWindow.isShowing()) {
            mPopupWindow.showAtLocation(mContext.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        }
        Animation showAnimation = getShowAnimation();
        // The show animation is replayed even when the window was already showing.
        if (showAnimation != null && mAnimaView != null) {
            mAnimaView.startAnimation(showAnimation);
        }
    }

    public boolean isShowing() {
        return mPopupWindow.isShowing();
    }

    /** 播完关闭动画后关闭 */
    public void dismiss() {
        // This guard stops a second dismiss during the exit animation from restarting it and
        // posting a second close.
        if (isExiting || !mPopupWindow.isShowing()) {
            return;
        }
        Animation exitAnimation = getExitAnimation();
        if (exitAnimation == null || mAnimaView == null) {
            mPopupWindow.dismiss();
            return;
        }
        isExiting = true;
        mAnimaView.startAnimation(exitAnimation);
        // With the subclasses' 300 ms exit animation, the window closes about 300 ms after this
        // call.
        mPopupView.postDelayed(dismissRunnable, exitAnimation.getDuration());
    }

    public void dismissWithOutAnima() {
        // Closes at once and drops any animated close that is still pending.
        mPopupView.removeCallbacks(dismissRunnable);
        isExiting = false;
        mPopupWindow.dismiss();
    }
}
