/*
 * A clickable text span for an @ name that, on click, looks the user up by nickname and opens that
 * user's card, with a progress dialog shown during the request. Visitors are sent to login
 * instead, and the span draws without an underline.
 */
package com.obbera.oneschool.base.view;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.activity.BaseFragmentActivity;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.infoCard.InfoCardManager;
import com.obbera.oneschool.base.utils.TopicAndNewsPrivacyUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.User.manager.UserManager;

public class AtPeopleNameClickSpan extends ClickableSpan {

    private String atPeopleName;
    private Context context;

    public AtPeopleNameClickSpan(String atPeopleName, Context context) {
        this.atPeopleName = atPeopleName;
        this.context = context;
    }

    /**
     * This replaces the context used for the next click and for callbacks still pending, since
     * those read this field when they run.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public void onClick(View widget) {
        //访客登录处理
        if (TopicAndNewsPrivacyUtil.loginIfVistor(context)) {
            return;
        }

        if (TextUtils.isEmpty(atPeopleName)) {
            return;
        }

        // The dialog is created once per span, on the first click, with the context current at
        // that time.
        if (null == progressDialog) {
            progressDialog = new ProgressDialog(context);
        }
        // Every '@' is removed and the result is stored back, so '@Tom' becomes 'Tom' and later
        // clicks send the stripped name.
        atPeopleName = atPeopleName.replace("@", "");
        showOrDismissDialog(context, true);
        UserManager.getInstance().fetchUserByNickname(atPeopleName, getUserInfoCallback);
    }

    @Override
    public void updateDrawState(TextPaint ds) {

        ds.setUnderlineText(false);
    }

    /**
     * Both outcomes dismiss the dialog first. On error, only the first error entry becomes the
     * toast text.
     */
    private UserManager.UserCallback getUserInfoCallback = new UserManager.UserCallback() {
        @Override
        public void onResponse(XYUser object) {
            showOrDismissDialog(context, false);
            InfoCardManager.openUserCard(context, object.getId());
        }

        @Override
        public void onErrorResponse(ErrorData errorData) {
            showOrDismissDialog(context, false);
            UIHelper.ToastBadMessage(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
        }
    };

    private ProgressDialog progressDialog;

    private void showOrDismissDialog(Context context, boolean flag) {
        // Only BaseActivity and BaseFragmentActivity contexts show or hide the dialog; with any
        // other context the request still runs without a dialog.
        if (context instanceof BaseActivity)
            ((BaseActivity) context).showOrDimissDialogInBase(progressDialog, flag);
        else if (context instanceof BaseFragmentActivity) {
            ((BaseFragmentActivity) context).showOrDimissDialogInBase(progressDialog, flag);
        }
    }

}
