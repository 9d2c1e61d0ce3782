/*
 * Registers and logs in a phone number received in the "account" extra by verifying an SMS code.
 * The send button asks the presenter for a register-type SMS code, and onSuccess starts the resend
 * countdown from the reply's lock_time. The register button first checks storage permission and
 * then checks the number, the typed code and the agreement flag, in that order, before calling
 * mobileRegister. Success saves the login through GiantUtil.loginSuccessData. Any failure shows
 * the server text and reports LOGIN_FAILE to GiantSdkApi with an empty AccountBean.
 */
package com.galbevel.gamesdk.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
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
import com.galbevel.gamesdk.mvpView.LoginRegisterView;
import com.galbevel.gamesdk.presenter.LoginRegisterPresenter;
import com.galbevel.gamesdk.view.TermsWebviewDialog;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import org.json.JSONObject;

/*
* 游客转正和本手机号注册登录页面
*
*/
public class AccountMobileRegisterActivity extends AutoLayoutActivity<LoginRegisterView, LoginRegisterPresenter> implements View.OnClickListener, LoginRegisterView, LoginConvertView {

    private TextView tv_register_account;
    private ImageView iv_back;
    private EditText ed_account_register_captcha;
    private TextView tv_account_register_num;
    private TextView tv_account_send;
    private TextView tv_service;
    private TextView tv_privacy;
    /**
     * Starts as agreed; the checkbox image toggles it, and registerAccount refuses to proceed
     * while it is false.
     */
    private boolean agreeServicePrivacy = true;// 服务协议和隐私协议是否同意
    private ImageView img_agree_disagree;
    /**
     * Null when the intent has no extras or no "account" key; sendCaptcha and registerAccount then
     * stop with a toast.
     */
    private String mobileAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_register_account"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
        initData();
    }

    private void initData() {
        // Without extras the number field shows the failure text instead, and mobileAccount stays
        // null.
        if (getIntent().getExtras() != null) {
            mobileAccount = getIntent().getExtras().getString("account");
            tv_account_register_num.setText(mobileAccount);
        } else {
            tv_account_register_num.setText(getString(ResourceUtil.getStringId(this, "mobile_get_fail")));
            showToast(getResources().getString(ResourceUtil.getStringId(this, "mobile_get_fail")));
        }
    }

    private void initView() {
        iv_back = (ImageView) findCastViewById("iv_back");
        img_agree_disagree = (ImageView) findCastViewById("img_agree_disagree");
        tv_account_register_num = (TextView) findCastViewById("tv_account_register_num");
        tv_account_send = (TextView) findCastViewById("tv_account_send");
        tv_register_account = (TextView) findCastViewById("tv_register_account");
        tv_service = (TextView) findCastViewById("tv_service");
        tv_privacy = (TextView) findCastViewById("tv_privacy");
        ed_account_register_captcha = (EditText) findCastViewById("ed_account_register_captcha");
        iv_back.setOnClickListener(this);
        img_agree_disagree.setOnClickListener(this);
        tv_account_send.setOnClickListener(this);
        tv_register_account.setOnClickListener(this);
        tv_service.setOnClickListener(this);
        tv_privacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "tv_register_account")) {
            loginMobileSwitch();
        } else if (id == ResourceUtil.getId(this, "tv_account_send")) {
            sendCaptcha(v);
        } else if (id == ResourceUtil.getId(this, "tv_service") || id == ResourceUtil.getId(this, "tv_privacy")) {// 查看服务协议和隐私协议详细页面
            // Both the service link and the privacy link open the same dialog with one fixed
            // title.
            TermsWebviewDialog dialog = new TermsWebviewDialog(this, "服务条款与隐私政策");
            dialog.show();
        } else if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "img_agree_disagree")) {
            // The flag is flipped first, and the icon is then set to match its new value.
            agreeServicePrivacy = !agreeServicePrivacy;
            if (agreeServicePrivacy) {
                img_agree_disagree.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_xieyi_agree"));
            } else {
                img_agree_disagree.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_xieyi_disagree"));
            }
        }
    }

    /**
     * 手机号注册
     */
    private void registerAccount() {
        // Each check shows its own message and returns, so only the first failing check is
        // reported.
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "mobile_account_get_fail")));
            return;
        }
        String captcha = ed_account_register_captcha.getText().toString();
        if (TextUtils.isEmpty(captcha)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "captcha_valid_failure_empty")));
            return;
        }
        if (!agreeServicePrivacy) {//未同意协议
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "text_agree")));
            return;
        }
        //verify captcha and register
        getPresenter().mobileRegister(mobileAccount, captcha, null, null);
    }

    //发送验证码
    private void sendCaptcha(View v) {
        if (TextUtils.isEmpty(mobileAccount)) {
            showToast(getResources().getString(ResourceUtil.getStringId(this, "mobile_account_get_fail")));
            return;
        }
        // The register SMS type is sent with the number; the reply's lock_time is handled in
        // onSuccess.
        getPresenter().getVerifierCode(mobileAccount, GiantConsts.SmsType.GIANT_SMS_REGISTER);// 获取短信验证码
    }

    @Override
    @NonNull
    public LoginRegisterPresenter createPresenter() {
        return new LoginRegisterPresenter();
    }

    /**
     * 注册成功，保存登录数据
     */
    @Override
    public void onRegisterSuccess(JSONObject jsonObject, String auth) {
        if (!TextUtils.isEmpty(jsonObject.toString())) {
            // db is not declared in this class, so it comes from the base activity.
            GiantUtil.loginSuccessData(this, jsonObject, auth, db);
        }
    }

    /**
     * 发送短信验证码成功
     */
    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
        // Defaults to 0 when the reply is null or has no lock_time; for example {"lock_time":60}
        // passes 60 with the send button to sendCaptchaSucc.
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject.has("lock_time")) {
                lock_time = jsonObject.optLong("lock_time");
            }
        }
        // 短信发送成功，启动定时器
        sendCaptchaSucc(lock_time, tv_account_send);
        dismissDialog();// 请求结束，去掉loading
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();// 请求结束，去掉loading
        showToast(content);
        // Besides the toast, the SDK caller is told the login failed, with a blank AccountBean as
        // the account.
        GiantSdkApi.onLoginComplete(this, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
    }

    /**
     * 游客转正
     */
    @Override
    public void loginConvertSuccess() {
        dismissDialog();// 请求结束，去掉loading
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // registerAccount runs after every permission result, whatever the request code and
        // whether or not access was granted.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        registerAccount();
    }

    private void loginMobileSwitch() {
        String[] permissions = PermissionUtils.storagePermissions();
        // A false result lets registration go ahead at once; a true result requests the storage
        // permissions with code 1, and registration continues in onRequestPermissionsResult.
        boolean mustRequest = PermissionUtils.checkPermissions(this, permissions);
        if (!mustRequest) {
            registerAccount();
        } else {
            //申请存储权限
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }
}
