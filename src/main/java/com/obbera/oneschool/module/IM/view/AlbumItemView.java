/*
 * Shows one photo-album row in a picture picker. setAlbum draws the album's first image and a
 * two-colour label made of the folder name and the file count, then installs a click handler. A
 * click opens IMSelectPictureActivity for a result. A normal album passes its path and name, the
 * all-pictures entry passes no path, and either may add the maximum count and the topic. The
 * handler reads morePictureMaxCount when it runs, so setMorePictureMaxCount may be called before
 * or after setAlbum.
 */
package com.obbera.oneschool.module.IM.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.bean.XYAlbum;
import com.obbera.oneschool.base.bean.XYTopic;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.module.IM.activity.IMSelectPictureActivity;

public class AlbumItemView extends LinearLayout {

  private Context context;

  private ImageView albumFirstImageView;
  private TextView albumNameTextView;

  /** 专辑 */
  private XYAlbum album;

  private XYTopic topic;

  /**
   * -1 means no limit was set, and the "morePictureMaxCount" extra is then left out of the launch
   * intent.
   */
  private int morePictureMaxCount = -1;

  /**
   * Set when the album is the "ciyuan_all_picture" entry, which opens the picker without an album
   * path.
   */
  private boolean isCiyuanAllPicture = false;

  public AlbumItemView(Context context) {
    super(context);
    this.context = context;
    addView(
        LayoutInflater.from(context).inflate(R.layout.album_item_view, null),
        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    init();
  }

  private void init() {
    initViews();
  }

  private void initViews() {
    albumFirstImageView = (ImageView) findViewById(R.id.iv_first_pic);
    albumNameTextView = (TextView) findViewById(R.id.tv_album_name);
  }

  /**
   * album must be non-null with a non-null path name; topic may be null and is then not forwarded.
   */
  public void setAlbum(XYAlbum album, XYTopic topic) {

    this.album = album;
    this.topic = topic;

    /** 显示第一张图 */
    ImageCacheManager.getInstance()
        .getImage(
            "file://" + this.album.getFirstImagePath(),
            albumFirstImageView,
            R.color.gray,
            R.color.gray,
            R.color.gray);

    /** 显示专辑名字 */
    int index = this.album.getPathName().lastIndexOf("/");
    String albumname = this.album.getPathName();

    // Keeps only the text after the last slash, so "/storage/DCIM/Camera" becomes "Camera". A path
    // without a slash is used whole, and one ending in a slash gives an empty name.
    if (index != -1 && index < albumname.length()) {
      albumname = albumname.substring(index + 1, albumname.length());
    }

    // Reset on every bind so a view rebound from the all-pictures entry to a normal album does not
    // keep opening the picker without a path.
    isCiyuanAllPicture = false;
    if (albumname.equals("Camera")) {
      albumname = "相机";
    } else if (albumname.equals("Screenshots")) {
      albumname = "截图";
    } else if (albumname.equals("ciyuan_all_picture")) {
      isCiyuanAllPicture = true;
      albumname = "所有图片";
    }

    // The label is the name, two spaces and the count in parentheses, e.g. "相机  (12)"; %2$S
    // upper-cases its argument, which leaves the digits unchanged.
    String nameString = String.format("%1$s  (%2$S)", albumname, this.album.getFileCount() + "");

    int red = context.getResources().getColor(R.color.location_text_color);
    int blue = context.getResources().getColor(R.color.my_group_title_color);
    SpannableString msp = new SpannableString(nameString);
    // The name colour covers exactly the translated name shown, and the count colour runs from the
    // opening parenthesis to the end; for "相机  (12)" these are the ranges [0,2) and [4,8).
    msp.setSpan(new ForegroundColorSpan(blue), 0, albumname.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    msp.setSpan(new ForegroundColorSpan(red), nameString.indexOf("(", 0), nameString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
    albumNameTextView.setText(msp);

    setOnClickListener(new OnClickListener() {

      @Override
      public void onClick(View v) {
        if (isCiyuanAllPicture) {
          Intent intent = new Intent(context, IMSelectPictureActivity.class);
          if (morePictureMaxCount != -1) {
            intent.putExtra("morePictureMaxCount", morePictureMaxCount);
          }
          if (topic != null) {
            intent.putExtra("topic", topic);
          }
          GotoActivityByImSelectPictureType(intent);
        } else {
          // The name is derived again from the raw path, so the "albumName" extra carries the
          // folder segment such as "Camera", not the translated label.
          int index = album.getPathName().lastIndexOf("/");
          String albumname = album.getPathName();
          if (index != -1 && index < albumname.length()) {
            albumname = albumname.substring(index + 1, albumname.length());
          }

          // 选择专辑
          Intent intent = new Intent(context, IMSelectPictureActivity.class);
          intent.putExtra("albumPath", album.getPathName());
          intent.putExtra("albumName", albumname);
          if (morePictureMaxCount != -1) {
            intent.putExtra("morePictureMaxCount", morePictureMaxCount);
          }
          if (topic != null) {
            intent.putExtra("topic", topic);
          }
          GotoActivityByImSelectPictureType(intent);
        }
      }
    });
  }

  public int getMorePictureMaxCount() {
    return morePictureMaxCount;
  }

  public void setMorePictureMaxCount(int morePictureMaxCount) {
    this.morePictureMaxCount = morePictureMaxCount;
  }

  /**
   * The result returns to the hosting Activity's onActivityResult with request code 10000. A
   * context that is not an Activity throws ClassCastException here.
   */
  private void GotoActivityByImSelectPictureType(Intent intent) {
    Activity activity = (Activity) context;
    activity.startActivityForResult(intent, 10000);
  }
}
