/*
 * Backs the "more" popup of a web view page. It lazily creates one PopupOpenInBroswer, registers
 * itself as its callback, and acts on the choice for the single URL given at construction. Each
 * action first dismisses the popup, then either copies the URL to the clipboard with a toast or
 * opens it in another app through a VIEW intent.
 */
package com.obbera.oneschool.base.helper;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.pop.PopupOpenInBroswer;
import com.obbera.oneschool.base.utils.StringUtil;
import com.obbera.oneschool.base.utils.UIHelper;

public class WebviewMoreHelper implements PopupOpenInBroswer.WebviewMoreCallback {

    private PopupOpenInBroswer popupOpenInBroswer;
    private Activity context;

    private String url;

    public WebviewMoreHelper(Activity context, String url) {
        this.context = context;
        this.url = url;
    }

    public void showSharePopup() {
        if (popupOpenInBroswer == null) { // 创建一个时即可
            popupOpenInBroswer = new PopupOpenInBroswer(context);
            popupOpenInBroswer.setWebviewMoreCallback(this);
        }
        // Later calls reuse the same popup and only show it again.
        popupOpenInBroswer.showPopupWindow();
    }

    public void hideSharePopup() {
        if (popupOpenInBroswer != null && popupOpenInBroswer.isShowing()) {
            popupOpenInBroswer.dismiss();
        }
    }

    @Override
    public void onCancle() {
        hideSharePopup();
    }

    @Override
    public void onCopyLink() {
        hideSharePopup();
        ClipboardManager clipboard = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // setText places the URL on the clipboard as plain text.
        clipboard.setText(url);
        UIHelper.ToastGoodMessage(StringUtil.getResourceString(R.string.toast_copy_link_success));
    }

    @Override
    public void onOpenWebClient() {
        hideSharePopup();
        Intent action = new Intent();
        // No target component is set, so the system picks an app that handles the URL's scheme.
        action.setAction("android.intent.action.VIEW");
        action.setData(Uri.parse(url));
        context.startActivity(action);
    }

}
