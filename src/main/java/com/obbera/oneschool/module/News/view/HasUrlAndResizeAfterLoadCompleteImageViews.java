/*
 * An image view for news detail pages that starts with a placeholder and loads its stored URL only
 * when loadOrReleasePicture is called. When a bitmap arrives, the view resizes itself to fit the
 * screen width less side margins. Both listener callbacks return false, so the image library still
 * delivers the result to the view itself.
 */
package com.obbera.oneschool.module.News.view;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.request.target.Target;
import com.obbera.oneschool.R;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.UIHelper;

public class HasUrlAndResizeAfterLoadCompleteImageViews extends SelectorImageview {
    private String url = "";

    private boolean isLoadSuccess = false;

    /**
     * The URL is only stored here; loading with a null URL shows the placeholder drawable.
     */
    public HasUrlAndResizeAfterLoadCompleteImageViews(Context context, String url, boolean isGif) {
        super(context);
        this.url = url;

        ToolUtil.showGifDrawableIfGif(isGif, this);
        ImageCacheManager.getInstance().getOriginalImageForNewsDetail(null, this,
                R.drawable.hui, R.drawable.hui, R.drawable.hui);
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    /**
     * Loads the original image from the current URL into this view with the same placeholder.
     */
    public void loadOrReleasePicture() {
        ImageCacheManager.getInstance().getOriginalImageForNewsDetail(getUrl(), this,
                R.drawable.hui, R.drawable.hui, R.drawable.hui);
    }


    @Override
    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
        isLoadSuccess = false;
        return false;
    }

    @Override
    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {

        if (resource != null) {
            isLoadSuccess = true;
            int pic_w = resource.getWidth();
            int pic_h = resource.getHeight();

            // A 9dp margin is kept on each side. For example, a 1080px-wide screen at density 3
            // gives 27px margins and a 1026px width limit. ToolUtil.scaleInSize gets this width
            // and the screen height, and the width and height it returns are written into the
            // layout params.
            int dis = UIHelper.dipToPx(9.0F);
            int copy_w = UIHelper.getScreenWidthPix(getContext()) - dis * 2;

            int[] size_wh = ToolUtil.scaleInSize(pic_w, pic_h, copy_w, UIHelper.getScreenHeightPix(getContext()));
            getLayoutParams().width = size_wh[0];
            getLayoutParams().height = size_wh[1];
        }

        return false;
    }
}
