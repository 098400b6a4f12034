/*
 * Holds the texts, colours, mode and callback for an alert and turns them into an AlertDialogView
 * only when the dialog is first created. Setters return this so they can be chained before show().
 * onCreate reads the fields once, so changes made after the dialog has been created do not reach
 * the view. Either button dismisses the dialog and then forwards the click to the optional
 * DialogCallback.
 */
package com.obbera.oneschool.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.view.AlertDialogView;

public class AlertDialogHelper extends Dialog {

    private Context context;
    private String title;
    private String message;
    private String positiveText;
    private int positiveColor;
    private String negativeText;
    private int negativeColor;
    private int mode;
    private DialogCallback callback;

    public AlertDialogHelper(Context context) {
        this(context, null);
    }

    public AlertDialogHelper(Context context, DialogCallback callback) {
        // The shorter constructors default the title to the app_name string, leave the message
        // null and use mode 0.
        this(context, context.getResources().getString(R.string.app_name), null, 0 , callback);
    }

    public AlertDialogHelper(Context context, String title, String msg, int mode, DialogCallback callback) {
        super(context, R.style.LzAlertDialog);
        this.context = context;
        this.title = title;
        this.message = msg;
        // Button labels start from string resources and can be replaced with setPositiveText or
        // setNegativeText before the dialog is shown.
        this.positiveText = context.getResources().getString(R.string.comfirm);
        this.negativeText = context.getResources().getString(R.string.cancel);
        this.mode = mode;
        this.callback = callback;

        positiveColor = context.getResources().getColor(R.color.positive_button_color);
        negativeColor = context.getResources().getColor(R.color.positive_button_color);
    }

    /**
     * 初始化控制
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built from the fields as they stand at this moment; its theme comes from the
        // style passed to super in the constructor.
        final AlertDialogView alertDialogView = new AlertDialogView(context);
        alertDialogView.setTitle(title);
        alertDialogView.setMessage(message);
        alertDialogView.setPositiveText(positiveText);
        alertDialogView.setPositiveTextColor(positiveColor);

        alertDialogView.setNegativeTextColor(negativeColor);
        alertDialogView.setNegativeText(negativeText);
        alertDialogView.setMode(mode);
        alertDialogView.setCallback(new AlertDialogView.DialogButtonClickCallback() {
            @Override
            public void onPositiveClick() {
                // Dismissing first means the dialog is already closing when the callback runs;
                // with no callback a click only closes the dialog.
                dismiss();
                if (callback != null) {
                    callback.onPositiveClick();
                }
            }

            @Override
            public void onNegativeClick() {
                dismiss();
                if (callback != null) {
                    callback.onNegativeClick();
                }
            }
        });
        setContentView(alertDialogView);
    }

    public AlertDialogHelper setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogHelper setMessage(String message) {
        this.message = message;
        return this;
    }

    public AlertDialogHelper setPositiveText(String positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public AlertDialogHelper setPositiveTextColor(int color) {
        this.positiveColor = color;
        return this;
    }

    public AlertDialogHelper setNegativeText(String negativeText) {
        this.negativeText = negativeText;
        return this;
    }

    public AlertDialogHelper setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public AlertDialogHelper setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Receives the button clicks after the dialog has been dismissed; both methods must be
     * implemented.
     */
    public interface DialogCallback {

        void onPositiveClick();

        void onNegativeClick();
    }

}
