// Stand-in for Tencent TUIKit (com.tencent.qcloud.uikit): plain views over the in-memory IM stand-in, not the vendor's code.
package com.tencent.qcloud.uikit.common.component.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A title bar: a back control on the left and a title. */
public class PageTitleBar extends LinearLayout {
    private final TextView leftView;
    private final TextView titleView;

    public PageTitleBar(Context context) {
        this(context, null);
    }

    public PageTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        leftView = new TextView(context);
        leftView.setText("返回");
        addView(leftView);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextSize(17);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    public void setLeftClick(OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
