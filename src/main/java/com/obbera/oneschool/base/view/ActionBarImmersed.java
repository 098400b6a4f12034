/*
 * A bar with left, center and right menu containers that sizes itself to a fixed height and, when
 * translucent on API 19 and later, grows by the status bar height and pads its top by that amount
 * so its content sits below the status bar. The constructors pick the height and route it through
 * setActionBarHeight. onFinishInflate must run before the menu and title methods, because it finds
 * the containers they fill.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obbera.oneschool.R;

import java.lang.reflect.Field;

public class ActionBarImmersed extends LinearLayout {

    public ActionBarImmersed(Context context) {
        super(context);
        init(null);
    }

    public ActionBarImmersed(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public ActionBarImmersed(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        final int ACTIONBAR_HEIGHT_DEFAULT = 42;
        int height_from_xml = 0;
        if (attrs != null) {
            // The attribute is read as a raw integer; a missing or non-positive value falls back
            // to 42 dp converted to px.
            height_from_xml = attrs.getAttributeIntValue("android", "layout_height", 0);
        }
        if (height_from_xml <= 0) {
            height_from_xml = dpToPx(ACTIONBAR_HEIGHT_DEFAULT);
        }
        setActionBarHeight(height_from_xml);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        view_menu_left = (LinearLayout) findViewById(R.id.actionbar_view_menu_left);
        view_menu_center = (LinearLayout) findViewById(R.id.actionbar_view_menu_center);
        view_menu_right = (LinearLayout) findViewById(R.id.actionbar_view_menu_right);
    }


    public void setActionBarHeight(int height) {
        setActionBarHeight(height , true);
    }

    /**
     * An existing view with the same tag in the left container is removed first, so adding tag 3
     * twice leaves one view, now placed last.
     */
    public void addLeftMenu(int tag , View child ) {
        child.setTag(tag);
        View view = view_menu_left.findViewWithTag(tag);
        if (view != null) {
            view_menu_left.removeView(view);
        }
        view_menu_left.addView(child);
    }

    public void addRightMenu(int tag , View child ) {
        child.setTag(tag);
        View view = view_menu_right.findViewWithTag(tag);
        if (view != null) {
            view_menu_right.removeView(view);
        }
        view_menu_right.addView(child);
    }

    /**
     * For example, a height of 126 px and a 63 px status bar give a 189 px bar with 63 px top
     * padding. The new params are set in a posted Runnable, so getActionBarHeight already returns
     * the new value before the layout changes.
     */
    public void setActionBarHeight(int height , boolean translucent) {
        int statusBarHeight = 0;
        if (translucent && Build.VERSION.SDK_INT >= 19) {
            statusBarHeight = getStatusBarHeight();
            height += statusBarHeight;
            setPadding(0 , statusBarHeight, 0 , 0);
        }
        final FrameLayout.LayoutParams lps = new FrameLayout.LayoutParams(-1 , height);
        actionBarHeight = height;
        post(new Runnable() {
            @Override
            public void run() {
                setLayoutParams(lps);
            }
        });
    }

    public void setTitleView(View titleView) {
        if (view_menu_center != null) {
            view_menu_center.removeAllViews();
            if (titleView != null) {
                view_menu_center.addView(titleView);
            }
        }
    }

    public int getActionBarHeight() {
        return actionBarHeight;
    }

    /**
     * Reads the internal status_bar_height resource id by reflection; any failure is printed and
     * gives 0, which adds no height or padding.
     */
    public int getStatusBarHeight() {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(obj).toString());
            result = getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * 根据dp转化获取px
     * @param dp
     */
    public int dpToPx(float dp) {
        float density = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
        // For example, 42 dp at density 2.0 is 84.0; values above 0 but at most 1 become 1 before
        // truncation to int.
        if (density != 0.0f && density <= 1.0f) {
            density = 1;
        }
        return (int) density;

    }

    private int actionBarHeight;

    private LinearLayout view_menu_left;
    private LinearLayout view_menu_right;
    private LinearLayout view_menu_center;

}
