/*
 * Lets a user sign in to a mobile-number account, taken from the launching intent's "account"
 * extra, either by password (loginType 0) or by SMS captcha (loginType 1). The two tab labels call
 * switchLoginType, which swaps the visible input row, recolours both labels and slides an
 * underline view. The login button passes a storage-permission check in loginAccountSwitch before
 * loginAccount sends the chosen request to LoginRegisterPresenter. The presenter's answers come
 * back through the LoginRegisterView and LoginConvertView callbacks below. A progress dialog is
 * shown just before each login request and is dismissed in onSuccess, onFailure and
 * loginConvertSuccess.
 */
package com.galbevel.gamesdk.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginRegisterView;
import com.galbevel.gamesdk.presenter.LoginRegisterPresenter;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

/**
 * 手机登录切换密码或短信
 */
public class AccountLoginSwitchActivity extends AutoLayoutActivity<LoginRegisterView, LoginRegisterPresenter> implements
        View.OnClickListener, LoginRegisterView, LoginConvertView {
    private TextView tv_login_verification;
    private TextView tv_login_password;
    private TextView tv_login_account;
    private EditText ed_login_captcha;
    private TextView tv_account_send;
    private TextView tv_login_btn;
    private ImageView iv_back;
    private View ac_btn_line;
    int line_width;
    /**
     * Pixel offsets of the underline's last animation, relative to its laid-out position;
     * line_end_x is kept so that the next switch to password starts from where the captcha slide
     * ended.
     */
    int line_start_x;
    int line_end_x;
    /**
     * 0 sends loginAccount down the password branch and any other value down the captcha branch;
     * only switchLoginType changes it.
     */
    private int loginType = 0;
    /**
     * Set in initData; stays null when there are no extras or no "account" entry, and then
     * sendCaptcha and loginAccount only show the fetch-failure toast.
     */
    private String mobileAccount;
    private EditText et_login_password;
    private ImageView iv_eye;
    private LinearLayout mobile_password_lay, mobile_verification_lay;
    /**
     * True while the password is shown as plain text; only the eye icon toggles it.
     */
    private boolean eyeOpen = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Layout and view ids throughout are resolved by resource name through ResourceUtil.
        setContentView(ResourceUtil.getLayoutId(this,"com_galbevel_login_verification_password"));

        // Stretches the window to the full screen width and height after the content is set.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);

        // initView must run before initData, which writes into tv_login_account.
        initView();

        initData();
    }

    @NonNull
    @Override
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }

    private void initData() {
        if (getIntent().getExtras()!=null){
            mobileAccount = getIntent().getExtras().getString("account");
            tv_login_account.setText(mobileAccount);
        }else {
            // Without extras the account label shows the failure text instead of a number, and the
            // same text is also toasted.
            tv_login_account.setText(getResources().getString(ResourceUtil.getStringId(AccountLoginSwitchActivity.this,"mobile_account_get_fail")));
            showToast(getResources().getString(ResourceUtil.getStringId(AccountLoginSwitchActivity.this,"mobile_account_get_fail")));
        }
    }

    private void initView() {
        iv_back = (ImageView) findCastViewById("iv_back");
        tv_login_verification = (TextView) findCastViewById("tv_login_verification");
        tv_login_password = (TextView) findCastViewById("tv_login_password");
        tv_login_account = (TextView) findCastViewById("tv_login_account");
        tv_account_send = (TextView) findCastViewById("tv_account_send");
        tv_login_btn = (TextView) findCastViewById("tv_login_btn");
        et_login_password = (EditText) findCastViewById("et_login_password");
        ed_login_captcha  = (EditText) findCastViewById("ed_login_captcha");
        mobile_password_lay = (LinearLayout) findCastViewById("mobile_password_lay");
        mobile_verification_lay = (LinearLayout) findCastViewById("mobile_verification_lay");
        ac_btn_line = findCastViewById("ac_btn_line");
        iv_eye = (ImageView) findCastViewById("iv_eye");
        iv_eye.setOnClickListener(this);

        tv_login_btn.setOnClickListener(this);
        tv_account_send.setOnClickListener(this);
        tv_login_verification.setOnClickListener(this);
        tv_login_password.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Every click branch below is skipped when GiantUtil.isFastDoubleClick returns true.
        if (!GiantUtil.isFastDoubleClick()) {
            int id = v.getId();
            // Ids are compared against values looked up by name at run time, which is why an
            // if-else chain is used rather than a switch on constants.
            if (id == ResourceUtil.getId(this,"tv_login_btn")) {

                // The login button goes through the permission check in loginAccountSwitch rather
                // than straight to loginAccount.
                loginAccountSwitch();
            } else if (id == ResourceUtil.getId(this,"tv_account_send")) {

                sendCaptcha(v);
            } else if (id == ResourceUtil.getId(this,"tv_login_verification")) {

                switchLoginType(1);
            } else if (id == ResourceUtil.getId(this,"tv_login_password")) {

                switchLoginType(0);
            } else if (id == ResourceUtil.getId(this,"iv_back")) {

                finish();
            }else if (id == ResourceUtil.getId(this,"iv_eye")) {

                if(eyeOpen) {
                    et_login_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    iv_eye.setImageResource(ResourceUtil.getDrawableId(this,"com_galbevel_ic_eye_in"));
                    eyeOpen = false;
                }
                else {
                    et_login_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    iv_eye.setImageResource(ResourceUtil.getDrawableId(this,"com_galbevel_ic_eye_on"));
                    eyeOpen = true;
                }
                // Changing the transformation method can move the cursor, so it is put back after
                // the last character; an empty field gets position 0.
                et_login_password.setSelection(TextUtils.isEmpty(et_login_password.getText())?0:et_login_password.length());
            }
        }
    }

    /**
     * 发送验证码
     *
     * @param v
     */
    private void sendCaptcha(View v) {
        // The captcha is requested with the register SMS type; onSuccess is written for its reply,
        // reading lock_time and updating this send button.
        if (TextUtils.isEmpty(mobileAccount)){
            showToast(getResources().getString(ResourceUtil.getStringId(AccountLoginSwitchActivity.this,"mobile_account_get_fail")));
        }else {
            getPresenter().getVerifierCode(mobileAccount, GiantConsts.SmsType.GIANT_SMS_REGISTER);
        }
    }

    /**
     * 校验输入信息后登录
     */
    private void loginAccount() {

        // An empty account number stops both login paths before any typed input is checked.
        if (TextUtils.isEmpty(mobileAccount)){
            showToast(getResources().getString(ResourceUtil.getStringId(AccountLoginSwitchActivity.this,"mobile_account_get_fail")));
            return;
        }
        if (loginType == 0) {

            String password = et_login_password.getText().toString();
            if (TextUtils.isEmpty(password)) {
                ZTGiantCommonUtils.ZTToast.showShort(AccountLoginSwitchActivity.this, getString(ResourceUtil.getStringId(AccountLoginSwitchActivity.this,"hint_input_password")));
            } else {
                showDialog();
                // Password login passes only the number and the password; the four trailing
                // arguments are left null.
                getPresenter().passportLogin(mobileAccount,password,null, null,null,null);
            }
        } else {

            String captcha = ed_login_captcha.getText().toString();
            if (TextUtils.isEmpty(captcha)) {

                ZTGiantCommonUtils.ZTToast.showShort(AccountLoginSwitchActivity.this, getString(ResourceUtil.getStringId(AccountLoginSwitchActivity.this,"captcha_valid_failure_empty")));
            } else {

                showDialog();

                // Captcha login is sent through the presenter's mobileRegister call with the
                // number and the typed code, not through passportLogin.
                getPresenter().mobileRegister(mobileAccount,captcha,null,null);
            }
        }
    }

    /**
     * switch login type
     *
     * @param type
     */
    private void switchLoginType(int type) {

        // The underline is animated before loginType changes; moveViewWithAnimation reads only its
        // argument, the line width and the stored offsets.
        moveViewWithAnimation(type);

        loginType = type;

        if (type == 0) {
            mobile_verification_lay.setVisibility(View.GONE);
            mobile_password_lay.setVisibility(View.VISIBLE);

            // The selected tab label takes #ed6d4a and the other one #454545.
            tv_login_password.setTextColor(Color.parseColor("#ed6d4a"));
            tv_login_verification.setTextColor(Color.parseColor("#454545"));

        } else {
            mobile_verification_lay.setVisibility(View.VISIBLE);
            mobile_password_lay.setVisibility(View.GONE);

            tv_login_verification.setTextColor(Color.parseColor("#ed6d4a"));
            tv_login_password.setTextColor(Color.parseColor("#454545"));

        }
    }

    /**
     * 移动Line
     *
     * @param type
     */
    private void moveViewWithAnimation(int type) {


        // Read at each switch, so the slide distance follows the line's current measured width.
        line_width = ac_btn_line.getWidth();

        // Example with a 200 px line: tapping captcha slides 0 to -200, then tapping password
        // slides -200 back to 0; tapping password again animates 0 to 0, and tapping captcha twice
        // replays 0 to -200.
        if (type == 0) {
            line_start_x = line_end_x;
            line_end_x = 0;
        } else {
            line_start_x = 0;
            line_end_x = -line_width;
        }

        // The Y values are offsets from the line's own place; both are 0, so the line moves only
        // horizontally.
        TranslateAnimation animation = new TranslateAnimation(line_start_x, line_end_x, 0, 0);

        animation.setDuration(500);

        // A view animation does not move the view's real layout position, so setFillAfter is what
        // keeps the line drawn at the end offset.
        animation.setFillAfter(true);

        ac_btn_line.startAnimation(animation);
    }

    /**
     * When the response's JSON text is non-empty, it is stored along with auth through
     * GiantUtil.loginSuccessData, using the inherited db.
     */
    @Override
    public void onRegisterSuccess(JSONObject jsonObject,String auth) {

        //跳过切换账号直接登陆
        if(!TextUtils.isEmpty(jsonObject.toString())) {
            // 登录成功返回用户信息，把信息保存起来
            GiantUtil.loginSuccessData(this, jsonObject,auth, db);
        }
    }

    /**
     * Reads the lock time from the reply, hands it to sendCaptchaSucc with the send button, closes
     * the dialog and toasts that the code was sent.
     */
    @Override
    public void onSuccess(JSONObject jsonObject,String auth) {

        // lock_time stays 0 when the reply is null or has no such key; optLong also yields 0 for a
        // value it cannot read as a number.
        long lock_time = 0;

        if(jsonObject!=null) {

            if(jsonObject.has("lock_time")) {
                lock_time = jsonObject.optLong("lock_time");
            }
            else
                lock_time=0;
        }

        sendCaptchaSucc(lock_time,tv_account_send);

        dismissDialog();

        showToast(getString(ResourceUtil.getStringId(AccountLoginSwitchActivity.this,"verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode,String content) {

        // Closes the dialog, toasts the server text, then reports LOGIN_FAILE through
        // GiantSdkApi.onLoginComplete with an empty AccountBean; statusCode is not used.
        dismissDialog();
        showToast(content);
        //回调返回登录失败错误码
        GiantSdkApi.onLoginComplete(this, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
    }

    @Override
    public void loginConvertSuccess() {
        dismissDialog();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // loginAccount runs after any permission answer, since requestCode and grantResults are
        // not checked.
        loginAccount();
    }

    /**
     * 检查存储权限后登录
     */
    private void loginAccountSwitch() {

        String[] storagePermissions = PermissionUtils.storagePermissions();

        // When PermissionUtils.checkPermissions returns false, login starts at once; when it
        // returns true, the storage permissions are requested with request code 1 and login
        // continues in onRequestPermissionsResult.
        if(!PermissionUtils.checkPermissions (AccountLoginSwitchActivity.this, storagePermissions)) {

            loginAccount();
        }else {

            //请求存储权限
            ActivityCompat.requestPermissions(AccountLoginSwitchActivity.this,storagePermissions,1);
        }
    }
}
