package com.obbera.oneschool.base.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obbera.oneschool.base.activity.ActivityLauncher;

/**
 * 文本中的链接，点击后在应用内浏览器打开
 */
public class HasUrlClickspan extends ClickableSpan {

    private String url;
    private Context context;

    public HasUrlClickspan(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    /**
     * Lets the holder replace the context after construction; while it is null, clicks do nothing.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        if (context == null) {
            return;
        }
        String openUrl = url.contains("://") ? url : "http://" + url;
        ActivityLauncher.startToSimpleWebviewActivity(context, openUrl, true, !(context instanceof Activity));
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so neither the underline nor the link colour is applied, and the
        // span keeps the surrounding text style.
        ds.setUnderlineText(false);
    }
}
