/*
 * Offers guest, passport and phone login, and drives the guest path itself through
 * LoginGuestPresenter. A guest click shows TipsDialog; its startGame callback passes the
 * storage-permission step and sends the kept guest account, possibly empty, with an optional
 * captcha. A successful guest answer's account is written to prefs and to the file before
 * GiantUtil.loginSuccessData runs. Passport and phone login open their own screens with request
 * code 1, and a result of 1 from either closes this screen.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.common.PermissionUtils;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.mvpView.LoginGuestView;
import com.galbevel.gamesdk.presenter.LoginGuestPresenter;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.galbevel.gamesdk.view.GuestLoginDialog;
import com.galbevel.gamesdk.view.TipsDialog;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * First login, when no account is saved: as a guest (after the tips dialog), by passport or by
 * phone. The guest's account is kept and sent again, so the same device stays the same guest.
 */
public class MainGiantActivity extends AutoLayoutActivity<LoginGuestView, LoginGuestPresenter> implements View.OnClickListener, LoginGuestView, LoginConvertView {
    private TextView main_guest_login_tv;
    private LinearLayout ll_passport_login, ll_phone_login;
    /**
     * Kept in a field because the startGame callback dismisses it, and that callback runs only
     * after this assignment.
     */
    private TipsDialog tipsDialog;
    /**
     * The progress dialog of the newest guest request; it stays null until the first request,
     * which dismissGuestDialog checks.
     */
    private GuestLoginDialog guestLoginDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_main_visitors_login"));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        main_guest_login_tv = (TextView) findCastViewById("main_guest_login_tv");
        ll_passport_login = (LinearLayout) findCastViewById("ll_passport_login");
        ll_phone_login = (LinearLayout) findCastViewById("ll_phone_login");
        main_guest_login_tv.setOnClickListener(this);
        ll_passport_login.setOnClickListener(this);
        ll_phone_login.setOnClickListener(this);
    }

    @NonNull
    @Override
    public LoginGuestPresenter createPresenter() {
        return new LoginGuestPresenter();
    }

    @Override
    public void onClick(View v) {
        // A click flagged as a fast repeat is ignored, so a double tap does not open two dialogs
        // or screens.
        if (GiantUtil.isFastDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == ResourceUtil.getId(this, "main_guest_login_tv")) {
            tipsDialog = new TipsDialog(this, new TipsDialog.TipsDialogCallBack() {
                @Override
                public void startGame() {
                    tipsDialog.dismiss();
                    loginGuestSwitch();
                }
            });
            tipsDialog.show();
        } else if (id == ResourceUtil.getId(this, "ll_passport_login")) {
            // Both screens use request code 1; onActivityResult looks only at the result code.
            startActivityForResult(new Intent(this, LoginPassportActivity.class), 1);
        } else if (id == ResourceUtil.getId(this, "ll_phone_login")) {
            startActivityForResult(new Intent(this, AccountMobileActivity.class), 1);
        }
    }

    /**
     * Login runs at once when the storage permissions are granted; otherwise they are requested
     * and login continues from onRequestPermissionsResult.
     */
    private void loginGuestSwitch() {
        String[] permissions = PermissionUtils.storagePermissions();
        // As on the passport screen, false from checkPermissions logs in at once and true asks for
        // permissions first.
        if (!PermissionUtils.checkPermissions(this, permissions)) {
            loginGuest(null, null);
        } else {
            ActivityCompat.requestPermissions(this, permissions, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs the guest login whatever the grant results are.
        loginGuest(null, null);
    }

    /**
     * Sends the kept guest account, from prefs or else from the file; none asks for a new guest.
     */
    private void loginGuest(String captchaId, String captchaInput) {
        // Prefs are tried first and the file second; if both are empty, the empty value is sent as
        // it stands.
        String account = ZTSharedPrefs.getString(this, GiantConsts.GIANT_VISITOR_LOGIN_INFO);
        if (TextUtils.isEmpty(account)) {
            account = GiantAccountUtil.getVisitorFromFile(this);
        }
        // A new dialog for each attempt, including captcha retries; the field always points to the
        // newest one.
        guestLoginDialog = new GuestLoginDialog(this, null, false);
        guestLoginDialog.show();
        getPresenter().guestLogin(this, account, captchaId, captchaInput);
    }

    private void dismissGuestDialog() {
        if (guestLoginDialog != null) {
            guestLoginDialog.dismiss();
        }
    }

    @Override
    public void onGuestSuccess(JSONObject jsonObject, String auth) {
        try {
            // Both stores get the same value, so loginGuest finds it through either; a missing
            // "account" key only prints the stack trace, and the login still goes on.
            String account = jsonObject.getJSONObject("account").getString("account");
            ZTSharedPrefs.putPair(this, GiantConsts.GIANT_VISITOR_LOGIN_INFO, account);
            GiantAccountUtil.saveVisitorToFile(this, account);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The guest dialog stays up until loginConvertSuccess.
        GiantUtil.loginSuccessData(this, jsonObject, auth, db);
    }

    @Override
    public void onFailure(int statusCode, String content) {
        dismissGuestDialog();
        showToast(content);
        // Reports a failed login to the game with an empty AccountBean.
        GiantSdkApi.onLoginComplete(this, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
    }

    @Override
    public void onVerificationImage(int code, JSONObject jsonObject) {
        // Unlike the passport screen, this shows no "detail" text; the captcha answer resends the
        // guest login, reading the kept account again.
        dismissGuestDialog();
        GiantCaptchaDialog captchaDialog = new GiantCaptchaDialog(this);
        captchaDialog.setmIGiantCaptchaBack(new GiantCaptchaDialog.IGiantCaptchaBack() {
            @Override
            public void onBack(String id, String input) {
                loginGuest(id, input);
            }
        });
        captchaDialog.show();
    }

    @Override
    public void loginConvertSuccess() {
        dismissGuestDialog();
    }

    @Override
    protected void onDestroy() {
        // Closes a dialog that is still open so it does not outlive the activity's window.
        dismissGuestDialog();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result 1: a login screen opened from here logged in, so this screen closes too.
        if (resultCode == 1) {
            GiantUtil.closeAcPageForResult(this, 1);
        }
    }
}
