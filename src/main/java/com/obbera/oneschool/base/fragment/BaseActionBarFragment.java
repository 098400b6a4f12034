/*
 * Base fragment that places a subclass's content under an immersive action bar. onCreateView
 * inflates a shared container layout, looks up the action bar and the content frame, asks the
 * subclass for its view through getContentView, and adds that view to the frame. The protected
 * helpers forward to the action bar. Before onCreateView has run, they do nothing, or return 0 or
 * null.
 */
package com.obbera.oneschool.base.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.view.ActionBarImmersed;
import com.obbera.oneschool.base.view.ClearMemoryObject;

/**
 * 带有沉浸式actionbar的fragment基类
 */
public abstract class BaseActionBarFragment extends BaseFragment implements ClearMemoryObject {

    protected ActionBarImmersed mActionBarImmersed;
    private TextView tv_title;
    private FrameLayout view_content_container;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the root view's XML layout parameters are not applied; the
        // framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.base_actionbar_container, null);
        view_content_container = (FrameLayout) view.findViewById(R.id.view_content_container);
        mActionBarImmersed = (ActionBarImmersed) view.findViewById(R.id.actionbar_immersed);
        // Called each time the view is created. The returned view must not already have a parent,
        // or addView throws IllegalStateException.
        View view_content = getContentView();
        view_content_container.addView(view_content);
        return view;
    }

    /**
     * 设置imm actionbar的标题
     *
     * @param title 标题字符串
     */
    protected void setActionBarTitle(CharSequence title) {
        if (mActionBarImmersed != null) {
            // The title TextView is built once, white at 17 sp, and reused. Later calls only
            // change its text before handing it to the action bar again.
            if (tv_title == null) {
                tv_title = new TextView(getContext());
                tv_title.setTextColor(Color.WHITE);
                tv_title.setTextSize(17);
            }
            tv_title.setText(title);
            mActionBarImmersed.setTitleView(tv_title);
        }
    }

    /**
     * 设置imm actionbar的标题view
     *
     * @param title_view 标题view
     */
    protected void setActionBarTitleView(View title_view) {
        if (mActionBarImmersed != null) {
            mActionBarImmersed.setTitleView(title_view);
        }
    }

    /**
     * 设置imm actionbar的背景色
     *
     * @param color 颜色
     */
    protected void setActionBarBackgroundColor(int color) {
        if (mActionBarImmersed != null) {
            mActionBarImmersed.setBackgroundColor(color);
        }
    }

    /**
     * 获取imm actionbar得高度
     *
     * @return actionbar得高度
     */
    protected int getActionBarHeight() {
        if (mActionBarImmersed != null) {
            return mActionBarImmersed.getActionBarHeight();
        }
        // 0 means the action bar is not yet created.
        return 0;
    }

    /**
     * 添加imm actionbar的左边view
     *
     * @param index  所在的位置
     * @param leftMenu 左边view
     */
    protected void addActionBarLeftView(int index, View leftMenu) {
        if (mActionBarImmersed != null) {
            mActionBarImmersed.addLeftMenu(index, leftMenu);
        }
    }

    /**
     * 添加imm actionbar的右边view
     *
     * @param index  所在的位置
     * @param rightMenu 右边view
     */
    protected void addActionBarRightView(int index, View rightMenu) {
        if (mActionBarImmersed != null) {
            mActionBarImmersed.addRightMenu(index, rightMenu);
        }
    }

    /**
     * 获取imm actionbar
     *
     * @return imm actionbar
     */
    protected ActionBarImmersed getActionBarImmersed() {
        return mActionBarImmersed;
    }

    protected boolean isOverrideActionBar() {
        return true;
    }

    /**
     * Supplies the content placed below the action bar; called from onCreateView.
     */
    protected abstract View getContentView();
}
