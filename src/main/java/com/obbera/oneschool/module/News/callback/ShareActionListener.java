package com.obbera.oneschool.module.News.callback;

/**
 * One callback per share target offered to the user; each fires once per tap.
 */
public interface ShareActionListener {

    /**
     * 分享到微信好友
     */
    void onShareToWeChatFriend();

    /**
     * 分享到微信朋友圈
     */
    void onShareToWeChatCircle();

    /**
     * 分享到 QZone
     */
    void onShareToQZone();

    /**
     * 分享到 QQ 好友
     */
    void onShareToQQFriend();

    /**
     * 分享到微博
     */
    void onShareToWeibo();

    /**
     * 转发
     */
    void onShareInCiyo();

    /**
     * 分享给同学
     */
    void onShareToContacts();

    /**
     * 复制链接
     */
    void onCopyLink();

}
