/*
 * Bottom sheet for a web page's more-actions: copy link, open in browser and cancel. It uses the
 * same 800 px, 300 ms slide in and out as the other popups. Row taps are routed to the
 * WebviewMoreCallback and leave closing to the caller, while taps on the dimmed root close it.
 */
package com.obbera.oneschool.base.pop;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.obbera.oneschool.R;

/**
 * 网页“更多”弹窗：复制链接、在浏览器中打开、取消。
 */
public class PopupOpenInBroswer extends BasePopupWindow implements View.OnClickListener {

    private WebviewMoreCallback webviewMoreCallback;

    public PopupOpenInBroswer(Activity context) {
        super(context);
        findViewById(R.id.tv_copy_link).setOnClickListener(this);
        findViewById(R.id.tv_open_in_browser).setOnClickListener(this);
        // The callback has to be set before any row is tapped, because onClick uses it without a
        // null check.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    public void setWebviewMoreCallback(WebviewMoreCallback webviewMoreCallback) {
        this.webviewMoreCallback = webviewMoreCallback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_copy_link) {
            webviewMoreCallback.onCopyLink();
        } else if (id == R.id.tv_open_in_browser) {
            webviewMoreCallback.onOpenWebClient();
        } else {
            webviewMoreCallback.onCancle();
        }
    }

    @Override
    protected Animation getShowAnimation() {
        return getTranslateAnimation(800, 0, 300);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 300);
    }

    @Override
    protected View getClickToDismissView() {
        // The full-screen root is the dismiss target; the rows keep their own listeners, so
        // tapping them does not close the sheet.
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_open_in_broswer);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public interface WebviewMoreCallback {
        void onCancle();

        void onCopyLink();

        void onOpenWebClient();
    }
}
