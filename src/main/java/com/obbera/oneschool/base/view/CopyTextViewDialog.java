/*
 * Shows arbitrary text as a selectable TextView, so the user picks the part to copy with the
 * system selection handles.
 */
package com.obbera.oneschool.base.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obbera.oneschool.R;

/**
 * 自由复制文字的对话框：整段文字可选中，用户自己选取要复制的部分。
 */
public class CopyTextViewDialog extends Dialog {

    private TextView copyTextView;

    public CopyTextViewDialog(Context context) {
        super(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        copyTextView = new TextView(context);
        copyTextView.setPadding(padding, padding, padding, padding);
        copyTextView.setTextColor(context.getResources().getColor(R.color.dark_grey));
        copyTextView.setTextIsSelectable(true);
        // The ScrollView lets long text scroll inside the dialog. The padding is 16dp converted to
        // pixels above.
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(copyTextView);
        setContentView(scrollView);
        setCanceledOnTouchOutside(true);
    }

    public void setCopyText(String copyText) {
        copyTextView.setText(copyText);
    }
}
