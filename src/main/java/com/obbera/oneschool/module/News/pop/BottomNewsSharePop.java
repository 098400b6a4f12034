/*
 * Bottom popup with a row of share buttons and, when the caller has operate permission, a row of
 * operation buttons for either a news item (setNews) or a user (setUser). Each button is described
 * by a ClickEventObj built through the inner ItemListBuilder, which carries an icon, a label and
 * an integer code. onClick switches on the clicked view's id against those codes and forwards to
 * the ShareActionListener or the NewsActionListener. The callbacks must be set before a click for
 * anything to happen, and the stick action reads the news stored by setNews.
 */
package com.obbera.oneschool.module.News.pop;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.ClickEventObj;
import com.obbera.oneschool.base.bean.XYNews;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.pop.BasePopupWindow;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.News.callback.NewsActionListener;
import com.obbera.oneschool.module.News.callback.ShareActionListener;

import java.util.ArrayList;
import java.util.List;

public class BottomNewsSharePop extends BasePopupWindow implements View.OnClickListener{

    private ShareActionListener shareCallBack;

    private NewsActionListener operateCallBack;

    /**
     * Codes for the operation row; onClick matches them against view ids, so each must stay
     * distinct from the others and from the share codes.
     */
    private static final int CODE_REPORT = 17;
    private static final int CODE_STICK = 18;
    private static final int CODE_ANNOUNCE = 19;
    private static final int CODE_DELETE = 20;
    private static final int CODE_COLLECT = 21;
    private static final int CODE_DEFRIEND = 22;

    /**
     * Codes for the share row, in a separate range from the operation codes; CODE_COPYLINK and
     * CODE_CONTACTS reach onClick only through buttons built by addCopyLink or addShareToContacts.
     */
    private static final int CODE_CIYO = 96;
    private static final int CODE_QQ_FRIEND = 97;
    private static final int CODE_QZONE = 98;
    private static final int CODE_WECHAT_FRIEND = 99;
    private static final int CODE_WECHAT_CIRCLE = 100;
    private static final int CODE_WEIBO = 101;
    private static final int CODE_COPYLINK = 102;
    private static final int CODE_CONTACTS = 103;

    private Context context;
    private LayoutInflater inflater;
    /**
     * News stored by setNews; onClick reads its sticky flag for the stick action.
     */
    private XYNews XYNews;
    /**
     * User stored by setUser.
     */
    private XYUser XYUser;


    public BottomNewsSharePop(Activity context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Cancel gets its own listener that only dismisses, so it never goes through the code
        // switch in onClick.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Fills both rows for a news item: the share list is always built and placed in ll_share,
     * while the operation list is built and placed in ll_operate only when hasOperatePermission is
     * true; otherwise operateList stays null and ll_operate gets no buttons from this call.
     * praiseUser is passed on to generateOperateButtonInfomation, where it is not read.
     */
    public void setNews(XYNews XYNews, @Nullable List<XYUser> praiseUser, boolean hasOperatePermission){
        this.XYNews = XYNews;

        List<ClickEventObj> shareList = generateShareButtonInfomation();
        List<ClickEventObj> operateList = null;
        if(hasOperatePermission)
            operateList = generateOperateButtonInfomation(XYNews, null, praiseUser);
        // Both lists are counted into the same viewsNum before any button is created, and that one
        // list goes to both creation calls, so each call receives the counts of both rows.
        ArrayList<Integer> viewsNum = new ArrayList<>();
        UIHelper.addSameKindViewGroupCount(viewsNum, shareList);
        UIHelper.addSameKindViewGroupCount(viewsNum, operateList);
        LinearLayout shareViewgroup = (LinearLayout) findViewById(R.id.ll_share);
        UIHelper.createButtonToViewgroup(inflater, shareList, shareViewgroup, this, viewsNum);
        LinearLayout operateViewgroup = (LinearLayout) findViewById(R.id.ll_operate);
        if(hasOperatePermission)
            UIHelper.createButtonToViewgroup(inflater, operateList, operateViewgroup, this, viewsNum);
    }

    /**
     * Builds the share row in this order: WeChat friend, WeChat circle, QQ, Qzone and Weibo for
     * every user, with the Ciyo entry appended sixth only when ToolUtil.isAlreadyLogin() is true.
     */
    private List<ClickEventObj> generateShareButtonInfomation() {
        ItemListBuilder shareItemList = null;
        if(ToolUtil.isAlreadyLogin()){
            shareItemList = new ItemListBuilder();
            shareItemList.addShareToWechatFriend();
            shareItemList.addShareToWechatCircle();
            shareItemList.addShareToQQ();
            shareItemList.addShareToQzone();
            shareItemList.addShareToWeibo();
            shareItemList.addShareInCiyo();
        }else {
            shareItemList = new ItemListBuilder();
            shareItemList.addShareToWechatFriend();
            shareItemList.addShareToWechatCircle();
            shareItemList.addShareToQQ();
            shareItemList.addShareToQzone();
            shareItemList.addShareToWeibo();
        }
        return shareItemList.build();
    }

    /**
     * Chooses operation buttons by which argument is set: news without a user gives the news
     * actions, a user without news gives the user actions. For news, the author id is compared
     * with the stored uid preference, which defaults to -1 when unset. For example, stored uid 42
     * and author 42 yields only Delete, while author 7 yields Collect (icon and label from
     * isFavorited) followed by Report. A news item with no author counts as not self.
     */
    private List<ClickEventObj> generateOperateButtonInfomation(XYNews dynamic, XYUser user, @Nullable List<XYUser> praiseUser) {
        ItemListBuilder operateItemListBuilder = null;
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1);
        if(dynamic != null && user == null){
            boolean isSelf = dynamic.getUser() != null && dynamic.getUser().getId()== uid;
            if(isSelf){
                operateItemListBuilder = new ItemListBuilder();
                operateItemListBuilder.addDeleteParam();
            }else {
                operateItemListBuilder = new ItemListBuilder();
                operateItemListBuilder.addCollectParam(dynamic.isFavorited());
                operateItemListBuilder.addReportParam();
            }

        }
        // User path: Report followed by a block toggle whose icon and label follow
        // user.isBlocked().
        if(dynamic == null && user != null){
            int uidCompare = Long.compare(user.getId(), uid);
            operateItemListBuilder = new ItemListBuilder();
            operateItemListBuilder.addReportParam();
            operateItemListBuilder.addDefriend(user.isBlocked());
        }
        return operateItemListBuilder.build();
    }

