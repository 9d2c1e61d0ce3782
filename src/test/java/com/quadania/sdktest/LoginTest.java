/*
 * Drives each login path end to end under Robolectric. A test starts a login and names the first
 * SDK screen it expects, then moves through the screens with openNext, typing and tapping views
 * found by resource name. It then waits for message 1 with the account JSON, or message 25 for
 * scan login, and message 7 follows switch and logout. The local server records each request and
 * the SMS codes it sends, so assertions check both what went out and what came back. Saved
 * accounts sit in the DBManager table and shared prefs; several tests seed them with savedLogin
 * and then edit them to reach edge cases.
 */
package com.quadania.sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.ui.AccountLoginSwitchActivity;
import com.galbevel.gamesdk.ui.AccountMobileActivity;
import com.galbevel.gamesdk.ui.AccountMobileRegisterActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.galbevel.gamesdk.ui.AccountVerificationActivity;
import com.galbevel.gamesdk.ui.LoginPassportActivity;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.gamesdk.ui.ProgressActivity;
import com.galbevel.gamesdk.view.TermsWebviewDialog;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The login jobs, from the game's call through the SDK's screens and the stand-in server to the
 * game's listener.
 */
public class LoginTest extends SdkTestSupport {

    /**
     * Runs before every test, so each login flow starts with storage permission already granted.
     */
    @Before
    public void acceptStoragePermission() {
        grantStorage();
    }

    /** The phone screen with the number entered. */
    private AccountMobileActivity phoneScreen(Activity from, String mobile) throws Exception {
        tap(from, "ll_phone_login");
        AccountMobileActivity phone = openNext(from, AccountMobileActivity.class);
        type(phone, "et_phone_number", mobile);
        return phone;
    }

    /** The phone screen: enters the number and goes on to the screen for it. */
    private <T extends Activity> T phone(Activity from, String mobile, Class<T> next) throws Exception {
        AccountMobileActivity phone = phoneScreen(from, mobile);
        tap(phone, "tv_mobile_next");
        waitFor("account query", () -> shadowOf(phone).peekNextStartedActivity() != null);
        return openNext(phone, next);
    }

    /**
     * Opens the saved-account popup by tapping the dropdown image and returns its list, looked up
     * in the latest popup window rather than in the activity's own layout.
     */
    private ListView popupList(AccountSwitchActivity switcher) throws Exception {
        tap(switcher, "acc_switch_account_image");
        return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(ResourceUtil.getId(app(), "pop_account_listview"));
    }

    /**
     * Builds the row view for position from the adapter and taps its delete icon, the same path a
     * user takes to remove a saved account.
     */
    private void deleteFromPopup(ListView list, int position) throws Exception {
        View row = list.getAdapter().getView(position, null, list);
        tap(row.findViewById(ResourceUtil.getId(app(), "pop_img_del")));
    }

    @Test
    public void firstLoginAsGuestKeepsTheSameGuest() throws Exception {
        JSONObject first = guestLogin(login(false, MainGiantActivity.class));
        assertEquals(0, lastMessage(1)[1]);
        assertTrue(first.has("accid") && first.has("token"));
        // The guest account name is the prefix guest followed by the accid; for example, accid 123
        // gives guest123.
        assertEquals("guest" + first.getString("accid"), first.getString("account"));
        assertEquals(1, new DBManager(app()).queryAll().size());

        // Once an account is saved, a login opens the switch screen instead of the main screen,
        // and deleting its only popup row empties the table.
        AccountSwitchActivity switcher = login(false, AccountSwitchActivity.class);
        deleteFromPopup(popupList(switcher), 0);
        assertEquals(0, new DBManager(app()).queryAll().size());
        // The saved row is gone, yet the guest request still carries the first account name and
        // gets the same accid back, so the guest identity outlives the deleted row.
        JSONObject again = guestLogin(openNext(switcher, MainGiantActivity.class));
        assertEquals(first.getString("accid"), again.getString("accid"));
        assertEquals(first.getString("account"), server.lastRequest("/quadania/auth/guest").get("account"));
    }

    @Test
    public void passportLoginAsksForTheImageCaptchaAfterAWrongPassword() throws Exception {
        MainGiantActivity main = login(false, MainGiantActivity.class);
        tap(main, "ll_passport_login");
        LoginPassportActivity passport = openNext(main, LoginPassportActivity.class);
        type(passport, "et_passport", "player03");
        type(passport, "et_password", "wrong");
        tap(passport, "tv_login");
        // A wrong password ends in the refusal toast, no login, and message 1 with code -1.
        waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sdk.isLogined());
        assertEquals(-1, lastMessage(1)[1]);
        // Clearing the messages lets the later waitForMessage(1) see only the second attempt.
        messages.clear();

