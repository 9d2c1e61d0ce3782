/*
 * Collects an account and a password, asks LoginPassportPresenter to log in, and handles its
 * answers. A login click passes the storage-permission step and the field checks, then shows the
 * progress dialog and sends the request. A captcha request opens GiantCaptchaDialog, whose answer
 * sends the same login again with the captcha. Success hands the answer to
 * GiantUtil.loginSuccessData with the dialog still open until loginConvertSuccess; failure closes
 * the dialog, shows the message and reports a failed login to the game.
 */
package com.galbevel.gamesdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginPassportView;
import com.galbevel.gamesdk.presenter.LoginPassportPresenter;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

/**
 * 通行证账号密码登录
 */
public class LoginPassportActivity extends AutoLayoutActivity<LoginPassportView, LoginPassportPresenter> implements View.OnClickListener, LoginPassportView, LoginConvertView {
    private ImageView iv_back, iv_eye;
    private EditText et_passport, et_password;
    private TextView tv_forget_password, tv_login;
    /**
     * Whether the password is shown in clear; it starts hidden and flips on each eye click.
     */
    private boolean eyeOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_login_passport"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        iv_back = (ImageView) findCastViewById("iv_back");
        iv_eye = (ImageView) findCastViewById("iv_eye");
        et_passport = (EditText) findCastViewById("et_passport");
        et_password = (EditText) findCastViewById("et_password");
        tv_forget_password = (TextView) findCastViewById("tv_forget_password");
        tv_login = (TextView) findCastViewById("tv_login");
        iv_back.setOnClickListener(this);
        iv_eye.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    @NonNull
    @Override
    public LoginPassportPresenter createPresenter() {
        return new LoginPassportPresenter();
    }

    @Override
    public void onClick(View v) {
        // A click that GiantUtil.isFastDoubleClick flags is ignored, so a double tap cannot send
        // two logins.
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        // Ids are compared through ResourceUtil name lookups rather than R constants, because the
        // layout belongs to the host app.
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "tv_login")) {
            loginPassportSwitch();
        } else if (id == ResourceUtil.getId(this, "tv_forget_password")) {
            // Opens the password page (type 1) for whatever the account field holds, even if it is
            // empty.
            GiantUtil.gotoWebviewAc(this, et_passport.getText().toString(), 1);
        } else if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "iv_eye")) {
            if (eyeOpen) {
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_in"));
            } else {
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_on"));
            }
            eyeOpen = !eyeOpen;
            // Changing the transformation method moves the cursor, so it is put back after the
            // last character.
            et_password.setSelection(et_password.length());
        }
    }

    /**
     * Login runs at once when the storage permissions are granted; otherwise they are requested
     * and login continues from onRequestPermissionsResult.
     */
    private void loginPassportSwitch() {
        String[] permissions = PermissionUtils.storagePermissions();
        // False from checkPermissions logs in at once; true leads to the system request with code
        // 1.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginPassport(null, null);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Logs in whatever the request code and grant results are, so a denial still sends the
        // login.
        loginPassport(null, null);
    }

    /**
     * captchaId and captchaInput are null on the first try and come from GiantCaptchaDialog on a
     * retry; both fields are read afresh each time.
     */
    private void loginPassport(String captchaId, String captchaInput) {
        String account = et_passport.getText().toString();
        String password = et_password.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_account")));
        } else if (TextUtils.isEmpty(password)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "hint_input_password")));
        } else {
            // Closed by onFailure, onVerificationImage or loginConvertSuccess, but never by
            // onSuccess.
            showDialog();
            getPresenter().passportLogin(account, password, captchaId, captchaInput, null, null);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        GiantUtil.loginSuccessData(this, jsonObject, auth, db);
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        // Reports the failure to the game with an empty AccountBean, since no account is known.
        GiantSdkApi.onLoginComplete(this, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
    }

    /**
     * The server asks for an image captcha; the dialog's answer resends the login with it.
     */
    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        // Shows the server's "detail" text first, when the captcha answer carries one.
        if (jsonObject != null && jsonObject.has("detail")) {
            showToast(jsonObject.optString("detail"));
        }
        GiantCaptchaDialog captchaDialog = new GiantCaptchaDialog(this);
        // Each captcha answer starts a fresh loginPassport, which can lead to another captcha
        // dialog if the server asks again.
        captchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String id, String input) {
                loginPassport(id, input);
            }
        });
        captchaDialog.show();
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }
}
