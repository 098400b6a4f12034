/*
 * A dialog body inflated from alertdialog_view and laid out 150 px narrower than the screen,
 * holding a title, a message and up to two buttons. Both buttons forward clicks to one
 * DialogButtonClickCallback, which may be set or replaced at any time and is ignored while null.
 * setMode chooses which buttons show and which background each uses. The text and color setters
 * change the views directly and can be called in any order after construction.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.support.annotation.IntDef;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.utils.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AlertDialogView extends LinearLayout {

    @IntDef({DialogMode.MODE_BOTH, DialogMode.MODE_POSITIVE, DialogMode.MODE_NEGATIVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogMode {
        int MODE_BOTH = 0;//MODE_BOTH 显示双按钮dialog
        int MODE_POSITIVE = 1;//MODE_POSITIVE 仅显示positiveButton
        int MODE_NEGATIVE = 2;//MODE_NEGATIVE 仅显示negativeButton
    }

    public AlertDialogView(Context context) {
        super(context);
        // The inflated layout is added with an explicit width because inflating with a null parent
        // drops the root layout parameters from the XML.
        addView(LayoutInflater.from(context).inflate(R.layout.alertdialog_view, null), new LinearLayout.LayoutParams(UIHelper.getScreenWidthPix(context) - 150, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init() {
        // This runs after addView so that the ids are found among the inflated children.
        titleTextView = (TextView) findViewById(R.id.tv_title);
        messageTextView = (TextView) findViewById(R.id.tv_message);

        positiveButton = (Button) findViewById(R.id.btn_positive);
        positiveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onPositiveClick();
                }
            }
        });

        negativeButton = (Button) findViewById(R.id.btn_negative);
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        });
    }

    /**
     * MODE_BOTH shows both buttons with left and right backgrounds and shows the divider. The
     * single-button modes hide the other button and the divider and give the remaining button the
     * single-button background. Any other value changes nothing. Because MODE_BOTH sets both
     * backgrounds, switching back from a single mode restores them.
     */
    public void setMode(@DialogMode int mode) {
        switch (mode) {
            case DialogMode.MODE_BOTH:
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.VISIBLE);
                positiveButton.setBackgroundResource(R.drawable.selector_dialog_click_left);
                negativeButton.setBackgroundResource(R.drawable.selector_dialog_click_right);
                findViewById(R.id.line).setVisibility(View.VISIBLE);
                break;
            case DialogMode.MODE_POSITIVE:
                positiveButton.setVisibility(View.VISIBLE);
                negativeButton.setVisibility(View.GONE);
                positiveButton.setBackgroundResource(R.drawable.selector_dialog_single_click);
                findViewById(R.id.line).setVisibility(View.GONE);
                break;
            case DialogMode.MODE_NEGATIVE:
                positiveButton.setVisibility(View.GONE);
                negativeButton.setVisibility(View.VISIBLE);
                negativeButton.setBackgroundResource(R.drawable.selector_dialog_single_click);
                findViewById(R.id.line).setVisibility(View.GONE);
                break;
        }
    }

    public void setCallback(DialogButtonClickCallback callback) {
        this.callback = callback;
    }

    public void setTitle(String title) {
        titleTextView.setText(title);
    }

    public void setMessage(String message) {
        messageTextView.setText(message);
    }

    public void setPositiveText(String text) {
        positiveButton.setText(text);
    }

    public void setPositiveTextColor(int color) {
        positiveButton.setTextColor(color);
    }

    public void setNegativeTextColor(int color) {
        negativeButton.setTextColor(color);
    }

    public void setNegativeText(String text) {
        negativeButton.setText(text);
    }

    private TextView titleTextView;
    private TextView messageTextView;
    private Button positiveButton;
    private Button negativeButton;
    private DialogButtonClickCallback callback;

    /**
     * The view does nothing else on a click, so closing or dismissing the dialog is left to the
     * implementation.
     */
    public interface DialogButtonClickCallback {
        void onPositiveClick();

        void onNegativeClick();
    }

}
