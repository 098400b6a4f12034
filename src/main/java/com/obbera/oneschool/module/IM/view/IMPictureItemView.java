/*
 * Draws one square cell of the picture-selection grid. The cell shows either a picture loaded from
 * a path with a selection badge, or a camera tile when the path is the take-photo marker.
 * setPicture binds the path, the initial selection and the topic, loads the image and installs a
 * click handler. A click toggles selection on a picture cell or asks for a photo on the camera
 * tile. Both outcomes go through the optional ItemSelectCallback, which is read at click time.
 */
package com.obbera.oneschool.module.IM.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.tool.ToolUtil;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.module.IM.activity.IMSelectPictureActivity;
import com.obbera.oneschool.module.News.view.SelectorImageview;

public class IMPictureItemView extends LinearLayout {

  private Context context;
  private SelectorImageview pictureImageView;
  private String picturePaht = "";
  private boolean isTakePicture = false;
  private ImageView okImageView;
  private boolean isSelect;
  private RelativeLayout pictureGroupRelativeLayout;

  private XYTopic topic;

  public ItemSelectCallback itemSelectCallback;

  /**
   * The grid owner implements this. onItemSelect receives the path and the new selection state,
   * and isNeedUnOkImage is asked right after it to decide whether the badge must be drawn
   * unselected again.
   */
  public interface ItemSelectCallback {
    public void onItemSelect(String path, boolean isSelect);

    public void onTakePhoto();

    public boolean isNeedUnOkImage();
  }

  public IMPictureItemView(Context context) {
    super(context);
    this.context = context;
    addView(
        LayoutInflater.from(context).inflate(R.layout.im_picture_item_view, null),
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    init();
  }

  private void init() {
    initViews();
  }

  private void initViews() {
    okImageView = (ImageView) findViewById(R.id.iv_ok);
    pictureImageView = (SelectorImageview) findViewById(R.id.iv_picture);
    pictureGroupRelativeLayout = (RelativeLayout) findViewById(R.id.rl_picture_group);

    // The side of the cell is a quarter of the screen width, e.g. 270 px on a 1080 px wide screen,
    // giving four cells per screen width.
    pictureGroupRelativeLayout.getLayoutParams().width = UIHelper.getScreenWidthPix(context) / 4;
    pictureGroupRelativeLayout.getLayoutParams().height = UIHelper.getScreenWidthPix(context) / 4;
  }

  /**
   * path must be non-null. Every field and the badge are set again here, so one view can be
   * rebound to another path or selection state.
   */
  public void setPicture(String path, boolean selected, XYTopic topic) {

    // This exact string marks the camera tile rather than a file path; any other value is loaded
    // as an image.
    if (path.equals("selectPictureActivityTakePhoto")) {
      isTakePicture = true;
    } else {
      isTakePicture = false;
    }
    this.topic = topic;
    picturePaht = path;
    isSelect = selected;

    ToolUtil.showGifDrawableIfGif(path, pictureImageView);

    if (isTakePicture) {
      ImageCacheManager.getInstance()
          .getImage(
              R.drawable.take_photo_icon,
              pictureImageView,
              R.drawable.hui,
              R.drawable.hui,
              R.drawable.hui);
    } else {
      ImageCacheManager.getInstance()
          .getImage(picturePaht, pictureImageView, R.drawable.hui, R.drawable.hui, R.drawable.hui);
    }

    setOnClickListener(
        new OnClickListener() {

          @Override
          public void onClick(View v) {
            if (isTakePicture) {

              // 记录当前选图界面
              if (context instanceof IMSelectPictureActivity) {
                // The hosting selection activity is recorded with the application before
                // onTakePhoto is called; hosts of any other type are not recorded.
                XiaoYouApp.getInstance().setImSelectPhotoActivity((BaseActivity) context);
              }

              // 拍照
              if (itemSelectCallback != null) {
                itemSelectCallback.onTakePhoto();
              }
            } else {
              // The toggled state is kept in the view, so a second click on the same cell
              // deselects it again.
              isSelect = !isSelect;
              if (isSelect) {
                okImageView.setVisibility(View.VISIBLE);
                okImageView.setBackground(
                    context.getResources().getDrawable(R.drawable.photo_ok));
              } else {
                okImageView.setVisibility(View.VISIBLE);
                okImageView.setBackground(
                    context.getResources().getDrawable(R.drawable.photo_normal));
              }

              if (itemSelectCallback != null) {
                itemSelectCallback.onItemSelect(picturePaht, isSelect);
              }

              // Asked only after onItemSelect, so its answer can reflect the selection just
              // reported; when it returns true the badge goes back to the unselected image.
              if (itemSelectCallback != null && itemSelectCallback.isNeedUnOkImage()) {
                okImageView.setVisibility(View.VISIBLE);
                okImageView.setBackground(
                    context.getResources().getDrawable(R.drawable.photo_normal));
              }
            }
          }
        });

    // The camera tile never shows a badge, while a picture cell always shows one whose image
    // follows the selection passed in.
    if (isTakePicture) {
      okImageView.setVisibility(View.GONE);
    } else {
      if (isSelect) {
        okImageView.setVisibility(View.VISIBLE);
        okImageView.setBackground(context.getResources().getDrawable(R.drawable.photo_ok));
      } else {
        okImageView.setVisibility(View.VISIBLE);
        okImageView.setBackground(context.getResources().getDrawable(R.drawable.photo_normal));
      }
    }
  }

  public ItemSelectCallback getItemSelectCallback() {
    return itemSelectCallback;
  }

  /**
   * The callback is optional. With none set, clicks still toggle the badge but nothing is
   * reported, and the camera tile does nothing beyond the activity record.
   */
  public void setItemSelectCallback(ItemSelectCallback itemSelectCallback) {
    this.itemSelectCallback = itemSelectCallback;
  }
}
