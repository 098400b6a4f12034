/*
 * Shows a delete popup and passes the user's choice on to a caller-supplied callback. The popup is
 * created on the first show and registers this helper as its delete callback. Both its delete and
 * cancel actions dismiss it, and only delete then calls onDelete.
 */
package com.obbera.oneschool.base.helper;

import android.app.Activity;

import com.obbera.oneschool.base.pop.PopupCommentDelete;

/**
 * 帖子删除帮助类
 */
public class DeleteOrCommentPopupHelper implements PopupCommentDelete.DeleteCallback {

    private Activity context;

    private DeleteCallback callback;

    private PopupCommentDelete popupCommentDelete;

    public DeleteOrCommentPopupHelper(Activity context) {
        this.context = context;
    }

    /**
     * 展示删除弹出窗口
     */
    public void showDeletePopup() {
        // The popup is created once and reused on later shows.
        if (popupCommentDelete == null) {
            popupCommentDelete = new PopupCommentDelete(context);
            popupCommentDelete.setDeleteCallback(this);
        }
        // The reply button is enabled again before every show.
        popupCommentDelete.showReplyButton();
        popupCommentDelete.showPopupWindow();
    }

    /**
     * 隐藏删除弹出窗口
     */
    public void hideReportPopup() {
        // Dismisses only while the popup exists and is showing, so calling this at other times
        // does nothing.
        if (popupCommentDelete != null && popupCommentDelete.isShowing()) {
            popupCommentDelete.dismiss();
        }
    }

    @Override
    public void delete() {
        hideReportPopup();
        // With no callback set, delete just closes the popup.
        if (callback != null) {
            callback.onDelete();
        }
    }

    @Override
    public void cancel() {
        hideReportPopup();
    }

    public DeleteCallback getCallback() {
        return callback;
    }

    public void setCallback(DeleteCallback callback) {
        this.callback = callback;
    }

    public interface DeleteCallback {
        void onDelete();
    }
}
