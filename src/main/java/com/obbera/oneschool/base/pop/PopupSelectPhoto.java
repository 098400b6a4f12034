/*
 * Bottom sheet for choosing a photo: take a photo, pick from the album, optionally delete, or
 * cancel. init toggles the delete row before showing. Each row tap is forwarded to the
 * SelectPhotoCallback, and the popup stays open until the caller dismisses it. Taps on the
 * full-screen root close it with the same 300 ms slide-down used on show.
 */
package com.obbera.oneschool.base.pop;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;

import com.obbera.oneschool.R;

/**
 * 选择图片弹窗：拍照、从相册选择、（删除模式下）删除、取消。
 */
public class PopupSelectPhoto extends BasePopupWindow implements View.OnClickListener {

    private SelectPhotoCallback selectPhotoCallback;

    public PopupSelectPhoto(Activity context) {
        super(context);
        findViewById(R.id.tv_take_photo).setOnClickListener(this);
        findViewById(R.id.tv_select_photo).setOnClickListener(this);
        // The delete row gets a listener even when init hides it, so it responds whenever init has
        // made it visible.
        findViewById(R.id.tv_delete).setOnClickListener(this);
        // setSelectPhotoCallback must be called before the user can tap a row, since onClick
        // dereferences the callback directly.
        findViewById(R.id.tv_cancel).setOnClickListener(this);
    }

    /** 删除模式下显示“删除”按钮 */
    public void init(boolean deleteMode) {
        // GONE removes the row from the layout instead of leaving a gap. The visibility persists
        // across shows, so init is needed again whenever the mode changes.
        findViewById(R.id.tv_delete).setVisibility(deleteMode ? View.VISIBLE : View.GONE);
    }

    public void setSelectPhotoCallback(SelectPhotoCallback selectPhotoCallback) {
        this.selectPhotoCallback = selectPhotoCallback;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_take_photo) {
            selectPhotoCallback.takePhoto();
        } else if (id == R.id.tv_select_photo) {
            selectPhotoCallback.selectPhoto();
        } else if (id == R.id.tv_delete) {
            selectPhotoCallback.delete();
        } else {
            // Any id not matched above, which here is only tv_cancel, is reported as cancel.
            selectPhotoCallback.cancel();
        }
    }

    @Override
    protected Animation getShowAnimation() {
        return getTranslateAnimation(800, 0, 300);
    }

    @Override
    public Animation getExitAnimation() {
        return getTranslateAnimation(0, 800, 300);
    }

    @Override
    protected View getClickToDismissView() {
        return mPopupView;
    }

    @Override
    public View getPopupView() {
        return getPopupViewById(R.layout.popup_select_photo);
    }

    @Override
    public View getAnimaView() {
        return findViewById(R.id.popup_content);
    }

    public interface SelectPhotoCallback {
        void takePhoto();

        void selectPhoto();

        void cancel();

        void delete();
    }
}
