/*
 * Runs one screen that signs a user in by phone and password or by phone and SMS code, and resets
 * a forgotten password. It switches between these modes by changing the labels and visibility of
 * one shared layout. Clicks go through onClick to requestVerifyCode, doLogin and the two mode
 * switches; doLogin reads and checks the inputs, then either calls UserManager or, when codeSent
 * is false, passes the data to ChooseInfoActivity and waits for a result. loginMode,
 * resetPasswordMode and codeSent are shared state that doLogin reads, so the mode buttons and a
 * code request must come before a login click for the intended branch to run.
 */
package com.obbera.oneschool.module.User.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.oneschool.R;
import com.obbera.oneschool.application.XiaoYouApp;
import com.obbera.oneschool.base.activity.ActivityLauncher;
import com.obbera.oneschool.base.activity.BaseActivity;
import com.obbera.oneschool.base.bean.XYLoginUser;
import com.obbera.oneschool.base.data.ErrorData;
import com.obbera.oneschool.base.define.AppSettings;
import com.obbera.oneschool.base.define.ErrorCodeTable;
import com.obbera.oneschool.base.manager.BaseManager;
import com.obbera.oneschool.module.User.manager.UserManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles its own clicks: bindViews registers this as the listener of every clickable view, and
 * onClick dispatches by view id.
 */
public class RegisterAndLoginActivity extends BaseActivity implements View.OnClickListener
{
    private TextView titleView;
    private ImageView backButton;
    private TextView loginByCodeView;
    private TextView forgetPasswordView;
    private TextView getCodeView;
    private TextView loginButton;
    private RelativeLayout deletePhoneLayout;
    private RelativeLayout deletePasswordLayout;
    private RelativeLayout deleteResetPasswordLayout;
    private LinearLayout resetPasswordLayout;
    private EditText phoneInput;
    private EditText passwordInput;
    private TextView tipView;
    private EditText resetPasswordInput;

    /**
     * Only 0 and 1 are assigned; toggleLoginMode flips between them, and doLogin treats any value
     * other than 0 as code login.
     */
    private int loginMode = 0;// 登录密码0/登录验证码1

    /**
     * Set by switchToResetPassword and cleared only by toggleLoginMode; while true, doLogin takes
     * the reset branch whatever loginMode holds.
     */
    private boolean resetPasswordMode = false; //是否忘记密码