        type(passport, "et_password", "secret03");
        tap(passport, "tv_login");
        // After a wrong password, the next attempt must pass the image captcha before it can log
        // in.
        solveCaptcha();
        JSONObject login = waitForMessage(1);
        assertEquals(0, lastMessage(1)[1]);
        assertEquals("player03", login.getString("account"));
        // A successful login finishes the passport screen.
        assertTrue(passport.isFinishing());
    }

    @Test
    public void newPhoneNumberRegistersWithTheSmsCode() throws Exception {
        AccountMobileRegisterActivity register = phone(login(false, MainGiantActivity.class), "13700000001", AccountMobileRegisterActivity.class);
        // The service-terms link opens the terms dialog, which is dismissed before the test goes
        // on.
        tap(register, "tv_service");
        assertTrue(ShadowDialog.getLatestDialog() instanceof TermsWebviewDialog);
        ShadowDialog.getLatestDialog().dismiss();

        tap(register, "tv_account_send");
        waitFor("sms code", () -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Registering without a code is stopped on the device with a prompt toast, and the
        // register endpoint is never called.
        tap(register, "tv_register_account");
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/quadania/auth/mobile-register"));

        // The code the server recorded for this number is typed in to finish the registration.
        type(register, "ed_account_register_captcha", server.smsCode("13700000001"));
        tap(register, "tv_register_account");
        assertEquals("13700000001", waitForMessage(1).getString("account"));
        // A phone registration stores its row with type 2.
        assertEquals(2, new DBManager(app()).queryAll().get(0).getType());
    }

    @Test
    public void knownPhoneNumberLogsInByPasswordOrBySmsCode() throws Exception {
        AccountLoginSwitchActivity byPassword = phone(login(false, MainGiantActivity.class), "13900000001", AccountLoginSwitchActivity.class);
        type(byPassword, "et_login_password", "secret04");
        tap(byPassword, "tv_login_btn");
        assertEquals("13900000001", waitForMessage(1).getString("account"));

        // The second login starts at the switch screen because the first login saved an account.
        AccountLoginSwitchActivity bySms = phone(login(false, AccountSwitchActivity.class), "13900000001", AccountLoginSwitchActivity.class);
        // Taps the verification option so this login takes the SMS code path instead of the
        // password.
        tap(bySms, "tv_login_verification");
        tap(bySms, "tv_account_send");
        waitFor("sms code", () -> server.smsCode("13900000001") != null);
        type(bySms, "ed_login_captcha", server.smsCode("13900000001"));
        tap(bySms, "tv_login_btn");
        assertEquals("13900000001", waitForMessage(1).getString("account"));
        // An SMS-code login for a known number still goes through the mobile-register endpoint
        // with that number.
        assertEquals("13900000001", server.lastRequest("/quadania/auth/mobile-register").get("mobile"));
    }

    @Test
    public void phoneQueryAnsweredWithAnObjectStillGoesOn() throws Exception {
        AccountMobileActivity phone = phoneScreen(login(false, MainGiantActivity.class), "13700000001");
        // Calls the query callback directly. An empty JSON object leads to the register screen; an
        // object carrying an account leads to the login switch screen with that account in the
        // intent extra.
        phone.LoginQuerySuccess(new JSONObject(), null);
        openNext(phone, AccountMobileRegisterActivity.class);
        phone.LoginQuerySuccess(new JSONObject().put("account", "13900000001"), null);
        assertEquals("13900000001", openNext(phone, AccountLoginSwitchActivity.class).getIntent().getStringExtra("account"));
    }

    @Test
    public void savedAccountsOpenTheSwitchScreen() throws Exception {
        // Storage is reported as mounted, so the final check that no folder for the SDK package
        // exists runs with storage available.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AccountBean first = savedLogin("player01", "secret01");
        AccountBean second = savedLogin("player02", "secret02");
        AccountSwitchActivity switcher = login(false, AccountSwitchActivity.class);
        ListView list = popupList(switcher);
        // The popup order is not fixed, so the row that is not player02 is picked: if row 0 holds
        // the second account, index 1 is used, otherwise 0.
        int other = ((AccountBean) list.getAdapter().getItem(0)).getUid().equals(second.getUid()) ? 1 : 0;
        list.performItemClick(list.getAdapter().getView(other, null, list), other, other);
        tap(switcher, "tv_login");
        assertEquals(first.getUid(), waitForMessage(1).getString("accid"));

        // Deleting one row leaves exactly one account, both in the database and in
        // GiantAccountUtil's list.
        deleteFromPopup(popupList(login(false, AccountSwitchActivity.class)), 0);
        assertEquals(1, new DBManager(app()).queryAll().size());
        assertEquals(1, GiantAccountUtil.getAccountInfo(app()).size());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "com.galbevel.gamesdk").exists());
    }

    @Test
    public void savedUidWithoutItsRowSelectsTheFirstStoredAccount() throws Exception {
        savedLogin("player01", "secret01");
        AccountBean second = savedLogin("player02", "secret02");
        // The saved current uid now names no stored row, so the switch screen has to choose a
        // stored account by itself.
        ZTSharedPrefs.putPair(app(), GiantConsts.UserInfo.GIANT_USER_UID, "no-such-uid");
        AccountSwitchActivity switcher = login(false, AccountSwitchActivity.class);
        // With popup row 1 deleted, the login must come from player02.
        deleteFromPopup(popupList(switcher), 1);
        tap(switcher, "tv_login");
        assertEquals(second.getUid(), waitForMessage(1).getString("accid"));
    }

    @Test
    public void oneSavedAccountLogsInByItselfWhenAuto() throws Exception {
        AccountBean saved = savedLogin("player01", "secret01");
        // With exactly one saved account and auto set, the progress screen logs it in without any
        // tap.
        login(true, ProgressActivity.class);
        assertEquals(saved.getUid(), waitForMessage(1).getString("accid"));
    }

    /**
     * Overwrites the stored authCode for this uid, so the next automatic login can't reuse it and
     * must open the verification screen.
     */
    private void expireSavedCode(AccountBean saved) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("authCode", "expired");
        new DBManager(app()).updateByUid(cv, saved.getUid());
    }

    @Test
    public void expiredCodeAsksForThePasswordOrTheSmsCode() throws Exception {
        expireSavedCode(savedLogin("player01", "secret01"));
        ProgressActivity progress = login(true, ProgressActivity.class);
        waitFor("verification screen", () -> shadowOf(progress).peekNextStartedActivity() != null);
        AccountVerificationActivity verify = openNext(progress, AccountVerificationActivity.class);
        type(verify, "et_password", "secret01");
        tap(verify, "tv_login");
        assertEquals("player01", waitForMessage(1).getString("account"));

        // Clearing every row means the second round starts with only the phone account saved.
        new DBManager(app()).deleteAll();
        expireSavedCode(savedLogin("13900000001", "secret04"));
        ProgressActivity progress2 = login(true, ProgressActivity.class);
        waitFor("verification screen", () -> shadowOf(progress2).peekNextStartedActivity() != null);
        AccountVerificationActivity verifySms = openNext(progress2, AccountVerificationActivity.class);
        // For a phone account the verification screen offers an SMS code: tap send, then type the
        // code the server recorded.
        tap(verifySms, "tv_recycle_send");
        waitFor("sms code", () -> server.smsCode("13900000001") != null);
        type(verifySms, "et_card", server.smsCode("13900000001"));
        tap(verifySms, "tv_login");
        assertEquals("13900000001", waitForMessage(1).getString("account"));
    }

    @Test
    public void scanCodeLoginArrivesAsMessage25() throws Exception {
        // The scan-code login runs the same guest flow from the main screen, but its result
        // arrives as message 25, and message 1 is never sent.
        sdk.scanCodeLogin();
        MainGiantActivity main = openNext(host, MainGiantActivity.class);
        tap(main, "main_guest_login_tv");
        // Confirms the guest dialog by tapping its start button.
        tap(ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(app(), "tv_start")));
        assertTrue(waitForMessage(25).has("accid"));
        assertNull(lastMessage(1));
    }

    @Test
    public void switchAndLogoutSendMessage7AndTheNextLoginStillEndsInMessage1() throws Exception {
        String accid = guestLogin(login(false, MainGiantActivity.class)).getString("accid");
        sdk.switchAccountQuadaNia();
        // Switching accounts sends message 7 with code 0 and clears accid from the shared user
        // info.
        idle();
        assertEquals(0, lastMessage(7)[1]);
        assertNull(IZTLibBase.getUserInfo().get("accid"));
        messages.clear();
        // The switch opens the account switch screen from the host activity; tapping login reuses
        // the saved guest.
        tap(openNext(host, AccountSwitchActivity.class), "tv_login");
        assertEquals(accid, waitForMessage(1).getString("accid"));

        // Logout also sends message 7 and clears the logged-in flag, and a later login from the
        // switch screen sets the flag again.
        sdk.logoutQuadania();
        idle();
        assertEquals(0, lastMessage(7)[1]);
        assertFalse(sdk.isLogined());
        tap(login(false, AccountSwitchActivity.class), "tv_login");
        assertEquals(accid, waitForMessage(1).getString("accid"));
        assertTrue(sdk.isLogined());
    }
}
