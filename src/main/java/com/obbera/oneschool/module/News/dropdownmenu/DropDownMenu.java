/*
 * Builds a vertical filter menu with a 40 dp row of tab labels, a 1 px divider, and a stack below
 * holding the caller's content, a translucent mask and one option view per tab. setDropDownMenu
 * adds tabs and option views in the same index order, so tab i opens option view i. switchMenu and
 * closeMenu share currentTabPosition, where -1 means nothing is open. Tab 0 opens a school picker
 * instead of an option view, and tabs 2 and 3 are hidden unless their flags are set, though they
 * keep their index slots.
 */
package com.obbera.oneschool.module.News.dropdownmenu;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.module.News.utils.FilterUtil;

import java.util.List;

/**
 * 筛选下拉菜单：一排标签，点开一个标签就在下面展开它的选项视图，点半透明遮罩或再点标签收起。
 * 第一个标签（学校）不展开列表，而是弹出学校选择器；第三、四个标签（地区、标签）只在有选项时显示。
 */
public class DropDownMenu extends LinearLayout {

    private static final int SCHOOL_TAB = 0;
    private static final int HOMETOWN_TAB = 2;
    private static final int TAG_TAB = 3;

    private final LinearLayout tabMenuView;
    private final FrameLayout containerView;
    private final FrameLayout popupMenuViews;
    private final View maskView;
    /**
     * Only closeMenu resets this to -1, and setTabText does nothing while it is -1.
     */
    private int currentTabPosition = -1;

    public DropDownMenu(Context context) {
        this(context, null);
    }

    public DropDownMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabMenuView = new LinearLayout(context);
        tabMenuView.setBackgroundColor(getResources().getColor(R.color.white));
        addView(tabMenuView, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        View underLine = new View(context);
        underLine.setBackgroundColor(getResources().getColor(R.color.notification_divider));
        addView(underLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));

        containerView = new FrameLayout(context);
        addView(containerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        maskView = new View(context);
        maskView.setVisibility(GONE);
        maskView.setBackgroundColor(getResources().getColor(R.color.translucent_black));
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
        // The mask goes in before the option holder, so the holder draws above it; the content
        // view inserted later at index 0 ends up below both.
        containerView.addView(maskView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        popupMenuViews = new FrameLayout(context);
        popupMenuViews.setBackgroundColor(getResources().getColor(R.color.white));
        containerView.addView(popupMenuViews, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private int dp(int value) {
        // The cast truncates toward zero, so at density 2.75, dp(40) gives 110 pixels.
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /**
     * 重建标签和选项视图（重复调用不会叠加）。contentView 不为 null 时放在选项视图下面。
     */
    public void setDropDownMenu(List<String> tabTexts, List<View> popupViews, View contentView,
                                boolean hasHometownFilter, boolean hasTagFilter) {
        // Closing first clears currentTabPosition, so no stale index points into the views about
        // to be removed.
        closeMenu();
        tabMenuView.removeAllViews();
        popupMenuViews.removeAllViews();
        if (contentView != null) {
            // Removing before re-adding stops a repeated call with the same content view from
            // adding it twice, and index 0 puts it under the mask and options.
            containerView.removeView(contentView);
            containerView.addView(contentView, 0);
        }
        for (int i = 0; i < tabTexts.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine(true);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            tab.setTextColor(getResources().getColor(R.color.dark_grey));
            tab.setText(tabTexts.get(i));
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchMenu(position);
                }
            });
            // Hidden tabs are still added, so tab and option indices stay aligned; GONE tabs take
            // no width, and the visible ones share the row equally through weight 1.
            if ((i == HOMETOWN_TAB && !hasHometownFilter) || (i == TAG_TAB && !hasTagFilter)) {
                tab.setVisibility(GONE);
            }
            tabMenuView.addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            // popupViews must hold at least as many entries as tabTexts, because each tab index
            // reads the option view with the same index.
            View popup = popupViews.get(i);
            // A view can have only one parent, so an option view kept from an earlier call is
            // detached before it is added here.
            if (popup.getParent() != null) {
                ((ViewGroup) popup.getParent()).removeView(popup);
            }
            popup.setVisibility(GONE);
            popupMenuViews.addView(popup, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    private void switchMenu(int position) {
        // Tapping the tab that is already open acts as a toggle and only closes it.
        if (position == currentTabPosition) {
            closeMenu();
            return;
        }
        closeMenu();
        // The school tab leaves currentTabPosition at -1, so it is never highlighted and the mask
        // stays hidden while the picker shows.
        if (position == SCHOOL_TAB) {
            // 学校由选择器选出，选中后选择器写回这个标签的文字
            FilterUtil.getInstance().showSchoolPicker((Activity) getContext(),
                    (TextView) tabMenuView.getChildAt(position), null);
            return;
        }
        // Example: with tab 1 open, tapping tab 2 first closes tab 1 (grey text, option view
        // hidden), then highlights tab 2 and shows option view 2 with the mask.
        currentTabPosition = position;
        ((TextView) tabMenuView.getChildAt(position)).setTextColor(getResources().getColor(R.color.ciyuan_blue));
        popupMenuViews.getChildAt(position).setVisibility(VISIBLE);
        maskView.setVisibility(VISIBLE);
    }

    /** 设置当前展开的标签的文字 */
    public void setTabText(String text) {
        if (currentTabPosition != -1) {
            ((TextView) tabMenuView.getChildAt(currentTabPosition)).setText(text);
        }
    }

    public void closeMenu() {
        if (currentTabPosition != -1) {
            ((TextView) tabMenuView.getChildAt(currentTabPosition)).setTextColor(getResources().getColor(R.color.dark_grey));
            popupMenuViews.getChildAt(currentTabPosition).setVisibility(GONE);
            currentTabPosition = -1;
        }
        // The mask is hidden even when no tab was open.
        maskView.setVisibility(GONE);
    }
}
