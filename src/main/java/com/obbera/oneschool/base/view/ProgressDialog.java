/*
 * A centered loading dialog that shows a message with either an animated loading indicator or a
 * circular progress indicator. The constructor inflates the layout, sets its minimum width to half
 * the screen and caches the child views. The mode field decides which indicator is visible. It
 * also gates two groups of calls: progress calls are ignored in normal mode, and the loading-view
 * styling calls work only in normal mode. show restarts the animation when the indicator is
 * visible, and dismiss stops it.
 */
package com.obbera.oneschool.base.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.utils.UIHelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 等待提示框
 */
public class ProgressDialog extends Dialog implements ClearMemoryObject{
    /**
     * setMode only changes visibility for these two values; any other value is still stored, which
     * turns off the normal-mode styling calls and lets progress calls through.
     */
    public static final int MODE_NORMAL = 0x55;
    public static final int MODE_CIRCLE = 0x65;
    /**
     * Starts false, so every new dialog is non-cancelable; setCancel changes the dialog but not
     * this field.
     */
    private boolean cancelable = false;

    private LoadingView loadingView;
    private CircleProgressView progressView;
    private ImageView tipIcon;
    private TextView messageTextView;

    private int mode = MODE_NORMAL;
    private View rootView;

    public ProgressDialog(Context context) {
        this(context,R.string.loading);
    }

    public ProgressDialog(Context context, int textResId){
        this(context, textResId, R.style.ProgressDialogTheme);
    }

