/*
 * Collects a new account's avatar, gender, school, student status and password, then registers the
 * phone number, signs in and saves the profile. The login button runs validateAndRegister, then
 * registerUser, then one of two sign-in calls chosen by the "type" extra. A successful sign-in
 * calls submitInfo, which uploads the avatar and then calls saveUserInfo. A saved profile ends in
 * onRegisterSuccess. The shared XYUser is filled in piece by piece: the school picker callback
 * sets school and location, onActivityResult sets gender and status, and the upload callback sets
 * the avatar URL.
 */
package com.obbera.oneschool.module.User.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYLoginUser;
import com.obbera.oneschool.base.bean.XYUser;
import com.obbera.oneschool.base.crop.CropListener;
import com.obbera.oneschool.base.crop.CropUtil;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.data.LoginUserDataSource;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.ErrorCodeTable;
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
import java.util.ArrayList;
import java.util.List;

/**
 * Also acts as the CropListener for CropUtil, so a cropped photo comes back through
 * onCropComplete.
 */
public class ChooseInfoActivity extends BaseActivity implements CropListener {
    private RoundedImageView avatarImage;
    private LinearLayout avatarLayout;
    private TextView sexText;
    private LinearLayout sexLayout;
    private TextView schoolText;
    private LinearLayout schoolLayout;
    private TextView statusText;
    private LinearLayout statusLayout;
    private EditText passwordEdit;
    private TextView tipText;
    private TextView loginButton;
    private ProgressDialog progressDialog;

    private SelectPhotoPopupHelper photoHelper;

    /**
     * Created in loadIntentData before any view exists, so the click and result handlers normally
     * find it non-null. Every value the user picks is written into it, and saveUserInfo sends it.
     */
    private XYUser user;
    /**
     * Set only by onAvatarPicked. uploadAvatar compares the finished upload's Uri against it, so
     * the URL of an older pick is not kept.
     */
    private Uri avatarUri;
    private String avatarUrl;
    private List<Integer> pendingIds = new ArrayList<Integer>();
    /**
     * Holds the trimmed text taken in validateAndRegister. registerUser uses it only when no
     * reset_password extra was passed.
     */
    private String password;
    private ImageView back;

