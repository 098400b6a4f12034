/*
 * A vertical LinearLayout that stacks a header tip, the subclass's scrolling view and a footer
 * tip. The tips start at height 0 and grow with the finger while pulling. onInterceptTouchEvent
 * picks a direction once a drag passes the touch slop and the scrolling view is at that edge.
 * onTouchEvent then resizes the tip, and on release past the trigger height it marks refreshing
 * and calls the listener. The host must call onRefreshComplete when its work ends; until then
 * refreshing blocks new pulls and setRefreshing.
 */
package com.obbera.oneschool.base.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;

/**
 * 下拉刷新、上拉加载的容器：头部提示、可刷新的视图、底部提示竖直排列。
 * 在顶部下拉松手触发 onPullDownToRefresh，在底部上拉松手触发 onPullUpToLoadMore。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        /**
         * DISABLED turns off both dragging and setRefreshing; BOTH allows either direction.
         */
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean canPullDown() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean canPullUp() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToLoadMore(PullToRefreshBase<V> refreshView);
    }

    /** 拉动距离与提示高度之比 */
    private static final float FRICTION = 2.0f;

    private T refreshableView;
    private TextView headerView;
    private TextView footerView;
    private Mode mode = Mode.PULL_FROM_START;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private boolean ignoreSizeChange;
    /** 0 未拉动，1 下拉中，-1 上拉中 */
    private int pullDirection;
    private float downY;
    /**
     * Minimum finger travel in pixels before a move counts as a drag.
     */
    private final int touchSlop;
    private final int triggerHeight;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // The trigger is 56 dp in pixels. At density 2 that is 112 px, and because of FRICTION the
        // finger must move 224 px to reach it.
        triggerHeight = (int) (56 * getResources().getDisplayMetrics().density);
        headerView = createTipView(context);
        footerView = createTipView(context);
        refreshableView = createRefreshableView(context, attrs);
        // The tips start at height 0, so they are hidden; the scrolling view gets weight 1 and
        // takes all the height left over.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        addView(footerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    private TextView createTipView(Context context) {
        TextView tip = new TextView(context);
        tip.setGravity(Gravity.CENTER);
        tip.setTextColor(getResources().getColor(R.color.gray_text));
        return tip;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 列表已到顶部，可开始下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 列表已到底部，可开始上拉 */
    protected abstract boolean isReadyForPullEnd();

    public T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public void setIgnoreSizeChange(boolean ignoreSizeChange) {
        this.ignoreSizeChange = ignoreSizeChange;
    }

    /**
     * 显示刷新提示并通知监听者（在下一轮消息中）：PULL_FROM_END 时为加载更多，DISABLED 时什么也不做。
     */
    public void setRefreshing() {
        if (refreshing || mode == Mode.DISABLED) {
            return;
        }
        // PULL_FROM_START and BOTH both refresh from the top; only PULL_FROM_END shows the loading
        // footer.
        final boolean pullUp = mode == Mode.PULL_FROM_END;
        startRefreshing(pullUp);
        post(new Runnable() {
            @Override
            public void run() {
                callListener(pullUp);
            }
        });
    }

    /** 刷新或加载结束，收起提示 */
    public void onRefreshComplete() {
        refreshing = false;
        pullDirection = 0;
        setTipHeight(headerView, 0);
        setTipHeight(footerView, 0);
    }

    /**
     * The tip snaps to exactly triggerHeight, whatever height it was pulled to.
     */
    private void startRefreshing(boolean pullUp) {
        refreshing = true;
        if (pullUp) {
            footerView.setText(R.string.ptr_loading);
            setTipHeight(footerView, triggerHeight);
        } else {
            headerView.setText(R.string.ptr_refreshing);
            setTipHeight(headerView, triggerHeight);
        }
    }

    private void callListener(boolean pullUp) {
        if (listener == null) {
            return;
        }
        if (pullUp) {
            listener.onPullUpToLoadMore(this);
        } else {
            listener.onPullDownToRefresh(this);
        }
    }

    private void setTipHeight(TextView tip, int height) {
        // The cast holds because the constructor added both tips with LinearLayout params.
        LayoutParams params = (LayoutParams) tip.getLayoutParams();
        params.height = height;
        tip.setLayoutParams(params);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, the container never intercepts, so the list scrolls normally and no
        // second pull can begin.
        if (refreshing || mode == Mode.DISABLED) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                // Resetting on every down keeps a direction from carrying over from a previous
                // gesture.
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                // Example: with touchSlop 16 px, a 20 px downward move at the top in
                // PULL_FROM_START sets direction 1. Once set, the direction is not cleared during
                // the gesture.
                if (dy > touchSlop && mode.canPullDown() && isReadyForPullStart()) {
                    pullDirection = 1;
                } else if (dy < -touchSlop && mode.canPullUp() && isReadyForPullEnd()) {
                    pullDirection = -1;
                }
                // Returning true takes the rest of the gesture from the scrolling view and sends
                // it to onTouchEvent.
                return pullDirection != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no direction, touches that reach the container directly are not consumed.
        if (pullDirection == 0 || refreshing) {
            return false;
        }
        TextView tip = pullDirection > 0 ? headerView : footerView;
        // downY is still the down position, so the height includes the slop distance. Multiplying
        // by pullDirection makes upward drags positive for the footer, and max clamps a reversed
        // drag to 0. Example: pulling down 150 px gives height 75; pulling up 300 px gives dy
        // -300, and -300 × -1 / 2 = 150.
        int height = (int) (Math.max(0, (event.getY() - downY) * pullDirection) / FRICTION);
        // Example at density 2: height 75 is below 112 and shows the pull hint; 120 shows the
        // release hint.
        boolean ready = height >= triggerHeight;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (pullDirection > 0) {
                    tip.setText(ready ? R.string.ptr_release_to_refresh : R.string.ptr_pull_down);
                } else {
                    tip.setText(ready ? R.string.ptr_release_to_load : R.string.ptr_pull_up);
                }
                setTipHeight(tip, height);
                return true;
            case MotionEvent.ACTION_UP:
                boolean pullUp = pullDirection < 0;
                if (ready) {
                    startRefreshing(pullUp);
                    // The listener is called synchronously here, unlike setRefreshing, which posts
                    // the call.
                    callListener(pullUp);
                } else {
                    // A short release collapses the tip and clears the direction without notifying
                    // the listener.
                    onRefreshComplete();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture collapses the tip the same way and never calls the listener.
                onRefreshComplete();
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 尺寸变化（如弹出键盘）时收起未松手的拉动提示；设置忽略后保持不变
        if (!ignoreSizeChange && !refreshing && pullDirection != 0) {
            onRefreshComplete();
        }
    }
}
