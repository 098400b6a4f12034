/*
 * Bottom popup offering three share targets (Ciyo friend, QQ and WeChat) plus a cancel button, all
 * routed to this class's onClick. The share buttons are built as ClickEventObj entries into
 * ll_share. Each click first dismisses the popup and then, if a ListStateListener is set, maps the
 * button code to one of its calls.
 */
package com.obbera.oneschool.module.News.pop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.ClickEventObj;
import com.obbera.oneschool.base.pop.BasePopupWindow;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.News.callback.ListStateListener;

import java.util.ArrayList;
import java.util.List;

public class PopupPictureShare extends BasePopupWindow implements View.OnClickListener{

    private Context context;
    private ListStateListener pictureShareCallback;

    /**
     * Button codes compared with the clicked view's id in onClick; they must differ from one
     * another.
     */
    private static final int SHARE_TO_CIYO_FRIEND = 1;
    private static final int SHARE_TO_WECHAT = 2;
    private static final int SHARE_TO_QQ= 3;

    public PopupPictureShare(Activity context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LinearLayout shareButtongroup = (LinearLayout) findViewById(R.id.ll_share);
        List<ClickEventObj> clickEventObjs = getClickEventObjs();
        // Null is passed where BottomNewsSharePop passes its viewsNum counts; the list order
        // handed to UIHelper is Ciyo friend, QQ, WeChat.
        UIHelper.createButtonToViewgroup(LayoutInflater.from(context), clickEventObjs, shareButtongroup, this, null);

        // Cancel shares onClick with the share buttons; it is dismissed there and, unless its id
        // equals one of the codes, triggers no callback.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    private List<ClickEventObj> getClickEventObjs() {
        ArrayList<ClickEventObj> clickEventObjs = new ArrayList<>();
        ClickEventObj eventObj = new ClickEventObj(R.drawable.yx_share_to_friend, R.string.share_in_ciyuan, SHARE_TO_CIYO_FRIEND);    //分享至次元好友
        clickEventObjs.add(eventObj);
        eventObj = new ClickEventObj(R.drawable.qq_share_invite_ciyuan, R.string.share_to_qq, SHARE_TO_QQ);                         //分享至QQ
        clickEventObjs.add(eventObj);
        eventObj = new ClickEventObj(R.drawable.wechat_color_invite_ciyuan, R.string.share_to_wechat, SHARE_TO_WECHAT);             //分享至微信
        clickEventObjs.add(eventObj);
        return clickEventObjs;
    }

    @Override
    protected Animation getShowAnimation() {
        return getTranslateAnimation(800, 0, 400);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 400);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_picture_share);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public ListStateListener getPictureShareCallback() {
        return pictureShareCallback;
    }

    public void setPictureShareCallback(ListStateListener pictureShareCallback) {
        this.pictureShareCallback = pictureShareCallback;
    }

    @Override
    public void onClick(View v) {
        // Dismissing before the switch closes the popup on every click, including when no callback
        // is set or the id matches no case.
        dismiss();
        switch (v.getId()){
            // Ciyo friend maps to onLoadStart, WeChat to onLoadError and QQ to onLoadFinish; the
            // listener tells the targets apart only by which of these is called.
            case SHARE_TO_CIYO_FRIEND:          //分享到次元好友
                if(pictureShareCallback != null)
                    pictureShareCallback.onLoadStart();
                break;
            case SHARE_TO_WECHAT:               //分享至微信
                if(pictureShareCallback != null)
                    pictureShareCallback.onLoadError();
                break;
            case SHARE_TO_QQ:                   //分享至QQ
                if(pictureShareCallback != null)
                    pictureShareCallback.onLoadFinish();
                break;
        }
    }
}