    /**
     * Same flow as setNews but for a user; when permitted, the operation row holds Report and the
     * block toggle.
     */
    public void setUser(XYUser XYUser, boolean hasOperatePermission){
        this.XYUser = XYUser;

        List<ClickEventObj> shareList = generateShareButtonInfomation();
        List<ClickEventObj> operateList = null;
        if(hasOperatePermission)
            operateList = generateOperateButtonInfomation(null, XYUser, null);
        ArrayList<Integer> viewsNum = new ArrayList<>();
        UIHelper.addSameKindViewGroupCount(viewsNum, shareList);
        UIHelper.addSameKindViewGroupCount(viewsNum, operateList);
        LinearLayout shareViewgroup = (LinearLayout) findViewById(R.id.ll_share);
        UIHelper.createButtonToViewgroup(inflater, shareList, shareViewgroup, this, viewsNum);
        LinearLayout operateViewgroup = (LinearLayout) findViewById(R.id.ll_operate);
        if(hasOperatePermission)
            UIHelper.createButtonToViewgroup(inflater, operateList, operateViewgroup, this, viewsNum);
    }

    @Override
    protected Animation getShowAnimation() {
        // Show uses (800, 0, 400) and exit uses (0, 800, 400), the same values with the first two
        // arguments swapped.
        return getTranslateAnimation(800, 0, 400);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 400);
    }

    @Override
    public View getPopupView() {
        // Inflates popup_news_operate; the constructor and setters look up tv_cancel, ll_share,
        // ll_operate and popup_content, so the layout has to contain those ids.
        return getPopupViewById(R.layout.popup_news_operate);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public ShareActionListener getShareCallBack() {
        return shareCallBack;
    }

    public void setShareCallBack(ShareActionListener shareCallBack) {
        this.shareCallBack = shareCallBack;
    }

    public NewsActionListener getOperateCallBack() {
        return operateCallBack;
    }

    public void setOperateCallBack(NewsActionListener operateCallBack) {
        this.operateCallBack = operateCallBack;
    }

    /**
     * Each case calls its callback and closes the popup only when that callback is set; with a
     * null callback the click does nothing and the popup stays open. Ids that match no code fall
     * through to the empty default.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case CODE_REPORT:
                if(operateCallBack != null) {
                    operateCallBack.onReport();
                    dismiss();
                }
                break;
            case CODE_STICK:
                if(operateCallBack != null) {
                    // Passes the sticky state of the news stored by setNews, so setNews must have
                    // run before a stick button is clicked.
                    operateCallBack.onStick(XYNews.isSticky());
                    dismiss();
                }
                break;
            case CODE_ANNOUNCE:
                if(operateCallBack != null) {
                    operateCallBack.onAnnounce();
                    dismiss();
                }
                break;
            case CODE_DELETE:
                if(operateCallBack != null) {
                    operateCallBack.onDelete();
                    dismiss();
                }
                break;
            case CODE_COLLECT:
                if(operateCallBack != null) {
                    operateCallBack.onFavourite();
                    dismiss();
                }
                break;
            case CODE_DEFRIEND:
                if(operateCallBack != null) {
                    operateCallBack.onDefriend();
                    dismiss();
                }
                break;
            case CODE_CIYO:
                if(shareCallBack != null) {
                    shareCallBack.onShareInCiyo();
                    dismiss();
                }
                break;
            case CODE_QQ_FRIEND:
                if(shareCallBack != null) {
                    shareCallBack.onShareToQQFriend();
                    // QQ friend is the only action that closes with dismissWithOutAnima instead of
                    // dismiss.
                    dismissWithOutAnima();
                }
                break;
            case CODE_QZONE:
                if(shareCallBack != null) {
                    shareCallBack.onShareToQZone();
                    dismiss();
                }
                break;
            case CODE_WECHAT_FRIEND:
                if(shareCallBack != null) {
                    shareCallBack.onShareToWeChatFriend();
                    dismiss();
                }
                break;
            case CODE_WECHAT_CIRCLE:
                if(shareCallBack != null) {
                    shareCallBack.onShareToWeChatCircle();
                    dismiss();
                }
                break;
            case CODE_WEIBO:
                if(shareCallBack != null) {
                    shareCallBack.onShareToWeibo();
                    dismiss();
                }
                break;
            case CODE_COPYLINK:
                if(shareCallBack != null) {
                    shareCallBack.onCopyLink();
                    dismiss();
                }
                break;
            case CODE_CONTACTS:
                if(shareCallBack != null) {
                    shareCallBack.onShareToContacts();
                    dismiss();
                }
                break;
            default:

        }

    }


    /**
     * Collects ClickEventObj entries in call order; each add method appends one entry with an
     * icon, a label resource and its code, and returns the builder for chaining.
     */
    class ItemListBuilder {
        private List<ClickEventObj> list = new ArrayList<>();

        public ItemListBuilder(){

        }

        public ItemListBuilder addShareInCiyo(){
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.yx_share_to_friend, R.string.share_in_ciyuan, CODE_CIYO);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addShareToQQ(){
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.qq_share_invite_ciyuan, R.string.share_to_qq, CODE_QQ_FRIEND);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addShareToQzone(){
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.qq_zone_invite_ciyuan, R.string.share_to_qzone_ciyo, CODE_QZONE);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addShareToWechatFriend(){
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.wechat_color_invite_ciyuan, R.string.share_to_wechat, CODE_WECHAT_FRIEND);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addShareToWechatCircle() {
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.friend_share_invite_ciyuan, R.string.share_to_wechat_circle, CODE_WECHAT_CIRCLE);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addShareToWeibo() {
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.sina_share_invite_ciyuan, R.string.share_to_weibo, CODE_WEIBO);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addCopyLink() {
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.yx_social_invite_copy_link, R.string.popup_copy_link, CODE_COPYLINK);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addShareToContacts() {
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.share_invite_contact_icon, R.string.share_to_contacts, CODE_CONTACTS);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addReportParam(){
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.yx_report, R.string.report, CODE_REPORT);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addStickParam(boolean isSticky){
            // The label follows isSticky: stick_cancel when the news is already sticky, stick_news
            // otherwise.
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.yx_stick, isSticky ? R.string.stick_cancel : R.string.stick_news, CODE_STICK);
            list.add(tmpItem);
            return this;
        }

        public ItemListBuilder addAnnoucneParam(){
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.ic_announce, R.string.announce, CODE_ANNOUNCE);
            list.add(tmpItem);
            return this;
        }
        public ItemListBuilder addDeleteParam(){
            ClickEventObj tmpItem = new ClickEventObj(R.drawable.yx_delete, R.string.delete, CODE_DELETE);
            list.add(tmpItem);
            return this;
        }
        public ItemListBuilder addCollectParam(boolean alreadyCollected){
            // Icon and label both follow alreadyCollected: collect_highlight with delete_collect
            // when true, collect_normal with collect when false.
            ClickEventObj tmpItem = new ClickEventObj(alreadyCollected ? R.drawable.collect_highlight : R.drawable.collect_normal, alreadyCollected ? R.string.delete_collect : R.string.collect, CODE_COLLECT);
            list.add(tmpItem);
            return this;
        }
        public ItemListBuilder addDefriend(boolean isAlreadyDefriend){
            // Already blocked gives cancel_black_list with unblack; otherwise do_black_list with
            // black.
            ClickEventObj tmpItem = new ClickEventObj(isAlreadyDefriend ? R.drawable.cancel_black_list : R.drawable.do_black_list, isAlreadyDefriend ? R.string.unblack : R.string.black, CODE_DEFRIEND);
            list.add(tmpItem);
            return this;
        }

        /**
         * Returns the builder's own list rather than a copy, so later add calls on the same
         * builder also change the returned list.
         */
        public List<ClickEventObj> build(){
            return list;
        }

    }

}