    public ProgressDialog(Context context, int textResId, int themeResId){
        super(context, themeResId);
        rootView = LayoutInflater.from(context).inflate(R.layout.progress_dialog_view, null);
        // Minimum width is half the screen width in pixels, e.g. a 1080-pixel-wide screen gives
        // 540.
        rootView.setMinimumWidth(UIHelper.getScreenWidthPix(context)/2);
        setContentView(rootView);

        messageTextView = (TextView) findViewById(R.id.id_tv_loadingmsg);
        loadingView = (LoadingView) findViewById(R.id.progressBar);
        progressView = (CircleProgressView) findViewById(R.id.ciyo_circle_progressBar);
        tipIcon = (ImageView) findViewById(R.id.iv_tip_icon);

        // textResId must name a string resource, since getString throws for an unknown id.
        messageTextView.setText(context.getResources().getString(textResId));

        getWindow().getAttributes().gravity = Gravity.CENTER;
        setCancelable(cancelable);
    }
    /**
     * Forwards to the progress view; with release true it also drops the reference, so later
     * progress calls fall through their null checks.
     */
    @Override
    public void clearMemory(boolean release) {
        if (progressView != null) {
            progressView.clearMemory(release);
        }
        if (release) {
            progressView = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * A positive id is applied as a background resource; zero or a negative value makes the
     * background transparent.
     */
    public void setDialogBackground(int resId){
        if(rootView!=null){
            if (resId>0){
                rootView.setBackgroundResource(resId);
            }else {
                rootView.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * Normal mode hides the progress view and starts the loading animation; circle mode does the
     * reverse and stops the animation.
     */
    public void setMode(@ProgressMode int mode){
        this.mode = mode;
        switch (mode){
            case MODE_NORMAL:
                if(progressView!=null){
                    progressView.setVisibility(View.GONE);
                }
                if (loadingView!=null){
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.start();
                }
                break;
            case MODE_CIRCLE:
                if(progressView!=null){
                    progressView.setVisibility(View.VISIBLE);
                }
                if (loadingView!=null){
                    loadingView.setVisibility(View.GONE);
                    loadingView.stop();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Ignored in normal mode; otherwise the value goes to the progress view unchanged.
     */
    public void setProgress(int value){
        if (mode==MODE_NORMAL) {
            return;
        }
        if(progressView!=null){
            progressView.setCurrentPresent(value);
        }
    }
    public void setFinish(){
        if (mode==MODE_NORMAL) {
            return;
        }
        if(progressView!=null){
            progressView.setFinish(true);
        }
    }
    public void setStart(){
        if (mode==MODE_NORMAL) {
            return;
        }
        if(progressView!=null){
            progressView.setStart();
        }
    }
    /**
     * Unlike the String overload, this leaves the text's visibility and the padding as they are.
     */
    public void setMessage(int resInt){
        messageTextView.setText(resInt);
    }
    /**
     * A null or empty message hides the text and narrows the padding, but the text is still set
     * afterwards.
     */
    public void setMessage(String message){
        if(TextUtils.isEmpty(message)){
            setMessageTextViewVisibility(View.GONE);
        }else {
            setMessageTextViewVisibility(View.VISIBLE);
        }
        messageTextView.setText(message);
    }
    public void setTextColor(int color){
        if(messageTextView!=null){
            messageTextView.setTextColor(color);
        }
    }

    /**
     * Replaces the loading animation with the tip icon; an empty message also hides the text line.
     */
    public void showErrorView(String message){
        setLoadingViewVisibility(View.GONE);
        setTipIconVisibility(View.VISIBLE);
        setMessage(message);
    }

    /**
     * Hidden text gives 15dp padding on every side; any other visibility uses 30dp left and right
     * and 15dp top and bottom.
     */
    public void setMessageTextViewVisibility(int visibility){
        if (visibility == View.GONE ){
            rootView.setPadding(UIHelper.dipToPx(15), UIHelper.dipToPx(15), UIHelper.dipToPx(15), UIHelper.dipToPx(15));
        } else{
            rootView.setPadding(UIHelper.dipToPx(30), UIHelper.dipToPx(15), UIHelper.dipToPx(30), UIHelper.dipToPx(15));
        }
        messageTextView.setVisibility(visibility);

    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, stops the animation.
     */
    public void setLoadingViewVisibility(int visibility){
        loadingView.setVisibility(visibility);
        if(visibility == View.VISIBLE){
            loadingView.start();
        }else {
            loadingView.stop();
        }
    }

    public void setTipIcon(int resId){
        tipIcon.setImageResource(resId);
    }


    private void setTipIconVisibility(int visibility){
        tipIcon.setVisibility(visibility);
    }

    public void setContentViewResource(int layoutResId){
        setContentView(layoutResId);
    }

    public void setGravity(int gravity){
        getWindow().getAttributes().gravity = gravity;
    }

    public void setCancel(boolean cancel){
        setCancelable(cancel);
    }

    public void setTheme(int themeResId){
        getContext().setTheme(themeResId);
    }

    /**
     * This and the following styling getters and setters act only in normal mode with a loading
     * view; otherwise setters do nothing and getters return 0.
     */
    public void setCircleColor(int color) {
        if(checkIsNormalMode()){
            loadingView.setCircleColor(color);
        }
    }


    public int getCircleColor(){
        if(checkIsNormalMode()){
            return loadingView.getCircleColor();
        }else {
            return 0;
        }
    }

    public int getSmallCircleSize() {
        if(checkIsNormalMode()){
            return loadingView.getSmallCircleSize();
        }else {
            return 0;
        }
    }

    public void setSmallCircleSize(int smallCircleSize) {
        if(checkIsNormalMode()){
            loadingView.setSmallCircleSize(smallCircleSize);
        }
    }

    public int getBigCircleSize() {
        if(checkIsNormalMode()){
            return loadingView.getBigCircleSize();
        }else {
            return 0;
        }
    }

    public void setBigCircleSize(int bigCircleSize) {
        if(checkIsNormalMode()){
            loadingView.setBigCircleSize(bigCircleSize);
        }
    }


    public void setStrokeColor(int color) {
        if(checkIsNormalMode()){
            loadingView.setStrokeColor(color);
        }
    }

    public void setStrokeWidth(int strokeWidth) {
        if(checkIsNormalMode()){
            loadingView.setStrokeWidth(strokeWidth);
        }
    }

    private boolean checkIsNormalMode() {
        return loadingView!=null&&mode == MODE_NORMAL;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface ProgressMode {
    }

    /**
     * The animation is restarted after showing because dismiss stops it, so a reused dialog would
     * otherwise show a still indicator.
     */
    @Override
    public void show() {
        super.show();
        if(loadingView!=null&&loadingView.getVisibility() == View.VISIBLE){
            loadingView.start();
        }
    }

    /**
     * Exceptions from dismissing are logged instead of thrown; if super.dismiss throws, the
     * animation is not stopped.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();

            if (loadingView!=null) {
                loadingView.stop();
            }
        }catch (Exception e){
            Logger.getInstance().error(e);
        }
    }
}
