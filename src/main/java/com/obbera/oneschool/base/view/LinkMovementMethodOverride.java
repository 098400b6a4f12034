/*
 * Touch listener for span text: it maps a down or up to a character and consumes the touch only
 * over a ClickableSpan, clicking that span on up.
 */
package com.obbera.oneschool.base.view;

import android.text.Layout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 只在点到链接（ClickableSpan）时处理触摸，其余触摸交还给 TextView 及其父视图（如条目点击）。
 */
public class LinkMovementMethodOverride implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!(v instanceof TextView)) {
            return false;
        }
        TextView widget = (TextView) v;
        CharSequence text = widget.getText();
        int action = event.getAction();
        // Moves, cancels and non-Spanned text return false, so TextView and its parents handle
        // them as usual.
        if (!(text instanceof Spanned) || (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN)) {
            return false;
        }
        Layout layout = widget.getLayout();
        if (layout == null) {
            return false;
        }
        // Padding is removed and scroll added, so a scrolled TextView still maps the touch to the
        // right character.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        int line = layout.getLineForVertical(y);
        int offset = layout.getOffsetForHorizontal(line, x);
        ClickableSpan[] links = ((Spanned) text).getSpans(offset, offset, ClickableSpan.class);
        if (links.length == 0) {
            return false;
        }
        // Down is consumed too, which keeps the following up on this view; only the first span
        // found at the offset is clicked.
        if (action == MotionEvent.ACTION_UP) {
            links[0].onClick(widget);
        }
        return true;
    }
}
