/*
 * Drives the screen where a signed-in user binds a phone number, replaces a bound one, or, as a
 * guest, binds an account with a password. initView wires the views, and initData reads the stored
 * mobile, login level and uid before setLayout picks which panels to show. Clicks check the
 * inputs, read the auth code stored for the uid and call the presenter. The presenter answers
 * through the BindPhoneView callbacks, which hide the progress dialog, show toasts and pass lock
 * times on. A phone change is a fixed sequence: send a code to the old number, trade it for
 * change_mobile_key, then submit the new number with that key. On success the returned account and
 * auth code are saved and the screen closes with result 1.
 */
package com.galbevel.gamesdk.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.BindPhoneView;
import com.galbevel.gamesdk.presenter.BindPhonePresenter;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.google.gson.Gson;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindActivity extends AutoLayoutActivity<BindPhoneView, BindPhonePresenter> implements View.OnClickListener, BindPhoneView {
    private TextView tv_title;

    private ImageView iv_back;

    private TextView tv_bind_tip;

    private TextView tv_bind_change_tip;

    private LinearLayout rel_change_bind;

    private LinearLayout rel_bind;

    private LinearLayout lin_captcha;

    private EditText ed_change_captcha;

    private TextView tv_origin_send;

    private TextView tv_recycle_send;

    private EditText ed_mobile;

    private EditText et_captcha;

    private Button btn_next;

    private Button btn_finish;

    private EditText et_account;

    private EditText et_input_password;

    private LinearLayout lin_guest_account;


    private Button btn_finish1;

    /**
     * 显示密码眼睛
     */
    private ImageView iv_eye;

    private LinearLayout rel_guset_pw;

    /**
     * Stored login level that drives setLayout and the btn_finish branch: 0 is the guest case,
     * whose local visitor cache is cleared after binding, 1 is a normal account with or without a
     * mobile, and 2 is a phone-number account being changed.
     */
    private int login_type = 0;
    /**
     * 当前账号未绑定手机号
     */
    private boolean txzNoMobile = true;


    /**
     * true 表示已验证原手机号，正在输入新的手机号
     */
    private boolean inputNewPhone = false;

    private boolean eyeOpen = false;
    /**
     * Filled only by onMobileKeysSuccess and passed to changeBindPhone, so the new number can be
     * submitted only after btn_next has traded the old phone's code for this key.
     */
    private String replaceMobileKey;
    private String login_mobile;

    /**
     * Read from SharedPreferences in initData; it is the key for every auth-code lookup and for
     * the local row that updateAuthCode rewrites.
     */
    private String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by resource name through ResourceUtil, and the window is then
        // stretched to fill the screen in both directions.
        this.setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_bind_account"));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // initView must run first, because initData ends in setLayout, which touches the view
        // fields that initView assigns.
        initView();
        initData();
    }

    @NonNull
    @Override
    public BindPhonePresenter createPresenter() {
        return new BindPhonePresenter();
    }

    public void initData() {
        login_mobile = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_MOBILE);
        login_type = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        uid = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_UID);

        // An empty or null stored mobile counts as "no phone bound", which selects the bind branch
        // rather than the change branch in setLayout.
        if (TextUtils.isEmpty(login_mobile))
            txzNoMobile = true;
        else
            txzNoMobile = false;

        setLayout(login_type, txzNoMobile);
    }

    /**
     * Shows one of four panel sets. Type 0 with a non-empty "bind_type" extra shows the guest
     * account/password form; type 0 without it shows phone binding. Type 1 with no mobile shows
     * phone entry, and type 1 with a mobile or type 2 shows the verify-old-phone panel. Any other
     * type leaves the views as inflated.
     */
    private void setLayout(int type, boolean txzNoMobile) {
        if (type == 0) {
            if (!TextUtils.isEmpty(getIntent().getStringExtra("bind_type"))) {
                tv_title.setText("绑定巨人通行证");
                tv_bind_tip.setVisibility(View.VISIBLE);
                tv_bind_tip.setText(getString(ResourceUtil.getStringId(this, "text_bind_txz_tip")));
                rel_guset_pw.setVisibility(View.VISIBLE);
                lin_guest_account.setVisibility(View.VISIBLE);
                btn_next.setVisibility(View.GONE);
                btn_finish.setVisibility(View.GONE);
                btn_finish1.setVisibility(View.VISIBLE);
            } else {
                tv_title.setText("绑定手机账号");
                tv_bind_tip.setVisibility(View.VISIBLE);
                tv_bind_tip.setText(getString(ResourceUtil.getStringId(this, "text_bind_mobile_tip")));
                rel_bind.setVisibility(View.VISIBLE);
                lin_captcha.setVisibility(View.VISIBLE);
                rel_change_bind.setVisibility(View.GONE);
                btn_next.setVisibility(View.GONE);
                btn_finish.setVisibility(View.VISIBLE);
                btn_finish1.setVisibility(View.GONE);
            }
        } else if (1 == type && txzNoMobile) {//原账号绑定手机号
            tv_title.setText("绑定手机");
            rel_bind.setVisibility(View.VISIBLE);
            lin_captcha.setVisibility(View.VISIBLE);
            rel_change_bind.setVisibility(View.GONE);
            tv_bind_tip.setVisibility(View.GONE);

            btn_next.setVisibility(View.GONE);
            btn_finish.setVisibility(View.VISIBLE);
            // This is true only when reached from onMobileKeysSuccess, which calls setLayout(1,
            // true) after the old phone is verified; a stored level of 2 then also retitles the
            // screen.
            if (inputNewPhone) {
                if (login_type == 2)
                    tv_title.setText("绑定手机账号");
                ed_mobile.setHint("请输入新的手机号码");
            } else {
                ed_mobile.setHint("请输入手机号码");
            }
        } else if (type == 1 && !txzNoMobile) {//原账号更换手机号
            tv_title.setText("更换绑定");
            rel_change_bind.setVisibility(View.VISIBLE);
            tv_bind_tip.setVisibility(View.VISIBLE);
            // The masked number is wrapped in a font tag whose color comes from a color resource
            // read as a string and shortened by getColorString; for example, 13812345678 is shown
            // as 138****5678.
            tv_bind_tip.setText(Html.fromHtml("您的账号已绑定手机:" + "<font color='" + getColorString(getResources().getString(ResourceUtil.getColorId(this, "giant_other_font_s"))) + "'>" + getAccount(login_mobile) + "</font>"));
            btn_next.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.GONE);
        } else if (2 == type) {//更换已经绑定的手机号
            tv_title.setText("更换绑定");
            rel_change_bind.setVisibility(View.VISIBLE);
            tv_bind_tip.setVisibility(View.VISIBLE);
            tv_bind_tip.setText(Html.fromHtml("您正在更换手机账号:" + "<font color='" + getColorString(getResources().getString(ResourceUtil.getColorId(this, "giant_other_font_s"))) + "'>" + getAccount(login_mobile) + "</font>"));
            btn_next.setVisibility(View.VISIBLE);
            btn_finish.setVisibility(View.GONE);
        }
        // Cleared after every layout pass, so the "new phone" hint applies only to the call made
        // right after the change key arrives.
        inputNewPhone = false;
    }

    /**
     * Keeps the first character and drops the next two, turning a "#AARRGGBB" resource string such
     * as "#ff336699" into "#336699" for the HTML font tag. An input shorter than three characters
     * throws.
     */
    public String getColorString(String color) {
        return color.substring(0, 1) + color.substring(3);
    }

    /**
     * Masks the middle of numbers with 11 or more characters, for example "13812345678" becomes
     * "138****5678". A shorter non-null value comes back unchanged, and null becomes the text
     * "null".
     */
    public String getAccount(String account) {
        if (!TextUtils.isEmpty(account) && account.length() >= 11) {
            StringBuilder mStringBuilder = new StringBuilder();
            mStringBuilder.append(account.subSequence(0, 3));
            mStringBuilder.append("****");
            mStringBuilder.append(account.substring(account.length() - 4));
            account = mStringBuilder.toString();
        } else {
            if (account == null) {
                account = "null";
            }
        }
        return account;
    }

    /**
     * Views are found by resource name; the eye, both send links, the three action buttons and the
     * back arrow all route their clicks to onClick.
     */
    private void initView() {
        tv_title = (TextView) findCastViewById("tv_title");
        iv_back = (ImageView) findCastViewById("iv_back");

        tv_bind_tip = (TextView) findCastViewById("tv_bind_tip");
        tv_bind_change_tip = (TextView) findCastViewById("tv_bind_change_tip");
        rel_change_bind = (LinearLayout) findCastViewById("rel_change_bind");
        rel_bind = (LinearLayout) findCastViewById("rel_bind");
        lin_captcha = (LinearLayout) findCastViewById("lin_captcha");

        ed_change_captcha = (EditText) findCastViewById("ed_change_captcha");
        tv_origin_send = (TextView) findCastViewById("tv_origin_send");
        tv_recycle_send = (TextView) findCastViewById("tv_recycle_send");
        ed_mobile = (EditText) findCastViewById("ed_mobile");
        et_captcha = (EditText) findCastViewById("et_captcha");
        btn_finish = (Button) findCastViewById("btn_finish");
        btn_next = (Button) findCastViewById("btn_next");

        et_account = (EditText) findCastViewById("et_account");
        et_input_password = (EditText) findCastViewById("et_input_password");
        lin_guest_account = (LinearLayout) findCastViewById("lin_guest_account");
        rel_guset_pw = (LinearLayout) findCastViewById("rel_guset_pw");
        btn_finish1 = (Button) findCastViewById("btn_finish1");
        iv_eye = (ImageView) findCastViewById("iv_eye");
        iv_eye.setOnClickListener(this);

        tv_recycle_send.setOnClickListener(this);
        tv_origin_send.setOnClickListener(this);
        btn_finish.setOnClickListener(this);
        btn_next.setOnClickListener(this);

        iv_back.setOnClickListener(this);
        btn_finish1.setOnClickListener(this);


    }


    @Override
    public void onClick(View v) {
        // A second tap that comes too soon after the last one is dropped, so requests and toggles
        // are not sent twice.
        if (GiantUtil.isFastDoubleClick())
            return;
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "tv_origin_send")) {//发送原手机号验证码
            // The code for the old phone is requested by uid and auth code with the change-mobile
            // SMS type, so the number field is not used; the reply arrives in onBindCodeSuccess.
            String auth = db.queryAuthCode(uid);
            getPresenter().getVerifierCodeByPhone(GiantConsts.SmsTypePhone.GIANT_SMS_CHANGE_MOBILE, uid, auth);
        } else if (id == ResourceUtil.getId(this, "tv_recycle_send")) {//发送新手机号验证证
            // The new number must be non-empty and pass checkPhoneNum before the bind SMS is
            // requested; onSendSuccess handles the reply.
            if (TextUtils.isEmpty(ed_mobile.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_empty")));
                return;
            }
            if (!GiantUtil.checkPhoneNum(ed_mobile.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_error")));
                return;
            }
            getPresenter().getVerifierCode(ed_mobile.getText().toString(), GiantConsts.SmsType.GIANT_SMS_BIND_MOBILE);
        } else if (id == ResourceUtil.getId(this, "btn_next")) {//下一步验证并获取唯一授权码
            // The code sent to the old phone is required here; if it is accepted,
            // onMobileKeysSuccess stores the change key and switches to new-number entry.
            if (TextUtils.isEmpty(ed_change_captcha.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "captcha_valid_failure_empty")));
                return;
            }
            String auth = db.queryAuthCode(uid);
            getPresenter().getMobileKeys(ed_change_captcha.getText().toString(), uid, auth);
        } else if (id == ResourceUtil.getId(this, "btn_finish")) {//完成按钮，验证账号 验证码
            if (TextUtils.isEmpty(ed_mobile.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_empty")));
                return;
            }
            if (!GiantUtil.checkPhoneNum(ed_mobile.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_error")));
                return;
            }
            if (TextUtils.isEmpty(et_captcha.getText().toString())) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "captcha_valid_failure_empty")));
                return;
            }
            // The progress dialog is shown only after all checks pass; each presenter callback is
            // expected to dismiss it.
            showDialog();
            String auth = db.queryAuthCode(uid);
            // Guests and level-1 accounts with no stored mobile bind a first number. Level 2, or
            // level 1 with a mobile, replace the number using replaceMobileKey.
            if (login_type == 0 || (login_type == 1 && TextUtils.isEmpty(login_mobile))) {//原账号绑定，未绑定手机号
                getPresenter().bingPhone(ed_mobile.getText().toString(), et_captcha.getText().toString(), uid, auth);
            } else if (login_type == 2 || (login_type == 1 && !TextUtils.isEmpty(login_mobile))) {
                getPresenter().changeBindPhone(replaceMobileKey, ed_mobile.getText().toString(), et_captcha.getText().toString(), uid, auth);
            }
        } else if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        } else if (id == ResourceUtil.getId(this, "btn_finish1")) {//游客绑定巨人账号
            // The first attempt sends null captcha fields; if the server asks for an image
            // captcha, onVerificationImage retries with the captcha the user enters.
            String auth = db.queryAuthCode(uid);
            String account = et_account.getText().toString();
            String password = et_input_password.getText().toString();
            if (TextUtils.isEmpty(account)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_account")));
                return;
            } else if (TextUtils.isEmpty(password)) {
                ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "hint_input_password")));
                return;
            }
            showDialog();
            getPresenter().bingGiantAccount(account, password, null, null, uid, auth);
        }
        // This is a separate if, but the id comparisons are exclusive, so only the eye icon
        // reaches it. It flips the password field between masked and plain text and swaps the
        // icon.
        if (id == ResourceUtil.getId(this, "iv_eye")) {
            if (eyeOpen) {
                et_input_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_in"));
                eyeOpen = false;
            } else {
                et_input_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                iv_eye.setImageResource(ResourceUtil.getDrawableId(this, "com_galbevel_ic_eye_on"));
                eyeOpen = true;
            }
            // Changing the transformation method moves the cursor, so it is put back at the end of
            // the text, or at 0 when the field is empty.
            et_input_password.setSelection(TextUtils.isEmpty(et_input_password.getText()) ? 0 : et_input_password.length());
        }

    }

    /**
     * A generic success only closes the progress dialog; each specific result has its own
     * callback.
     */
    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {

        dismissDialog();
    }

    /**
     * The server's message text is shown to the user as it is.
     */
    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();

        showToast(content);
    }

    /**
     * Shows any "detail" message, then opens a captcha dialog whose submit re-reads the account,
     * password and auth code and repeats the guest bind with the captcha id and input.
     */
    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();
        if (jsonObject != null && jsonObject.has("detail")) {
            try {
                String detail = jsonObject.getString("detail");
                showToast(detail);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GiantCaptchaDialog captchaDialog = new GiantCaptchaDialog(this);
        captchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String captchaId, String captchaInput) {
                String auth = db.queryAuthCode(uid);
                String account = et_account.getText().toString();
                String password = et_input_password.getText().toString();
                showDialog();
                getPresenter().bingGiantAccount(account, password, captchaId, captchaInput, uid, auth);
            }
        });
        captchaDialog.show();
    }

    /**
     * lock_time stays 0 when the response is null or has no such key; it is handed to
     * sendCaptchaSucc together with the new-number send link.
     */
    @Override
    public void onSendSuccess(JSONObject jsonObject, String auth) {
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject.has("lock_time"))
                lock_time = jsonObject.optLong("lock_time");
            else
                lock_time = 0;
        }
        sendCaptchaSucc(lock_time, tv_recycle_send);
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }


    /**
     * Same handling as onSendSuccess, but aimed at the old-phone send link, since this reply
     * answers a tv_origin_send request.
     */
    @Override
    public void onBindCodeSuccess(JSONObject jsonObject, String auth) {
        long lock_time = 0;
        if (jsonObject != null) {
            if (jsonObject.has("lock_time"))
                lock_time = jsonObject.optLong("lock_time");
            else
                lock_time = 0;
        }
        sendCaptchaSucc(lock_time, tv_origin_send);
        dismissDialog();
        showToast(getString(ResourceUtil.getStringId(this, "verifi_code_send")));
    }


    /**
     * Saves the returned account and auth code before closing with result 1, so the caller sees
     * the updated stored account.
     */
    @Override
    public void onBindSuccess(JSONObject jsonObject, String auth) {
        showToast(getString(ResourceUtil.getStringId(this, "text_bind_success")));
        dismissDialog();

        updateAuthCode(jsonObject, auth);

        //如果账号为游客，则清空本地游客缓存
        if (login_type == 0) {
            // Only a guest bind clears the saved visitor file and the visitor login entry, because
            // the guest identity has now become a bound account.
            GiantAccountUtil.saveVisitorToFile(this, "");
            //清空游客登录信息
            ZTSharedPrefs.putPair(this, GiantConsts.GIANT_VISITOR_LOGIN_INFO, "");
        }
        GiantUtil.closeAcPageForResult(this, 1);
    }

    /**
     * Without "change_mobile_key", or if reading it throws, the key stays unset and the screen
     * stays on the old-phone step.
     */
    @Override
    public void onMobileKeysSuccess(JSONObject jsonObject, String auth) {
        if (jsonObject != null && jsonObject.has("change_mobile_key")) {
            try {
                replaceMobileKey = jsonObject.get("change_mobile_key").toString();
                ZTGiantCommonUtils.ZTLog.d("onMobileKeysSuccess", "replaceMobileKey = " + replaceMobileKey);
                inputNewPhone = true;
                // Setting inputNewPhone before this call gives the "enter new number" hint; the
                // call hides the change panel and shows phone and code entry, and btn_finish then
                // takes the change branch for levels 1 and 2.
                setLayout(1, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            showToast(getString(ResourceUtil.getStringId(this, "text_bind_params_fail")));
        }
    }


    /**
     * Same as onBindSuccess except that no visitor cache is cleared, since changing a number never
     * involves a guest account.
     */
    @Override
    public void onChangesBindSuccess(JSONObject jsonObject, String auth) {
        showToast(getString(ResourceUtil.getStringId(this, "text_bind_update_success")));
        dismissDialog();

        updateAuthCode(jsonObject, auth);

        GiantUtil.closeAcPageForResult(this, 1);
    }

    /**
     * Copies the "account" object from the response into SharedPreferences and into the local row
     * keyed by this screen's uid, and stores the new auth code only when it is non-empty. The
     * update is keyed by the old uid field even if the response carries a different uid. Without
     * an "account" object only the new auth code is stored.
     */
    private void updateAuthCode(JSONObject jsonObject, String auth) {
        try {
            ContentValues cv = new ContentValues();
            if (jsonObject != null && jsonObject.has("account")) {
                Gson gson = new Gson();
                // If reading "account" throws a JSONException, control jumps to the catch and
                // neither SharedPreferences nor the database row is updated, including the auth
                // code.
                AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);

                cv.put("uid", accountBean.getUid());
                cv.put("viewName", accountBean.getView_name());
                cv.put("mobile", accountBean.getMobile());
                cv.put("loginType", accountBean.getType());
                cv.put("account", accountBean.getAccount());

                GiantUtil.saveAccountIntoSP(this, accountBean);
            }
            if (!TextUtils.isEmpty(auth))
                cv.put("authCode", auth);
            db.updateByUid(cv, uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