    //用户登录跳转进来的值默认为null
    private String type = null, phone = null, resetPassword = null, code = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_and_chooseinfo_layout);
        // 加载传递过来的数据
        loadIntentData();
        init();
    }

    /**
     * Both branches read phone and code. Only type "pw" also reads reset_password, so in every
     * other case resetPassword stays null and registerUser falls back to the typed password.
     */
    private void loadIntentData() {
        user = new XYUser();
        type = getIntent().getStringExtra("type");
        if ("pw".equals(type)) {
            phone = getIntent().getStringExtra("phone");
            resetPassword = getIntent().getStringExtra("reset_password");
            code = getIntent().getStringExtra("code");
        } else {
            phone = getIntent().getStringExtra("phone");
            code = getIntent().getStringExtra("code");
        }
    }

    private void init() {
        initViews();
        // Loading starts here so the same singleton can serve showSchoolPicker when the school row
        // is tapped. The picker is given schoolText along with a callback that records the choice.
        FilterUtil.getInstance().startLoading();
    }

    private void initViews() {
        back = (ImageView) findViewById(R.id.register_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photoHelper = new SelectPhotoPopupHelper(this);
        avatarImage = (RoundedImageView) findViewById(R.id.riv_avatar);
        avatarLayout = (LinearLayout) findViewById(R.id.ll_avatar);
        avatarLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //弹出选择图片的窗口
                photoHelper.showSelectPhotoPopupWindow(titleBar);
            }
        });
        sexText = (TextView) findViewById(R.id.tv_sex);
        sexLayout = (LinearLayout) findViewById(R.id.ll_sex);
        // The number 4 is both the edit type and the request code that onActivityResult switches
        // on for gender.
        sexLayout.setOnClickListener(new ToEditMyinfoListener(4, sexText));
        schoolText = (TextView) findViewById(R.id.tv_school);
        schoolLayout = (LinearLayout) findViewById(R.id.rl_school);
        schoolLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterUtil.getInstance().showSchoolPicker(ChooseInfoActivity.this, schoolText, new FilterUtil.SchoolSelectListener() {
                    @Override
                    public void onSchoolSelected(String country, String school) {
                        if (user != null) {
                            user.setSchool(school);
                            user.setLocation(country);
                        }
                    }
                });
            }
        });

        statusText = (TextView) findViewById(R.id.tv_status);
        statusLayout = (LinearLayout) findViewById(R.id.rl_status);
        // Request code 5 is the student status; onActivityResult stores the returned text
        // unchanged.
        statusLayout.setOnClickListener(new ToEditMyinfoListener(5, statusText));
        passwordEdit = (EditText) findViewById(R.id.pwd_et);
        tipText = (TextView) findViewById(R.id.login_tip);

        loginButton = (TextView) findViewById(R.id.login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                validateAndRegister();
            }
        });
    }

    /**
     * Checks run in a fixed order: avatar, gender, school, status, then password. The first one
     * that fails shows its toast and stops, so nothing is sent until all five pass.
     */
    private void validateAndRegister() {
        if (user == null) {
            return;
        }

        if (!avatarSelected) {
            Toast.makeText(ChooseInfoActivity.this, "请上传用户头像", Toast.LENGTH_SHORT).show();
            return;
        }
        if (user.getGender() == null || TextUtils.isEmpty(user.getGender())) {
            Toast.makeText(ChooseInfoActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }
        // "全部" counts as no school having been chosen, the same as an empty value.
        if (user.getSchool() == null || TextUtils.isEmpty(user.getSchool()) || user.getSchool().equals("全部")) {
            Toast.makeText(ChooseInfoActivity.this, "请选择所在学校", Toast.LENGTH_SHORT).show();
            return;
        }

        if (user.getSchoolstatus() == null || TextUtils.isEmpty(user.getSchoolstatus())) {
            Toast.makeText(ChooseInfoActivity.this, "请选择学生状态", Toast.LENGTH_SHORT).show();
            return;
        }

        // Trimming means a password of only spaces counts as empty. The field must be filled even
        // when a reset_password extra will be used for sign-up instead.
        password = passwordEdit.getText().toString().trim();
        if (password == null || TextUtils.isEmpty(password)) {
            Toast.makeText(ChooseInfoActivity.this, "请设置登录密码", Toast.LENGTH_SHORT).show();
            return;
        }
        registerUser();
    }

    /**
     * Signs in with the captcha code used to sign up. On success it starts submitInfo, stores the
     * phone (or "" when empty) as lastLoginPhone and records the login user. On failure it shows
     * the tip for the first error code in tipText.
     */
    private void loginWithCode(final String phone, final String code) {
        UserManager.getInstance().signInByCaptcha(phone, code, new UserManager.SigninCallback() {
            @Override
            public void onSignin(ErrorData errorData, XYLoginUser loginUser) {
                if (errorData == null) {
                    submitInfo();
                    String account = !TextUtils.isEmpty(phone) ? phone : "";
                    AppSettings.saveStringPreferenceByKey("lastLoginPhone", account);
                    UserManager.getInstance().setLoginUser(loginUser);
                } else {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            }
        });
    }

    /**
     * Signs in with the phone and the same password used for sign-up, through signInByMobile.
     * Success and failure are handled exactly as in loginWithCode.
     */
    private void resetPassword(final String phone, String password) {
        UserManager.getInstance().signInByMobile(phone, password, new UserManager.SigninCallback() {
            @Override
            public void onSignin(ErrorData errorData, XYLoginUser loginUser) {
                if (errorData == null) {
                    submitInfo();
                    String account = !TextUtils.isEmpty(phone) ? phone : "";
                    AppSettings.saveStringPreferenceByKey("lastLoginPhone", account);
                    UserManager.getInstance().setLoginUser(loginUser);
                } else {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            }
        });
    }

    /**
     * Marks that a login has happened, starts the next screen and returns RESULT_OK with
     * firstEdit=true to whoever started this activity, then finishes.
     */
    private void onRegisterSuccess() {
        AppSettings.saveBooleanPreferenceByKey("isLoginBefore", true);
        ActivityLauncher.startToLycheeActivity(this, false);
        Intent intent = new Intent();
        intent.putExtra("firstEdit", true);
        setResult(RESULT_OK, intent);
        finish();
    }


    /**
     * Upload failure dismisses the progress dialog that submitInfo opened, then toasts and logs
     * the error.
     */
    private void uploadAvatar(final Uri uri) {
        UploadFileHelper uploadHelper = new UploadFileHelper(this, uri);
        uploadHelper.uploadPictureToQiniu(new UploadFileHelper.UploadFileCallback() {
            @Override
            public void onErrorResponse(ErrorData error) {
                progressDialog.dismiss();
                XYToast.makeText(ChooseInfoActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                Logger.getInstance().error(error);
            }

            @Override
            public void onResponse(String url) {
                if (url != null) {
                    // If another avatar was picked while this upload ran, avatarUri no longer
                    // matches. The URL is then dropped and reported as a failed upload instead of
                    // being saved.
                    if (uri.equals(avatarUri)) {
                        avatarUrl = url;
                        if (user != null)
                            user.setAvatarUrl(avatarUrl);
                        saveUserInfo();
                    } else {
                        progressDialog.dismiss();
                        XYToast.makeText(ChooseInfoActivity.this, "上传图片失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onProcess(double progress, double totalSize) {
            }
        });
    }

    /**
     * Creates a new progress dialog on each call. The upload and save error paths dismiss it; on
     * success the activity finishes.
     */
    private void submitInfo() {
        progressDialog = new ProgressDialog(this, R.string.about);
        progressDialog.setMessage("正在提交数据");
        progressDialog.show();

        if (avatarUri != null) {
            uploadAvatar(avatarUri);
        } else {
            saveUserInfo();

        }
    }

    private void saveUserInfo() {
        if (user == null)
            return;

        // The age is always set to 1 before the profile is sent, whatever the user entered
        // elsewhere.
        user.setAge(1);
        UserManager.getInstance().updateProfile(user, new BaseManager.OperationCallback() {
            @Override
            public void onResponse(boolean success) {
                if (success) {
                    //保存成功
                    LoginUserDataSource.getInstance().saveCacheToDisk(user);
                    onRegisterSuccess();
                }
            }

            @Override
            public void onErrorResponse(ErrorData error) {
                progressDialog.dismiss();
                // A null error still dismisses the dialog but shows no message.
                if (error == null)
                    return;
                Logger.getInstance().error(error);
                XYToast.makeText(ChooseInfoActivity.this, ErrorCodeTable.getTipsString(error.getErrors().get(0)), Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 注册用户
     */
    private void registerUser() {
        // The reset_password extra wins over the typed field. For example, with type "pw",
        // reset_password "abc123" and "xyz" typed, sign-up and the later sign-in both use
        // "abc123".
        final String signUpPassword = resetPassword != null ? resetPassword : password;
        UserManager.getInstance().signUpByMobile(phone, signUpPassword, null, "86", code, new UserManager.SignupCallback() {
            @Override
            public void onSignup(ErrorData errorData) {
                if (errorData == null) {
                    // Without a "type" extra, a successful sign-up goes no further: there is no
                    // sign-in, no profile save and no result.
                    if (type == null)
                        return;

                    // Type "pw" signs in with the password. Any other non-null type signs in with
                    // the captcha code.
                    if (type.equals("pw")) {
                        resetPassword(phone, signUpPassword);
                    } else {
                        loginWithCode(phone, code);
                    }
                } else {
                    tipText.setVisibility(View.VISIBLE);
                    tipText.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits and cancelled photo steps leave the current choices untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        // Stays "" when there is no data or no "content" extra.
        String content = "";
        if (data != null) {
            if (data.hasExtra("content")) {
                content = data.getStringExtra("content");
            }
        }
        switch (requestCode) {
            case 4:
                sexText.setText(content);
                if (user != null) {
                    // Only "男" maps to "male". Any other text, including "", maps to "female".
                    if (content.equals("男"))
                        user.setGender("male");
                    else
                        user.setGender("female");
                }
                break;
            case 5:
                user.setSchoolstatus(content);
                statusText.setText(content);
                break;
            // The three photo codes are passed to CropUtil with this activity as listener. The
            // cropped image then arrives in onCropComplete.
            case 4000:
                CropUtil.handleTakePhotoOnResult(this, this);
                break;
            case 4001:
                CropUtil.handleSelectPhotoOnResult(data, this, this);
                break;
            case 4004:
                CropUtil.handleCropPhotoOnResult(data, this);
                break;
        }
    }

    @Override
    public void onCropComplete(Uri data, boolean isHandled) {
        // Only the path is used; isHandled is ignored.
        onAvatarPicked(data.getPath());
    }


    @Override
    protected void clearMemory() {

    }

    @Override
    protected void reLoadAfterMemory() {

    }

    /**
     * 标记是否修改了头像
     */
    private boolean avatarSelected = false;

    /**
     * An empty path shows an error and the default image, but leaves avatarUri and avatarSelected
     * as they were. An earlier successful pick therefore still counts.
     */
    private void onAvatarPicked(String avatarPath) {
        if (TextUtils.isEmpty(avatarPath)) {
            // 裁剪失败
            UIHelper.ToastBadMessage("图片裁剪失败");
            avatarImage.setImageResource(R.drawable.default_146px_dark);
            return;
        }

        avatarUri = Uri.fromFile(new File(avatarPath));
        ImageCacheManager.getInstance().getImageWithoutCache("file://" + avatarPath, avatarImage);
        avatarSelected = true;
    }

    /**
     * Opens the edit screen for a given field, passing the row's current text as the starting
     * value. editType doubles as the request code, so the result returns to the matching case in
     * onActivityResult.
     */
    private class ToEditMyinfoListener implements View.OnClickListener {
        private int editType;
        private TextView textView;

        public ToEditMyinfoListener(int editType, TextView textView) {
            this.editType = editType;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            ActivityLauncher.startToEditMyInfoActivityWithResult(ChooseInfoActivity.this, editType, textView.getText().toString(), editType);
        }
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                // Takes a photo only if CAMERA is among the results and was granted. The
                // grantResults length check guards against arrays of different sizes. If
                // permission is denied, nothing happens.
                for (int i = 0; i < permissions.length; i++) {
                    if (TextUtils.equals(permissions[i], Manifest.permission.CAMERA)
                            && grantResults.length > i && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        photoHelper.takePhoto();
                        return;
                    }
                }
                break;
        }
    }
}
