/*
 * Collects share fields through setters, then show sends them to the one platform named by
 * setPlatform. Unless silent mode is on, show first opens a dialog whose edit box is prefilled
 * with the text, and only the positive button leads to share, which passes the possibly edited
 * text. share reads every other field at the moment it runs, so setters called after show but
 * before confirming still take effect. Results go to the listener set with setCallback, which is
 * attached to the platform just before sharing.
 */
package com.obbera.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.obbera.oneschool.R;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

/**
 * 一键分享：收集分享内容，show 时交给指定平台分享，结果回调给 setCallback 设的监听者。
 * 非静默分享先弹出可修改文字的编辑框，确认后再分享。
 */
public class OnekeyShare {

    private String title;
    private String titleUrl;
    private String text;
    private String imagePath;
    private String imageUrl;
    private String url;
    private String site;
    private String siteUrl;
    /**
     * Platform name handed to ShareSDK.getPlatform; while it is null, show does nothing.
     */
    private String platform;
    private boolean silent;
    private PlatformActionListener callback;

    public void setTitle(String title) {
        this.title = title;
    }

    /** 标题链接（QQ、QQ空间使用） */
    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    /** 本地图片路径 */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    /** 网络图片地址 */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** 分享来源的网站名称 */
    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /** 目标平台名，如 SinaWeibo.NAME */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /** true 时不弹编辑框，直接分享 */
    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    /**
     * 授权时不走客户端 SSO。平台授权由 ShareSDK 在分享时自行处理，这里没有可设置的授权步骤。
     */
    public void disableSSOWhenAuthorize() {
    }

    /**
     * 平台列表以对话框形式显示。本类总是直接分享到 setPlatform 指定的平台，不显示平台列表。
     */
    public void setDialogMode() {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    /** 分享到指定平台；没有指定平台时不分享 */
    public void show(Context context) {
        // With no platform nothing is shared and no dialog opens, so the callback is never called.
        if (platform == null) {
            return;
        }
        if (silent) {
            share(text);
            return;
        }
        // The box starts with the text set through setText, so the user edits a copy and the text
        // field itself stays unchanged.
        final EditText editText = new EditText(context);
        editText.setText(text);
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.comfirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The box is read when the button is pressed, so edits made in the dialog
                        // are what gets shared.
                        share(editText.getText().toString());
                    }
                })
                .show();
    }

    /**
     * shareText takes the place of the text field in the params; title, links, images and site
     * come straight from the fields.
     */
    private void share(String shareText) {
        Platform.ShareParams params = new Platform.ShareParams();
        params.setTitle(title);
        params.setTitleUrl(titleUrl);
        params.setText(shareText);
        params.setImagePath(imagePath);
        params.setImageUrl(imageUrl);
        params.setUrl(url);
        params.setSite(site);
        params.setSiteUrl(siteUrl);
        Platform target = ShareSDK.getPlatform(platform);
        // The listener is set on the platform right before share, so the result of this share
        // reaches the current callback.
        target.setPlatformActionListener(callback);
        target.share(params);
    }
}
