/*
 * Collects a phone number, checks it locally, then asks the presenter whether accounts exist for
 * it. The answer comes back through one of three LoginMobileView callbacks: LoginQuerySuccess,
 * onFailure or onVerificationImage. A non-empty result opens the account-switch login page with
 * the first account found. No result opens the register page with the typed number. A captcha
 * challenge repeats the same query with the values entered in the captcha dialog, and both next
 * pages are started for result so that a result code of 1 also closes this page.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginMobileView;
import com.galbevel.gamesdk.presenter.LoginMobilePresenter;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountMobileActivity extends AutoLayoutActivity<LoginMobileView, LoginMobilePresenter> implements View.OnClickListener, LoginMobileView {

    private TextView tv_mobile_next;
    private ImageView iv_back;
    private EditText et_phone_number;
    /**
     * Replaced as a whole by each parsed query answer; gotoPage(1) reads its first element, so it
     * is only used after a non-empty parse.
     */
    private List<AccountBean> accountList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_mobile_account"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        initView();
    }

    @Override
    @NonNull
    public LoginMobilePresenter createPresenter() {
        return new LoginMobilePresenter();
    }

    private void initView() {
        iv_back = (ImageView) findCastViewById("iv_back");
        et_phone_number = (EditText) findCastViewById("et_phone_number");
        tv_mobile_next = (TextView) findCastViewById("tv_mobile_next");
        tv_mobile_next.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Starts empty rather than null, so the list exists before any query has answered.
        accountList = new ArrayList<>();
    }

    @Override
    public void onClick(View v) {
        // Drops taps that GiantUtil reports as a rapid repeat, so the query or finish() is not
        // fired twice by one double tap.
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        // View ids are looked up by resource name at runtime through ResourceUtil and compared
        // with the clicked view's id.
        if (id == ResourceUtil.getId(this, "tv_mobile_next")) {
            nextStep();
        } else if (id == ResourceUtil.getId(this, "iv_back")) {
            finish();
        }
    }

    private void nextStep() {
        String account = et_phone_number.getText().toString();
        //输入框不能为空
        if (TextUtils.isEmpty(account)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_empty")));
            return;
        }
        // The empty check runs first so blank input gets its own message; the format check only
        // sees non-empty text.
        if (!GiantUtil.checkPhoneNum(account)) {
            ZTGiantCommonUtils.ZTToast.showShort(this, getString(ResourceUtil.getStringId(this, "toast_input_phone_error")));
            return;
        }
        // The loading dialog shown here is dismissed by whichever of the three callbacks answers
        // the query.
        showDialog();
        // Null captcha arguments mark a first attempt; onVerificationImage repeats the call with
        // the dialog's values.
        getPresenter().queryLoginAccount(account, null, null);// 检测账号是否存在
    }

    @Override
    public void LoginQuerySuccess(JSONObject jsonObject, JSONArray jsonArray) {
        // The query may answer with either an object or an array; the object wins when both are
        // present, and nothing happens when neither is. An object is a single account, and an
        // empty one (an empty body) none.
        JSONArray accounts = jsonObject != null ? (jsonObject.length() > 0 ? new JSONArray().put(jsonObject) : new JSONArray()) : jsonArray;
        // Dismissed before the null check so the loading dialog is cleared even when the answer
        // carries no accounts.
        dismissDialog();// 请求结束，去掉loading
        if (accounts == null) {
            return;
        }
        ZTGiantCommonUtils.ZTLog.d("query account : " + accounts.toString());
        Gson gson = new Gson();
        // Parses into a list of AccountBean; an object answer was wrapped in an array above.
        accountList = gson.fromJson(accounts.toString(), new TypeToken<List<AccountBean>>() {
        }.getType());
        // Example: an array of two accounts gives a list of size 2 and opens the switch page with
        // the first one's account; an empty array or a null parse opens the register page.
        if (accountList != null && accountList.size() > 0) {
            ZTGiantCommonUtils.ZTLog.d(" query account=" + accountList.get(0).getAccount());
            gotoPage(1);
        } else {
            gotoPage(0);
        }
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissDialog();// 请求结束，去掉loading
        showToast(content);
    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        dismissDialog();// 请求结束，去掉loading
        // A "detail" message is shown when present, but the captcha dialog opens either way.
        if (jsonObject != null) {
            if (jsonObject.has("detail")) {
                try {
                    String detail = jsonObject.getString("detail");
                    showToast(detail);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        GiantCaptchaDialog captchaDialog = new GiantCaptchaDialog(AccountMobileActivity.this);
        captchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String detailCaptcha, String inputCaptcha) {
                showDialog();// 请求开始，拉出loading
                // Reads the text field again instead of a saved copy, so the retry queries
                // whatever number the field holds at that moment.
                getPresenter().queryLoginAccount(et_phone_number.getText().toString(), detailCaptcha, inputCaptcha);// 检测账号是否存在
            }
        });
        captchaDialog.show();
    }

    private void gotoPage(int type) {
        Intent intent = new Intent();
        // Type 0 sends the typed number to registration; any other value uses accountList.get(0),
        // which needs a non-empty list.
        if (type == 0) {
            intent.setClass(this, AccountMobileRegisterActivity.class);// 手机号验证码注册登录页
            intent.putExtra("account", et_phone_number.getText().toString());
        } else {
            intent.setClass(this, AccountLoginSwitchActivity.class);// 手机号切换帐号登录页
            intent.putExtra("account", accountList.get(0).getAccount());
        }
        // Request code 1 is passed, but onActivityResult looks only at the result code.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 1 closes this page, passing 1 on through GiantUtil; any other result
        // leaves the user here to try again.
        if (resultCode == 1) {
            GiantUtil.closeAcPageForResult(this, 1);
        }
    }

}
