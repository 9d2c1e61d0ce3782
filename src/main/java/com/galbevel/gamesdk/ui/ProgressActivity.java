/*
 * Starts the saved-code login as soon as the screen opens, after the storage-permission step,
 * while showing the account's view name. Success goes to GiantUtil.loginAutoOrSwitchData. A 401
 * opens AccountVerificationActivity with the account's type, view name, mobile and the failure
 * text, and that screen's result is passed on through closeAcPageForResult. Any other failure
 * shows the message and finishes this screen.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.AccountSwitchView;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.presenter.AccountSwitchPresenter;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;

import org.json.JSONObject;

/**
 * Logs the one saved account (the "AccountBean" extra) in by itself with its saved Authentication
 * code; an expired code (401) asks the user to verify again.
 */
public class ProgressActivity extends AutoLayoutActivity<AccountSwitchView, AccountSwitchPresenter> implements AccountSwitchView, LoginConvertView {
    /**
     * Read from the "AccountBean" extra in onCreate, which calls getView_name on it at once, so
     * the extra is required.
     */
    private AccountBean accountBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_progress_loading"));
        accountBean = (AccountBean) getIntent().getSerializableExtra("AccountBean");
        TextView tv_login_account = (TextView) findCastViewById("tv_login_account");
        tv_login_account.setText(GiantUtil.getFormatString(accountBean.getView_name()));
        String[] permissions = PermissionUtils.storagePermissions();
        // As on the login screens, false from checkPermissions logs in at once and true asks for
        // permissions first.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginAuto();
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @NonNull
    @Override
    public AccountSwitchPresenter createPresenter() {
        return new AccountSwitchPresenter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Continues with the login whatever the grant results are.
        loginAuto();
    }

    private void loginAuto() {
        // Sends only the saved authCode, with no captcha values.
        getPresenter().autoLoginAuth(accountBean.getAuthCode(), null, null);
    }

    @Override
    public void onAutoLoginSuccess(JSONObject jsonObject, String auth) {
        GiantUtil.loginAutoOrSwitchData(this, jsonObject, auth, db);
    }

    /**
     * The plain success callback of AccountSwitchView is not used by this screen.
     */
    @Override
    public void onSuccess(JSONObject jsonObject, String auth) {
    }

    @Override
    public void onFailure(int statusCode, String content) {
        // The message is shown in both cases, before the screen either moves to verification or
        // closes.
        showToast(content);
        if (statusCode == 401) {
            Intent intent = new Intent(this, AccountVerificationActivity.class);
            intent.putExtra("login_type", accountBean.getType());
            intent.putExtra("login_view_name", accountBean.getView_name());
            intent.putExtra("login_mobile", accountBean.getMobile());
            intent.putExtra("login_failure_msg", content);
            startActivityForResult(intent, 1);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The verification screen is done: result 1 (logged in) goes on back, anything else ends
        // this screen too.
        GiantUtil.closeAcPageForResult(this, resultCode);
    }

    /**
     * This screen opens no dialog, so there is nothing to dismiss.
     */
    @Override
    public void loginConvertSuccess() {
    }
}
