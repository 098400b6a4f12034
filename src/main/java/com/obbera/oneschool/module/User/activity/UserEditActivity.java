/*
 * Lets the user edit the profile of an XYUser passed in under the "user" intent extra. Each row
 * opens a picker or editor screen. onActivityResult writes the returned value into both the row's
 * text view and the user object, and sets the edited flag. Save, or the save choice in the
 * unsaved-changes dialog, runs submit. submit checks the nickname and school, uploads a newly
 * cropped avatar first if there is one, then sends the profile through UserManager. On success it
 * caches the profile, broadcasts a reload and returns the updated user as the result.
 */
package com.obbera.oneschool.module.User.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.crop.CropListener;
import com.obbera.oneschool.base.crop.CropUtil;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.LoginUserDataSource;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.dialog.AlertDialogHelper;
import com.obbera.oneschool.base.exceptionHandler.Logger;
import com.obbera.oneschool.base.helper.SelectPhotoPopupHelper;
import com.obbera.oneschool.base.helper.UploadFileHelper;
import com.obbera.oneschool.base.image.ImageCacheManager;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.base.utils.UIHelper;
import com.obbera.oneschool.base.view.ProgressDialog;
import com.obbera.oneschool.base.view.RoundedImageView;
import com.obbera.oneschool.base.view.XYToast;
import com.obbera.oneschool.module.News.utils.FilterUtil;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.io.File;

/**
 * Edits are applied straight to the shared user field. The edited flag decides whether leaving the
 * screen asks to save or simply closes it.
 */
public class UserEditActivity extends BaseActivity implements CropListener{

    private ImageView backImage;
    private TextView saveText;
    private TextView nicknameText;
    private TextView sexText;
    private TextView signatureText;
    private TextView idText;
    private TextView ageText;
    private TextView locationText;
    private TextView schoolText;
    private TextView statusText;

    private LinearLayout statusLayout;
    private LinearLayout nicknameLayout;
    private LinearLayout signatureLayout;
    private LinearLayout schoolLayout;
    private LinearLayout sexLayout;
    private LinearLayout locationLayout;
    private LinearLayout avatarLayout;
    private LinearLayout ageLayout;
    private RoundedImageView avatarImage;

    private SelectPhotoPopupHelper photoPopupHelper;

    private ProgressDialog progressDialog;

    /**
     * Set to true by every RESULT_OK in onActivityResult. Cleared only by the dialog's negative
     * button or by a successful save. While it is true, finish() shows the save prompt instead of
     * closing.
     */
    private boolean edited = false;

    private AlertDialogHelper alertDialogHelper;

    /**
     * Read from the launching intent in onCreate and dereferenced throughout initViews, so the
     * caller must supply it. It is changed in place and sent back as the "user" result extra after
     * a successful save.
     */
    private XYUser user;

    /**
     * Set only by setCroppedAvatar. When it is non-null, submit uploads the image before saving
     * the profile. uploadAvatar also compares against it to notice whether a newer crop has
     * replaced the image being uploaded.
     */
    private Uri photoUri;

    /**
     * Holds the key returned by the upload, which is also copied into user as its avatar URL.
     */
    private String avatarUrl;

    private TextView hometownText;

    private LinearLayout hometownLayout;

