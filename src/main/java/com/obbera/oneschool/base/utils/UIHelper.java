/*
 * UI helpers: toasts that always show on the main thread, pixel and screen-size conversions,
 * timeline image limits used by ThumbnailUtil, touch-area and layout tweaks, list scrolling, and
 * rows of equal-width buttons built from ClickEventObj lists. addSameKindViewGroupCount collects
 * each row's size into a list that createButtonToViewgroup reads. All rows should therefore be
 * counted before any row is built.
 */
package com.obbera.oneschool.base.utils;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.bean.ClickEventObj;
import com.obbera.oneschool.base.pulltorefresh.PullToRefreshListView;
import com.obbera.oneschool.module.News.view.SelectorImageview;

import java.util.ArrayList;
import java.util.List;

/**
 * 界面相关的工具方法：提示、尺寸、视图操作
 */
public class UIHelper {

    /**
     * The bad, good and plain variants all end in the same short toast; they differ only in name.
     */
    public static void ToastBadMessage(String message) {
        showToast(message);
    }

    /**
     * The id must be a string resource; it is resolved on the calling thread, before any switch to
     * the main thread.
     */
    public static void ToastBadMessage(int resId) {
        showToast(XiaoYouApp.getAppContext().getString(resId));
    }

    public static void ToastGoodMessage(String message) {
        showToast(message);
    }

    public static void ToastGoodMessage(int resId) {
        showToast(XiaoYouApp.getAppContext().getString(resId));
    }

    public static void ToastMessage(String message) {
        showToast(message);
    }

