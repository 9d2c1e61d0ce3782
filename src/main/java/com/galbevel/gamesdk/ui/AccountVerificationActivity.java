/*
 * Asks the user to verify an account again after a login was rejected, using the type, view name,
 * mobile number and failure message passed in the starting Intent. Type 1 shows a password form
 * and logs in by passport with the view name; type 2 shows an SMS-code form that requests a code
 * and logs in with the mobile number. Both login paths pass a storage permission check before
 * reaching the presenter. Presenter callbacks then store the login, start the resend countdown or
 * report the failure to the SDK.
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
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginPhoneView;
import com.galbevel.gamesdk.presenter.LoginPhonePresenter;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

/**
 * 账号短线验证
 */
public class AccountVerificationActivity extends AutoLayoutActivity<LoginPhoneView, LoginPhonePresenter>
        implements View.OnClickListener, LoginPhoneView, LoginConvertView {


    /**
     * The two form containers; initView shows one and hides the other according to login_type.
     */
    private View ll_login_mobile, ll_login_passport;
    private ImageView iv_back, iv_eye;
    private TextView tv_acc_verifi_timeout, tv_recycle_send, tv_login, tv_forget_password;
    private EditText et_card, et_password;
    /**
     * True while the password is shown as plain text; the field starts masked.
     */
    private boolean eyeOpen = false;
    /**
     * Read from the Intent: 1 selects passport login, 2 selects mobile login. Any other value
     * leaves both forms as the layout sets them, and the login button then does nothing.
     */
    private int login_type;
    private String login_view_name, login_mobile, login_failure_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_account_verification"));
        // Stretches the window to fill the screen in both directions, whatever size the theme
        // would give it.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    private void initView() {
        ll_login_mobile = findCastViewById("ll_login_mobile");
        ll_login_passport = findCastViewById("ll_login_passport");
        iv_back = (ImageView) findCastViewById("iv_back");
        tv_acc_verifi_timeout = (TextView) findCastViewById("tv_acc_verifi_timeout");
        tv_recycle_send = (TextView) findCastViewById("tv_recycle_send");
        tv_login = (TextView) findCastViewById("tv_login");
        tv_forget_password = (TextView) findCastViewById("tv_forget_password");
        et_card = (EditText) findCastViewById("et_card");
        et_password = (EditText) findCastViewById("et_password");
        iv_eye = (ImageView) findCastViewById("iv_eye");

        iv_eye.setOnClickListener(this);
        tv_recycle_send.setOnClickListener(this);
        tv_login.setOnClickListener(this);
        tv_forget_password.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // getExtras() is read directly, so the screen must be started with extras, as
        // AccountSwitchActivity does on a 401.
        login_view_name = getIntent().getExtras().getString("login_view_name");
        login_mobile = getIntent().getExtras().getString("login_mobile");
        login_type = getIntent().getExtras().getInt("login_type");
        login_failure_msg = getIntent().getExtras().getString("login_failure_msg", null);
        if (login_type == 1) {
            ll_login_passport.setVisibility(View.VISIBLE);
            ll_login_mobile.setVisibility(View.GONE);
            tv_forget_password.setVisibility(View.VISIBLE);
        } else if (login_type == 2) {
            ll_login_passport.setVisibility(View.GONE);
            ll_login_mobile.setVisibility(View.VISIBLE);
            tv_forget_password.setVisibility(View.GONE);
        }
        // The timeout text comes from GiantUtil.getVerificationInfo, built from the view name.
        tv_acc_verifi_timeout.setText(GiantUtil.getVerificationInfo(login_view_name));



    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "tv_login")) {
            loginVeriSwitch();
        } else if (id == ResourceUtil.getId(this, "tv_forget_password")) {
            // Opens the web view page with the account's view name and the value 1.
            GiantUtil.gotoWebviewAc(AccountVerificationActivity.this, login_view_name, 1);
        } else if (id == ResourceUtil.getId(this, "tv_recycle_send")) {
            // The code goes to login_mobile from the Intent, not to a number the user types. An
            // invalid number shows a toast and sends nothing.
            if (!GiantUtil.checkPhoneNum(login_mobile)) {
                ZTGiantCommonUtils.ZTToast.showShort(AccountVerificationActivity.this, getString(ResourceUtil.getStringId(this, "toast_phone_error")));
                return;
            }
            getPresenter().getVerifierCode(login_mobile, GiantConsts.SmsType.GIANT_SMS_REGISTER);
        } else if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        }
        // The eye toggle swaps masked and plain text and flips the icon and eyeOpen together, so
        // the three always agree.
        if (id == ResourceUtil.getId(this, "iv_eye")) {
            if (eyeOpen) {
                et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_in"));
                eyeOpen = false;
            } else {
                et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_on"));
                eyeOpen = true;
            }
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text, or at 0 when the field is empty.
            et_password.setSelection(TextUtils.isEmpty(et_password.getText()) ? 0 : et_password.length());
        }
    }

    @NonNull
    @Override
    public LoginPhonePresenter createPresenter() {
        return new LoginPhonePresenter();
    }

    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            // A successful mobile login goes to GiantUtil.loginSuccessData with the auth string
            // and db, which stores the login.
            GiantUtil.loginSuccessData(AccountVerificationActivity.this, jsonObject, auth, db);
        }
    }

    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        // Called after a code request succeeds. lock_time is read from the response, and is 0 when
        // the key is missing or the response is null; for example, {"lock_time":60} passes 60 to
        // sendCaptchaSucc along with the resend button.
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject.has("lock_time")){
                lock_time = jsonObject.optLong("lock_time");
            }else {
                lock_time = 0;
            }
        }
        sendCaptchaSucc(lock_time,tv_recycle_send);
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();
        showToast(content);
        // Any failure that reaches this callback is also reported to the SDK as LOGIN_FAILE, with
        // an empty AccountBean.
        GiantSdkApi.onLoginComplete(AccountVerificationActivity.this, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The login is attempted whatever the grant results are.
        loginVeri();
    }

    private void loginVeriSwitch() {
        String[] permissions = PermissionUtils.storagePermissions();
        // As in AccountSwitchActivity, false means log in now and true means request permissions
        // first.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginVeri();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    private void loginVeri() {
        if (login_type == 1) {//登录账号
            String password = et_password.getText().toString();
            // A passport login needs a non-empty password; the account name is the view name from
            // the Intent, not user input.
            if (TextUtils.isEmpty(password)) {
                ZTGiantCommonUtils.ZTToast.showShort(AccountVerificationActivity.this, getString(ResourceUtil.getStringId(this, "hint_input_password")));
            } else {
                showDialog();
                getPresenter().passportLogin(login_view_name, password, null, null, null, null);
            }
        } else if (login_type == 2) {//手机号
            // The code field is checked before the number, so an empty code shows the empty-code
            // toast even if the stored number is also invalid.
            if (TextUtils.isEmpty(et_card.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(AccountVerificationActivity.this, getString(ResourceUtil.getStringId(this, "captcha_valid_failure_empty")));
            } else if (!GiantUtil.checkPhoneNum(login_mobile)) {
                ZTGiantCommonUtils.ZTToast.showShort(AccountVerificationActivity.this, getString(ResourceUtil.getStringId(this, "toast_phone_error")));
            } else {
                showDialog();
                getPresenter().mobileRegister(login_mobile, et_card.getText().toString(), null, null);
            }
        }
    }

}