    private LinearLayout interestTagLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_infomation_edit_view);
        user = (XYUser) getIntent().getSerializableExtra("user");
        init();
    }

    private void init() {
        initViews();
        FilterUtil.getInstance().startLoading();
    }

    private void initViews() {

        ageText = (TextView) findViewById(R.id.tv_age);
        ageLayout = (LinearLayout) findViewById(R.id.ll_age);
        avatarImage = (RoundedImageView) findViewById(R.id.riv_avatar);
        avatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        nicknameLayout = (LinearLayout) findViewById(R.id.ll_nickname);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        signatureLayout = (LinearLayout) findViewById(R.id.ll_signtrue);
        locationLayout = (LinearLayout) findViewById(R.id.ll_location);
        schoolLayout = (LinearLayout) findViewById(R.id.rl_school);
        statusLayout = (LinearLayout) findViewById(R.id.rl_status);
        hometownText = (TextView) findViewById(R.id.tv_hometown);
        hometownText.setText(user.getHometown() != null ? user.getHometown() : "");
        statusText = (TextView) findViewById(R.id.tv_status);
        statusText.setText(user.getSchoolstatus() != null ? user.getSchoolstatus() : "");
        hometownLayout = (LinearLayout) findViewById(R.id.ll_hometown);
        hometownLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current hometown text is passed in trimmed, and the result comes back under
                // request code 10 with a "hometown" extra.
                ActivityLauncher.startToSelectLocationActivityWithResult(UserEditActivity.this, 17, 10, hometownText.getText().toString().trim());
            }
        });
        interestTagLayout = (LinearLayout) findViewById(R.id.ll_interest_tag);
        interestTagLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(UserEditActivity.this, TagActivity.class);
                if (user == null) return;
                intent.putStringArrayListExtra("tag_list", user.getTag_list());
                // The tags are sent under "tag_list", but case 12 in onActivityResult reads the
                // returned tags from a "list" extra.
                startActivityForResult(intent, 12);
            }

        });
        idText = (TextView) findViewById(R.id.ciyo_id);
        backImage = (ImageView) findViewById(R.id.editting_back);
        backImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With unsaved edits the back arrow opens the save prompt. Without them it calls
                // finish(), which checks edited again.
                if (edited) {
                    alertDialogHelper.show();
                }else {
                    finish();
                }
            }
        });
        saveText = (TextView) findViewById(R.id.save_tv);
        saveText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        nicknameText = (TextView) findViewById(R.id.tv_nikename);
        sexText = (TextView) findViewById(R.id.tv_sex);
        signatureText = (TextView) findViewById(R.id.tv_signtrue);
        locationText = (TextView) findViewById(R.id.tv_location);
        schoolText = (TextView) findViewById(R.id.tv_school);


        alertDialogHelper = new AlertDialogHelper(this);
        alertDialogHelper.setTitle("一校先生");
        alertDialogHelper.setMessage("是否保存所填写的资料");
        alertDialogHelper.setNegativeText("取消");
        alertDialogHelper.setPositiveText("保存");
        // "Save" runs submit, which keeps the screen open until the request finishes. "Cancel"
        // clears edited first so that the following finish() reaches super.finish() instead of
        // reopening this dialog.
        alertDialogHelper.setCallback(new AlertDialogHelper.DialogCallback() {
            @Override
            public void onPositiveClick() {
                submit();
            }

            @Override
            public void onNegativeClick() {
                edited = false;
                finish();
            }
        });

        photoPopupHelper = new SelectPhotoPopupHelper(this);

        ageLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Request code 11. The result carries "age" and optionally "birthday", both
                // handled in onActivityResult.
                ActivityLauncher.startToSelectBirthdayActivity(UserEditActivity.this, user.getBirthday(), 11);
            }
        });

        avatarImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar image and its row open the same popup anchored to titleBar. Camera,
                // gallery and crop results come back as request codes 4000, 4001 and 4004.
                photoPopupHelper.showSelectPhotoPopupWindow(titleBar);
            }
        });
       
        avatarLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                photoPopupHelper.showSelectPhotoPopupWindow(titleBar);
            }
        });

        ImageCacheManager.getInstance().getImage(user.getAvatarUrl(), avatarImage,
                R.drawable.default_146px_dark, R.drawable.default_146px_dark, R.drawable.default_146px_dark);

        nicknameText.setText(TextUtils.isEmpty(user.getNickName()) ? "" : user.getNickName());
        // Only the exact value "male" shows 男. Any other non-null value, for example "female" or
        // "", shows 女. A null gender shows an empty text.
        if (user.getGender() != null) {
            if (user.getGender().equals("male")) {
                sexText.setText("男");
            }else {
                sexText.setText("女");
            }

        }else {
             sexText.setText("");
        }
        signatureText.setText(TextUtils.isEmpty(user.getSignature()) ? "" : user.getSignature());
        idText.setText(String.valueOf(user.getId()));



        // An age of 0 counts as unset and is shown blank. For example, age 0 gives "" and age 21
        // gives "21".
        if (user.getAge() != 0) {
            ageText.setText(String.valueOf(user.getAge()));
        }else {
            ageText.setText("");
        }
        if (TextUtils.isEmpty(user.getLocation())) {
            locationText.setText("");
        } else {
            locationText.setText(user.getLocation());
        }
        if (TextUtils.isEmpty(user.getSchool())) {
            schoolText.setText("");
        }else {
            schoolText.setText(user.getSchool());
        }
        // The number is both the edit type and the request code. Nickname is 2, signature is 1,
        // status is 5 and sex is 3, matching the cases in onActivityResult.
        nicknameLayout.setOnClickListener(new ToEditMyinfoListener(2, nicknameText));
        signatureLayout.setOnClickListener(new ToEditMyinfoListener(1, signatureText));
        schoolLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes into schoolText and reports the chosen location and school.
                // Those are stored on user and the location text here is refreshed, without going
                // through onActivityResult or touching edited.
                FilterUtil.getInstance().showSchoolPicker(UserEditActivity.this, schoolText, new FilterUtil.SchoolSelectListener() {
                    @Override
                    public void onSchoolSelected(String location, String school) {
                        if (user != null) {
                            user.setSchool(school);
                            user.setLocation(location);
                            locationText.setText(location);
                        }
                    }
                });
            }
        });
        statusLayout.setOnClickListener(new ToEditMyinfoListener(5, statusText));
       
        sexLayout.setOnClickListener(new ToEditMyinfoListener(3, sexText));
        // Tapping the location row does nothing, so location only changes through the school
        // picker.
        locationLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Uploads the file at uri. On success it stores the returned key as the avatar and continues
     * into saveProfile, which dismisses the progress dialog that submit opened.
     */
    private void uploadAvatar(final Uri uri) {
        UploadFileHelper uploadFileHelper = new UploadFileHelper(this, uri);
        uploadFileHelper.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
            @Override
            public void onResponse(String key) {
                if (key != null) {
                    // If another crop replaced photoUri while this upload ran, the finished upload
                    // no longer matches. It is then reported as a failure instead of saving an
                    // outdated avatar.
                    if(uri.equals(photoUri)) {
                        avatarUrl = key;
                        user.setAvatarUrl(avatarUrl);
                        saveProfile();
                    }else {
                        progressDialog.dismiss();
                        XYToast.makeText(UserEditActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProcess(double total, double progress) {

            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                // This path dismisses the progress dialog that submit opened.
                progressDialog.dismiss();
                XYToast.makeText(UserEditActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                Logger.getInstance().error(errorData);
            }
        });
    }

    private void submit() {
        String nickName = nicknameText.getText().toString();
        // 昵称不能包含特殊字符
        if(!nickName.contains("@") && !nickName.contains("#") && !nickName.contains(" ") && !nickName.contains("-") && !nickName.contains("/") && !nickName.contains("*")) {
            // An empty nickname gets past the character check because it contains none of those
            // characters, so it is caught separately here.
            if (TextUtils.isEmpty(nickName)) {
                AlertDialogHelper alertDialogHelper = new AlertDialogHelper(UserEditActivity.this,
                        getResources().getString(R.string.app_name), "昵称不能为空", 2, null);
                alertDialogHelper.setNegativeText("确定");
                alertDialogHelper.show();
                return;
            } 
        
             // A null, empty or "全部" school stops the save with a toast. The progress dialog has
             // not been created yet at this point.
             if(user.getSchool() == null || TextUtils.isEmpty(user.getSchool()) || user.getSchool().equals("全部")) {
                 Toast.makeText(UserEditActivity.this,"请选择学校",Toast.LENGTH_SHORT).show();
                 return;
             }

            // A new dialog is created on each submit. Every later path dismisses it, either in the
            // upload error callback or in the saveProfile callbacks.
            progressDialog = new ProgressDialog(this, R.string.about);
            progressDialog.setMessage("正在提交数据");
            progressDialog.show();

            // When a new avatar is pending, saving continues from the upload callback, so
            // saveProfile must not also run here.
            if(photoUri != null) {
                uploadAvatar(photoUri);
                return;
            }

            saveProfile();
        }else {
            AlertDialogHelper alertDialogHelper = new AlertDialogHelper(UserEditActivity.this,
                    getResources().getString(R.string.app_name), "编辑内容出错，请重新编辑", 2, null);
            alertDialogHelper.setNegativeText("确定");
            alertDialogHelper.show();
            return;
        }

    }

    /**
     * Sends the whole user object, including fields changed by the pickers and the avatar key.
     * Both callbacks dismiss the progress dialog before anything else.
     */
    private void saveProfile() {
        UserManager.getInstance().updateProfile(user, new BaseManager.OperationCallback() {
            @Override
            public void onResponse(boolean isSuccess) {
                // edited is cleared before finish(), so a successful request closes the screen
                // without the save prompt. When isSuccess is false the screen stays open and
                // nothing is sent.
                progressDialog.dismiss();
                if (!isSuccess) {
                    XYToast.makeText(UserEditActivity.this, "保存资料失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                edited = false;
                // On success the profile is written to the login cache, a "reloadUsreInfo"
                // broadcast goes out, and the updated user is returned to the caller.
                LoginUserDataSource.getInstance().saveCacheToDisk(user);

                Intent intent = new Intent();
                intent.setAction("reloadUsreInfo");
                XiaoYouApp.getInstance().sendBroadcast(intent);
                Intent intent1 = new Intent();
                intent1.putExtra("user", user);
                setResult(RESULT_OK, intent1);
                UserEditActivity.this.finish();
            }

            @Override
            public void onErrorResponse(ErrorData errorData) {
                progressDialog.dismiss();
                if(errorData == null) {
                    return ;
                }
                Logger.getInstance().error(errorData);

                // Only the first error is read. Code 20004 gets a specific "nickname already
                // registered" message, and every other code uses the text from ErrorCodeTable.
                if (errorData.getErrors().get(0).getCode() == 20004) {
                    XYToast.makeText(UserEditActivity.this, "您的昵称已被注册", Toast.LENGTH_SHORT).show();
                }
                else {
                    XYToast.makeText(UserEditActivity.this, ErrorCodeTable.getTipsString(errorData.getErrors().get(0)), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void finish() {
        // Every way of closing the screen goes through here, so unsaved edits always lead to the
        // save prompt until edited is cleared.
        if (edited) {
            alertDialogHelper.show();
        }else {
            super.finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing. Any accepted result, including photo ones, sets edited
        // before the switch runs.
        if (resultCode != RESULT_OK) {
            return;
        }
        edited = true;
        // Defaults to "" when the editor returns no "content" extra, so the text-based cases then
        // clear their field.
        String value = "";
        if (data != null && data.hasExtra("content")) {
            value = data.getStringExtra("content");
        }
        
        switch (requestCode) {
            case 2:{
                nicknameText.setText(value);
                user.setNickName(value);
                break;
            }
            case 5:{
                user.setSchoolstatus(value);
                statusText.setText(value);
                break;
            }
            case 3:{
                sexText.setText(value);
                if (value == null) {
                    return;
                }
                // Reverses the display mapping: "男" stores "male", and any other value stores
                // "female".
                if (value.equals("男")) {
                    user.setGender("male");
                }else {
                    user.setGender("female");
                }
                break;
            }
            case 1:{
                signatureText.setText(value);
                user.setSignature(value);
                break;
            }
            case 10: {//家乡
                String text = data.getStringExtra("hometown");
                user.setHometown(text);
                hometownText.setText(text);
                break;
            }
            case 11: {//生日
                // The age is applied only when present, and 0 again shows blank. A birthday is
                // stored only if the result also carries one.
                if (data != null && data.hasExtra("age")) {
                    user.setAge(data.getIntExtra("age", 0));
                    if (user.getAge() != 0) {
                        ageText.setText(String.valueOf(user.getAge()));
                    }else {
                        ageText.setText("");
                    }
                    if(data.hasExtra("birthday")){
                        String hadAge = data.getStringExtra("birthday");
                        user.setBirthday(hadAge);
                    }

                }
                break;
            }
            case 12: {//兴趣标签
                if (data != null && data.hasExtra("list")) {
                    user.setTag_list(data.getStringArrayListExtra("list"));
                } 
                break;
            }
            // 4000 handles a camera capture and 4001 a gallery pick. Both go on to cropping, and
            // the finished crop arrives as 4004. CropUtil then calls back into onCropComplete with
            // this activity as listener.
            case 4000:{
                CropUtil.handleTakePhotoOnResult(this, this);
                break;
            }
            case 4001:{
                CropUtil.handleSelectPhotoOnResult(data, this, this);
                break;
            }
            case 4004:{
                CropUtil.handleCropPhotoOnResult(data, this);
                break;
            }
        }
    }

    @Override
    public void onCropComplete(Uri photoUri, boolean croppedPhoto) {
        // The croppedPhoto flag is ignored, and only the file path is used.
        setCroppedAvatar(photoUri.getPath());
    }

    private void setCroppedAvatar(String path) {
        // An empty path means cropping failed. The avatar is reset to the default image and
        // photoUri keeps its earlier value.
        if(TextUtils.isEmpty(path)){
            UIHelper.ToastBadMessage("图片裁剪失败");
            avatarImage.setImageResource(R.drawable.default_146px_dark);
            return;
        }

        // The cropped file is only previewed here, loaded without the cache so a reused path still
        // shows the new image. It is uploaded later by submit.
        photoUri = Uri.fromFile(new File(path));
        ImageCacheManager.getInstance().getImageWithoutCache("file://" + path, avatarImage);
    }

    @Override
    protected void clearMemory() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // For request 101, the photo is taken once the CAMERA permission appears as granted.
            // The length check guards against a grant array shorter than the permission array, and
            // the break stops after the first match.
            case 101:{
                for(int i=0;i<permissions.length;i++){
                    if(TextUtils.equals(permissions[i],Manifest.permission.CAMERA)
                            && grantResults.length>i && grantResults[i] == PackageManager.PERMISSION_GRANTED){
                        photoPopupHelper.takePhoto();
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * Opens the shared text editor for one field and seeds it with that row's current text. The
     * result is routed by the editType used as request code.
     */
    private class ToEditMyinfoListener implements OnClickListener {

        private int editType;
        private TextView valueView;

        public ToEditMyinfoListener(int editType, TextView valueView) {
            this.editType = editType;
            this.valueView = valueView;
        }

        @Override
        public void onClick(View v) {
            // editType is passed twice: once as the kind of field to edit and once as the request
            // code that onActivityResult switches on.
            ActivityLauncher.startToEditMyInfoActivityWithResult(UserEditActivity.this, editType, valueView.getText().toString(), editType);
        }

    }

}
