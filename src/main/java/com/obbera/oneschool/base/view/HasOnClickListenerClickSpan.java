/*
 * Lets a span inside a TextView reuse an ordinary View.OnClickListener; with a null listener the
 * span does nothing.
 */
package com.obbera.oneschool.base.view;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 点击时交给指定 OnClickListener 处理的文字链接，不加下划线。
 */
public class HasOnClickListenerClickSpan extends ClickableSpan {

    private View.OnClickListener onClickListener;

    public HasOnClickListenerClickSpan(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    @Override
    public void onClick(View widget) {
        if (onClickListener != null) {
            onClickListener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan adds neither its underline nor its link color, and
        // the text keeps the TextView's own color.
        ds.setUnderlineText(false);
    }
}