    /**
     * Toast 只能在主线程显示，其他线程的调用转到主线程
     */
    private static void showToast(final String message) {
        // Comparing loopers detects the main thread. A background thread without a looper gets
        // null here and takes the posting branch.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(XiaoYouApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
        } else {
            // message is final so the Runnable can show it later on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(XiaoYouApp.getAppContext(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static int dipToPx(float dip) {
        // Adding 0.5 before the cast rounds to the nearest pixel; e.g. 10 dp at density 2.75 is
        // 27.5, giving 28.
        return (int) (dip * XiaoYouApp.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * context 可为 null，此时用应用的 context
     */
    public static int getScreenWidthPix(Context context) {
        // Either context's display metrics give the current screen width in pixels.
        Context ctx = context != null ? context : XiaoYouApp.getAppContext();
        return ctx.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeightPix(Context context) {
        Context ctx = context != null ? context : XiaoYouApp.getAppContext();
        return ctx.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 时间线单图的最大显示宽度：屏宽的 2/3
     */
    public static int getTimelineResizeMaxWidth() {
        // E.g. a 1080-pixel screen gives 720. The application context is used, and ThumbnailUtil
        // sizes its request from this value.
        return getScreenWidthPix(null) * 2 / 3;
    }

    /**
     * 时间线单图的最大显示高度：最大宽度的 4/3
     */
    public static int getTimelineResizeMaxHeight() {
        // Keeps a 3:4 box; e.g. a width of 720 gives a height of 960.
        return getTimelineResizeMaxWidth() * 4 / 3;
    }

    public static void setViewWidthAndHeight(View view, int width, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // A view not yet in a layout has no params, so new ones are made. Otherwise the existing
        // params, of the parent's type, are edited in place.
        if (params == null) {
            params = new ViewGroup.LayoutParams(width, height);
        } else {
            params.width = width;
            params.height = height;
        }
        // Setting the params again requests a new layout; editing the fields alone would not.
        view.setLayoutParams(params);
    }

    /**
     * 扩大 view 的点击区域（像素）
     */
    public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
                                               final int left, final int right) {
        // A detached view has no parent, and the call does nothing.
        final View parent = (View) view.getParent();
        if (parent == null) {
            return;
        }
        // Posting waits until after layout, so getHitRect returns real bounds.
        parent.post(new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                view.getHitRect(bounds);
                bounds.top -= top;
                bounds.bottom += bottom;
                bounds.left -= left;
                bounds.right += right;
                // The parent holds one TouchDelegate, so this replaces any set earlier for a
                // sibling. E.g. a hit rect of (10,10,50,50) with 20 on every side becomes
                // (-10,-10,70,70).
                parent.setTouchDelegate(new TouchDelegate(bounds, view));
            }
        });
    }

    /**
     * 在 SelectorImageview 上显示或隐藏附加图（如 GIF 标记）
     */
    public static void showDrawableForSelectorImageview(boolean isShow, ImageView imageView, Drawable drawable, int position) {
        // Other ImageViews are ignored silently.
        if (!(imageView instanceof SelectorImageview)) {
            return;
        }
        SelectorImageview selectorImageview = (SelectorImageview) imageView;
        // When hiding, the previous drawable and position are kept.
        if (isShow) {
            selectorImageview.setDrawExtraResource(drawable);
            selectorImageview.setDrawPosition(position);
        }
        selectorImageview.setShowDrawable(isShow);
        // invalidate forces a redraw so the change shows at once.
        selectorImageview.invalidate();
    }

    public static void clearImageViewMemory(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // Cancels any pending Glide load for the view before the drawable is dropped, so a late
        // result doesn't reappear.
        Glide.clear(imageView);
        imageView.setImageDrawable(null);
    }

    public static void hideInputMethod(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // A view not attached to a window has a null token, and no keyboard is hidden.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void scrollToTop(PullToRefreshListView pullToRefreshListView) {
        // Jumps without animation, on the list inside the pull-to-refresh wrapper.
        pullToRefreshListView.getRefreshableView().setSelection(0);
    }

    public static void smoothScrollToTop(ListView listView) {
        // Animates the scroll instead, on a plain ListView.
        listView.smoothScrollToPosition(0);
    }

    /**
     * 记录一行按钮的个数，用于各行按钮等宽
     */
    public static void addSameKindViewGroupCount(ArrayList<Integer> counts, List<ClickEventObj> list) {
        // A null list adds nothing, so it never affects the widest count.
        if (list != null) {
            counts.add(list.size());
        }
    }

    /**
     * 按 ClickEventObj 生成图标加文字的按钮放入 viewGroup，按钮 id 为 clickCode。
     * 按钮宽度为屏宽除以各行中最多的按钮数；counts 为 null 时按本行个数。
     */
    public static void createButtonToViewgroup(LayoutInflater inflater, List<ClickEventObj> list,
                                               LinearLayout viewGroup, View.OnClickListener listener,
                                               ArrayList<Integer> counts) {
        if (list == null || list.isEmpty() || viewGroup == null) {
            return;
        }
        // Starts from this row's size and raises it to the largest recorded count. The list is
        // non-empty here, so the divisor is at least 1.
        int maxCount = list.size();
        if (counts != null) {
            for (Integer count : counts) {
                maxCount = Math.max(maxCount, count);
            }
        }
        // E.g. recorded counts of 3 and 5, a 4-button row and a 1080-pixel screen give 1080/5 =
        // 216 per button, so buttons in every row share the same width.
        int itemWidth = getScreenWidthPix(inflater.getContext()) / maxCount;
        for (ClickEventObj obj : list) {
            // Inflated with viewGroup for its layout params but not attached; addView below
            // attaches it with the computed width.
            View button = inflater.inflate(R.layout.click_event_button_view, viewGroup, false);
            ((ImageView) button.findViewById(R.id.iv_click_event_icon)).setImageResource(obj.imageResource);
            ((TextView) button.findViewById(R.id.tv_click_event_title)).setText(obj.titleRes);
            // The id is the clickCode, so the shared listener tells the buttons apart by getId.
            button.setId(obj.clickCode);
            button.setOnClickListener(listener);
            viewGroup.addView(button, new LinearLayout.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }
}
