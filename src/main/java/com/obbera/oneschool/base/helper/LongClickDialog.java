/*
 * Shows a dialog holding one centered text row per label, each row wired to the click listener at
 * the same index. The rows are added into the ll_group container of the inflated layout. show()
 * does nothing until setOperationTextAndClickListener has accepted a valid pair of arrays, so
 * callers must supply the items before showing.
 */
package com.obbera.oneschool.base.helper;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.utils.UIHelper;

public class LongClickDialog extends Dialog {

    private Context context;
    private LinearLayout groupLinearLayout;
    private String[] operationText;
    private View.OnClickListener[] onClickListeners;
    /**
     * Becomes true only after a call with non-null arrays of equal length; show() checks it so an
     * empty dialog never appears.
     */
    private boolean isSetDialog = false;

    public LongClickDialog(Context context) {
        this(context, R.style.ProgressDialogTheme);
    }


    public LongClickDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        setContentView(R.layout.long_click_dialog_view);

        groupLinearLayout = (LinearLayout) findViewById(R.id.ll_group);
    }

    public void setOperationTextAndClickListener(String[] operationText, View.OnClickListener[] onClickListeners) {

        // Null or mismatched arrays are ignored and leave the flag unchanged, so a dialog with no
        // valid items stays hidden.
        if (operationText == null || onClickListeners == null || operationText.length != onClickListeners.length) {
            return;
        }
        isSetDialog = true;

        // Each row is 60% of the screen width; the division happens first, so a 1080 px screen
        // gives 1080 / 10 * 6 = 648 px, and so does a 1085 px screen.
        int itemWidth = UIHelper.getScreenWidthPix(context) / 10 * 6;
        // Rows are appended to what is already there, so calling this twice adds a second set of
        // rows instead of replacing the first.
        for (int i = 0; i < operationText.length; i++) {
            TextView textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(16);
            textView.setPadding((int) (9 * Define.DENSITY), (int) (9 * Define.DENSITY),
                    (int) (9 * Define.DENSITY), (int) (9 * Define.DENSITY));
            textView.setText(operationText[i]);
            textView.setOnClickListener(onClickListeners[i]);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            groupLinearLayout.addView(textView, layoutParams);
        }
    }

    @Override
    public void show() {
        // Skipping super.show() keeps a dialog that was never given items off the screen.
        if (!isSetDialog) {
            return;
        }
        super.show();
    }
}
