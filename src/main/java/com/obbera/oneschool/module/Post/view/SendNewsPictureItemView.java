/*
 * Shows a row of square thumbnails for the pictures picked so far, followed by an "add" tile.
 * pictureUrlList holds the picture paths, and a placeholder entry at the end is kept only while
 * fewer than 9 pictures are held. Callers change the list with addPicture or setPictureList and
 * then call loadPicture, which creates image views as needed, binds one entry to each view and
 * hides the spare views. Tapping the add tile opens an album picker for the free slots. Tapping a
 * picture opens a preview of all the real pictures. Both are started for a result on the hosting
 * activity, which has to be a BaseActivity.
 */
package com.obbera.oneschool.module.Post.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.define.Define;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.News.view.SelectorImageview;

import java.util.ArrayList;
import java.util.List;

public class SendNewsPictureItemView extends LinearLayout {

    private Context context;

    private String addPictureUrl = "drawable://2131231106";

    private int pictureWidthAndHeight;
    private int leftAndRirghtMargin;
    private LinearLayout pictureContentLinearLayout;

    /**
     * Begins with only the placeholder, so an empty view shows just the add tile.
     */
    private List<String> pictureUrlList = new ArrayList<>();

    private int maxPictureCount;
    private static final int DEFAULT_MAX_PICTURE_COUNT = 9;

    public SendNewsPictureItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        addView(LayoutInflater.from(context).inflate(R.layout.send_news_sharepicture_item_view, null, false), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        init();
    }

    private void init(){
        initValue();
        initViews();
    }

    private void initValue(){
        maxPictureCount = DEFAULT_MAX_PICTURE_COUNT;
        // The square side is 27.5% of the screen width, so a 1080 px wide screen gives (int) 297.0
        // = 297 px.
        pictureWidthAndHeight = (int)(UIHelper.getScreenWidthPix(context) * 0.275f);
        // 5 dp converted to pixels with rounding. With a density of 3.0 this gives (int) 15.5 = 15
        // px of margin on each side.
        leftAndRirghtMargin = (int)(Define.DENSITY * 5.0f + 0.5f);

        pictureUrlList.add(addPictureUrl);
    }

    private void initViews(){
        pictureContentLinearLayout = (LinearLayout) findViewById(R.id.ll_picture_content);
    }

    private void makeViewEnough(){
        // Only adds views and never removes them; surplus views are hidden in loadPicture instead.
        int addViewCount = pictureUrlList.size() - pictureContentLinearLayout.getChildCount();
        if (addViewCount > 0){
            LinearLayout.LayoutParams layoutParams = new LayoutParams(pictureWidthAndHeight, pictureWidthAndHeight);
            layoutParams.leftMargin = leftAndRirghtMargin;
            layoutParams.rightMargin = leftAndRirghtMargin;

            for (int i = 0; i < addViewCount; i++){
                SelectorImageview imageView = new SelectorImageview(context);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(clickListener);
                pictureContentLinearLayout.addView(imageView, layoutParams);
            }
        }
    }

    public ArrayList<String> getPictureListWithoutAddPictureUrl(){
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < pictureUrlList.size(); i++){
            if (!pictureUrlList.get(i).equals(addPictureUrl)){
                list.add(pictureUrlList.get(i));
            }
        }
        return list;
    }

    private int getAddPictureUrlIndex(){
        return pictureUrlList.indexOf(addPictureUrl);
    }

    public void addPicture(List<String> pictureList){
        int addPictureUrlIndex = pictureUrlList.size() - 1;

        // Inserts before the last entry, which is expected to be the placeholder. For example, [a,
        // b, +] with [c] added becomes [a, b, c, +].
        pictureUrlList.addAll(addPictureUrlIndex, pictureList);

        // indexOf returns -1 when there is no placeholder, and the > 0 check then skips the
        // removal. For example, 8 pictures plus the placeholder with 1 more added gives a size of
        // 10, which is over 9, so the placeholder is dropped and 9 pictures remain.
        if (pictureUrlList.size() > maxPictureCount && getAddPictureUrlIndex() > 0){
            pictureUrlList.remove(getAddPictureUrlIndex());
        }
    }

    public void setPictureList(List<String> pictureList){
        pictureUrlList.clear();

        pictureUrlList.addAll(pictureList);
        // The add tile is appended only below the cap, so a list of exactly 9 pictures gets no
        // placeholder.
        if (pictureList.size() < maxPictureCount){
            pictureUrlList.add(addPictureUrl);
        }
    }

    public void loadPicture(){
        makeViewEnough();

        for (int i = 0; i < pictureContentLinearLayout.getChildCount(); i++){
            if (i < pictureUrlList.size()){
                // The tag carries the entry so the click listener can tell the add tile from a
                // picture and does not need an index.
                pictureContentLinearLayout.getChildAt(i).setTag(pictureUrlList.get(i));
                pictureContentLinearLayout.getChildAt(i).setVisibility(VISIBLE);

                ToolUtil.showGifDrawableIfGif(pictureUrlList.get(i), ((ImageView)pictureContentLinearLayout.getChildAt(i)));

                // The add tile is always drawn from a fixed drawable resource, not loaded from the
                // placeholder string.
                if (pictureUrlList.get(i).startsWith("drawable://")){
                    ImageCacheManager.getInstance().getImage(R.drawable.post_add_pic_icon, ((ImageView)pictureContentLinearLayout.getChildAt(i)), R.color.gray, R.color.gray, R.color.gray);
                }else{
                    ImageCacheManager.getInstance().getTakePhotoImage(pictureUrlList.get(i), ((ImageView)pictureContentLinearLayout.getChildAt(i)), R.color.gray, R.color.gray, R.color.gray);
                }
            }else{
                pictureContentLinearLayout.getChildAt(i).setVisibility(GONE);
            }
        }
    }

    private View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Views with no String tag are ignored. Tags are only set in loadPicture, so views are
            // inert before it first runs.
            if (v.getTag() != null && v.getTag() instanceof String){
                ((BaseActivity)context).hideKeyBoardInBse(SendNewsPictureItemView.this);

                if (((String) v.getTag()).startsWith("drawable://")){
                    // Assumes the placeholder is in the list, which holds whenever the add tile is
                    // tapped, so size - 1 is the number of pictures. For example, 3 pictures plus
                    // the placeholder give 9 - (4 - 1) = 6 slots.
                    int maxSelectCount = maxPictureCount - (pictureUrlList.size() - 1);
                    ActivityLauncher.startToIMAlbumActivityWithResult(((BaseActivity)context), maxSelectCount, true, 20001);
                }else{
                    // The preview receives the pictures without the placeholder, so the positions
                    // it uses match the real pictures only.
                    ActivityLauncher.startToPicturePreviewActivityWithResult(((BaseActivity)context), getPictureListWithoutAddPictureUrl(), 20002);
                }
            }
        }
    };

}