    /**
     * Read from the inputs on each code request or login click. password also carries the SMS code
     * in code and reset modes, because passwordInput serves both purposes.
     */
    private String phoneNumber;
    private String password;
    private String newPassword;
    /**
     * Holds the result of the most recent sendSmsCode response: true when the phone already has an
     * account. doLogin uses it to choose between opening ChooseInfoActivity (registration) and
     * calling UserManager directly, so both reset and code-login paths depend on a code having
     * been requested first.
     */
    private boolean codeSent; //获取验证码请求返回的结果
    /**
     * Passed with both ChooseInfoActivity launches and matched again in onActivityResult.
     */
    private int requestCode = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_and_login_layout);
        initView();
    }


    private void initView()
    {
        bindViews();

        // Runs after bindViews so that phoneInput exists and its watcher is already listening;
        // setting the saved phone therefore also shows its clear button.
        restoreLastPhone();
    }

    private void restoreLastPhone()
    {
        // lastLoginPhone is written by loginByCode and loginByPassword after a successful sign-in.
        // The field therefore shows the last phone that logged in, and the empty default skips the
        // fill.
        String phone = AppSettings.loadStringPreferenceByKey("lastLoginPhone", "");
        if (!TextUtils.isEmpty(phone))
        {
            phoneInput.setText(phone);
            // Puts the cursor after the last character, for example at index 11 for an 11-digit
            // number.
            phoneInput.setSelection(phone.length());
        }
    }

    /**
     * 绑定控件
     */
    private void bindViews()
    {
        titleView = (TextView) findViewById(R.id.login_title);
        backButton = (ImageView) findViewById(R.id.login_back);
        backButton.setOnClickListener(this);
        loginByCodeView= (TextView) findViewById(R.id.login_by_code);
        loginByCodeView.setOnClickListener(this);
        forgetPasswordView = (TextView) findViewById(R.id.login_forget_password);
        forgetPasswordView.setOnClickListener(this);
        loginButton =(TextView) findViewById(R.id.login);
        loginButton.setOnClickListener(this);
        getCodeView =(TextView) findViewById(R.id.get_code);
        getCodeView.setOnClickListener(this);
        deletePhoneLayout = (RelativeLayout) findViewById(R.id.delete_input_layout);
        deletePhoneLayout.setOnClickListener(this);
        deletePasswordLayout = (RelativeLayout) findViewById(R.id.delete_input_layout2);
        deletePasswordLayout.setOnClickListener(this);
        deleteResetPasswordLayout = (RelativeLayout) findViewById(R.id.delete_input_layout3);
        deleteResetPasswordLayout.setOnClickListener(this);
        resetPasswordLayout = (LinearLayout) findViewById(R.id.reset_pw_layout);
        phoneInput = (EditText) findViewById(R.id.login_input_number);
        passwordInput = (EditText) findViewById(R.id.login_iuput_password);
        //提示
        tipView = (TextView)findViewById(R.id.login_tip);
        //输入框
        phoneInput.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                showTip(false, 0);
                if (s.toString().length() != 0)
                {
                    deletePhoneLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    deletePhoneLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });

        passwordInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                showTip(false, 0);
                if (s.toString().length() != 0)
                {
                    deletePasswordLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    deletePasswordLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
        resetPasswordInput = (EditText) findViewById(R.id.login_reset_password);
        resetPasswordInput.addTextChangedListener(new TextWatcher()
        {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                showTip(false, 0);
                if (s.toString().length() != 0)
                {
                    deleteResetPasswordLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    deleteResetPasswordLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {

            }

            @Override
            public void afterTextChanged(Editable s)
            {

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Clearing the text fires that field's watcher, which hides the clear button again.
            case R.id.delete_input_layout:
                phoneInput.setText("");
                break;
            case R.id.delete_input_layout2:
                passwordInput.setText("");
                break;
            case R.id.delete_input_layout3:
                resetPasswordInput.setText("");
                break;
            case R.id.get_code:
                requestVerifyCode();
                break;
            case R.id.login:
                doLogin();
                break;
            case R.id.login_back:
                finish();
                break;
            case R.id.login_by_code:
                toggleLoginMode();
                break;
            case R.id.login_forget_password:
                switchToResetPassword();
                break;
            default:
                break;
        }
    }

    /**
     * Reuses passwordInput for the SMS code and reveals the new-password row. loginMode is left as
     * it was, so leaving this mode through toggleLoginMode also flips loginMode; from password
     * mode that lands in code login, which matches the label set here.
     */
    private void switchToResetPassword()
    {
        resetPasswordMode = true;
        titleView.setText("重置密码");
        passwordInput.setHint("请输入验证码");
        passwordInput.setText("");
        loginByCodeView.setText("验证码登录");
        forgetPasswordView.setVisibility(View.GONE);
        getCodeView.setVisibility(View.VISIBLE);
        loginButton.setText("重置");
        resetPasswordLayout.setVisibility(View.VISIBLE);
    }

    private void requestVerifyCode()
    {
        // Checks run in order: network, empty phone, then length. Only an input of exactly 11
        // characters passes, with no check that the characters are digits.
        phoneNumber = phoneInput.getText().toString();
        if(!XiaoYouApp.isNetworkAvailable(this)){
            showTip(true, R.string.network_broken);
        }else if(TextUtils.isEmpty(phoneNumber))
        {
            showTip(true, R.string.toast_phone_num_invalid);
        }else if(phoneNumber.length() != 11)
        {
            showTip(true, R.string.toast_phone_format_invalid);
        }
        else{

            // The "getting" tip stays up until a response arrives; onResponse hides it and
            // onErrorResponse replaces it.
            showTip(true,R.string.toast_phone_getting);
            // The request uses country code 86. On a response, codeSent takes isSuccess, which
            // later decides doLogin's branch, and the 60-second countdown starts whether isSuccess
            // is true or false.
            UserManager.getInstance().sendSmsCode("86", phoneNumber, "0", new BaseManager.OperationCallback() {
                @Override
                public void onResponse(boolean isSuccess) {
                    tipView.setVisibility(View.INVISIBLE);
                    codeSent = isSuccess;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            startCountdown(60);
                        }
                    });
                    Toast.makeText(RegisterAndLoginActivity.this, "验证码已发送", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onErrorResponse(ErrorData errorData) {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            });
        }
    }

    /**
     * Disables the code button and ticks once a second on a Timer thread, posting each label
     * change to the UI thread. The counter drops before it is shown, so with time 60 the first
     * tick at delay 0 shows 重新获取(59). The 60th tick, about 59 seconds later, reaches 0, restores
     * the label and clickability, and cancels the timer.
     */
    protected void startCountdown(int time) {
        getCodeView.setClickable(false);
        final Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            int countdownTime = time;
            final String getString = "重新获取";

            @Override
            public void run()
            {
                countdownTime--;
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (countdownTime == 0)
                        {
                            getCodeView.setText("获取验证码");
                            getCodeView.setClickable(true);
                            timer.cancel();
                        }
                        else
                        {
                            getCodeView.setText(getString + "(" + String.valueOf(countdownTime) + ")");
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * With show false the id is ignored, which is why callers pass 0; with true it must be a
     * string resource id, resolved through the application context.
     */
    private void showTip(boolean show, int id)
    {
        if(!show)
        {
            tipView.setVisibility(View.INVISIBLE);
        }
        else
        {
            tipView.setVisibility(View.VISIBLE);
            String tip = XiaoYouApp.getAppContext().getResources().getString(id);
            tipView.setText(tip);
        }
    }

    /**
     * Always leaves reset mode first, then flips loginMode. Going from 0 to 1 shows the code
     * button and hides forgot-password; going from 1 to 0 restores the password layout. The shared
     * field is cleared both ways so that text typed for one mode is not carried into the other.
     */
    private void toggleLoginMode()
    {
        resetPasswordMode = false;
        resetPasswordLayout.setVisibility(View.GONE);
        titleView.setText("手机号登录/注册");
        loginButton.setText("登录");
        if (loginMode == 0)
        {
            loginMode = 1;
            passwordInput.setHint("请输入验证码");
            passwordInput.setText("");
            loginByCodeView.setText("密码登录");
            forgetPasswordView.setVisibility(View.GONE);
            getCodeView.setVisibility(View.VISIBLE);
        }
        else
        {
            loginMode = 0;
            passwordInput.setHint("请输入密码");
            passwordInput.setText("");
            loginByCodeView.setText("验证码登录");
            forgetPasswordView.setVisibility(View.VISIBLE);
            getCodeView.setVisibility(View.GONE);

        }
    }

    private void doLogin()
    {
        // All three inputs are read on every click, even when the current mode does not use the
        // new-password field.
        phoneNumber = phoneInput.getText().toString();
        password = passwordInput.getText().toString();
        newPassword = resetPasswordInput.getText().toString();

        // Same network and phone checks, in the same order, as requestVerifyCode.
        if(!XiaoYouApp.isNetworkAvailable(this))
        {
            showTip(true, R.string.network_broken);
        }
        else if(TextUtils.isEmpty(phoneNumber))
        {
            showTip(true, R.string.toast_phone_num_invalid);
        }
        else if(phoneNumber.length() != 11)
        {
            showTip(true, R.string.toast_phone_format_invalid);
        }
        else if (resetPasswordMode)//忘记密码
        {
            // Here password holds the SMS code: it must be non-empty and at least 6 characters
            // long, with no upper limit, while the new password only has to be non-empty.
            if (TextUtils.isEmpty(password))
            {
                showTip(true, R.string.toast_empty_code);
                return;
            }
            if (password.length() < 6)
            {
                showTip(true, R.string.toast_incomplete_code);
                return;
            }
            if(TextUtils.isEmpty(newPassword))
            {
                showTip(true, R.string.toast_empty_reset_pass);
                return;
            }

            // codeSent is false by default and stays false if no code was requested in this
            // activity. In that case the phone, code and new password go to ChooseInfoActivity as
            // type pw.
            if (!codeSent)
            {
                Intent intent = new Intent(this, ChooseInfoActivity.class);
                intent.putExtra("type", "pw");
                intent.putExtra("phone", phoneNumber);
                intent.putExtra("reset_password", newPassword);
                intent.putExtra("code", password);
                startActivityForResult(intent, requestCode);
            }
            else //重置密码
            {
                // The new password is passed before the code. After a successful reset, the new
                // password is used at once to sign in, so no second click is needed.
                UserManager.getInstance().resetPassword(phoneNumber, newPassword, password, new UserManager.ResetPasswordCallback()
                {
                    @Override
                    public void onErrorResponse(ErrorData errorData)
                    {
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                    }

                    @Override
                    public void onPasswordReset(String s)
                    {
                        Toast.makeText(RegisterAndLoginActivity.this, "重置密码成功", Toast.LENGTH_SHORT).show();
                        loginByPassword(phoneNumber, newPassword);
                    }
                });
            }
        }
        else if(loginMode == 0)//密码登录
        {
            // Password login only checks that the field is non-empty; whether the password is
            // correct comes back through the callback.
            if (TextUtils.isEmpty(password))
            {
                showTip(true, R.string.toast_empty_pass);
            }
            else
            {
                loginByPassword(phoneNumber, password);
            }
        }
        else //验证码登录
        {
            if (TextUtils.isEmpty(password))
            {
                showTip(true, R.string.toast_empty_code);
                return;
            }
            // Same code checks as in reset mode: non-empty and at least 6 characters.
            if (password.length() < 6)
            {
                showTip(true, R.string.toast_incomplete_code);
                return;
            }
            // When codeSent is false (the phone has no account yet), the code login is handed to
            // ChooseInfoActivity as type "code". Otherwise signInByCaptcha is called here.
            if(!codeSent)
            {
                Intent intent = new Intent(this, ChooseInfoActivity.class);
                intent.putExtra("type", "code");
                intent.putExtra("phone", phoneNumber);
                intent.putExtra("code", password);
                startActivityForResult(intent, requestCode);
            }else{
                loginByCode(phoneNumber, password);
            }
        }
    }

    /**
     * A null errorData means success: the avatar URL and phone are saved, the user is set on
     * UserManager, and onLoginSuccess leaves the screen. Otherwise the first error is shown as the
     * tip.
     */
    private void loginByCode(final String mobile, String code) {
        UserManager.getInstance().signInByCaptcha(mobile, code, new UserManager.SigninCallback() {
            @Override
            public void onSignin(ErrorData errorData, XYLoginUser user) {
                if(errorData == null)
                {
                    AppSettings.saveStringPreferenceByKey("im_selficonurl",user.getUser().getAvatarUrl());
                    // A null or empty phone is stored as an empty string, which restoreLastPhone
                    // then skips.
                    AppSettings.saveStringPreferenceByKey("lastLoginPhone", TextUtils.isEmpty(mobile) ? "" : mobile);
                    UserManager.getInstance().setLoginUser(user);
                    onLoginSuccess();
                }
                else
                {
                    tipView.setVisibility(View.VISIBLE);
                    tipView.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                }
            }
        });
    }

    /**
     * Same success and failure handling as loginByCode, but signs in through signInByMobile with
     * the typed password.
     */
    private void loginByPassword(final String phone, String password)
        {
            UserManager.getInstance().signInByMobile(phone, password, new UserManager.SigninCallback()
            {
                @Override
                public void onSignin(ErrorData errorData, XYLoginUser user)
                {
                    if (errorData == null)
                    {
                        AppSettings.saveStringPreferenceByKey("im_selficonurl",
                                user.getUser().getAvatarUrl());
                        AppSettings.saveStringPreferenceByKey(
                                "lastLoginPhone", TextUtils.isEmpty(phone) ? "" :
                                        phone);
                        UserManager.getInstance().setLoginUser(user);
                        onLoginSuccess();
                    }
                    else
                    {
                        tipView.setVisibility(View.VISIBLE);
                        tipView.setText(ErrorCodeTable.getTipsString(errorData.getErrors().get(0)));
                    }

                }
            });
        }


    /**
     * Records that a login has happened, opens the main screen through ActivityLauncher, and
     * finishes this activity so it is removed from the back stack.
     */
    private void onLoginSuccess()
    {
        AppSettings.saveBooleanPreferenceByKey("isLoginBefore",true);
        ActivityLauncher.startToLycheeActivity(this, false);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for this screen's request code with RESULT_OK are handled. The screen
        // closes only when the result carries firstEdit true; otherwise it stays open for another
        // attempt.
        if(requestCode == this.requestCode && resultCode == RESULT_OK)
        {
            if(data == null)
            {
                return;
            }
            boolean firstLogin = data.getBooleanExtra("firstEdit", false);
            if(firstLogin)
            {
                finish();
            }
        }
    }

    /**
     * Both memory hooks from BaseActivity are left empty, so this screen neither reloads nor frees
     * anything in them.
     */
    @Override
    protected void reLoadAfterMemory()
    {

    }

    @Override
    protected void clearMemory()
    {

    }
}
