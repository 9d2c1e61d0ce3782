/*
 * Drives the account center, the floating ball and the other game-facing calls under Robolectric
 * against the test server. A test logs in either as a guest through MainGiantActivity or
 * automatically from a saved account, then taps and types into views found by resource name. It
 * follows screen changes with openNext and checks toasts, the server's recorded requests, shared
 * preferences, the account database and the messages the SDK sends back to the game.
 */
package com.quadania.sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantJsObject;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.ui.AccountBindActivity;
import com.galbevel.gamesdk.ui.AccountManagerActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.galbevel.gamesdk.ui.GiantWebviewActivity;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.gamesdk.ui.ProgressActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.valrovo.plugin.ZTGiantFab;

import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/**
 * The account center, the floating ball and the rest of the game-facing API.
 */
public class CenterTest extends SdkTestSupport {

    /** Logs a saved account in by itself, as a game that logs in automatically would. */
    private JSONObject autoLogin(String account, String password) throws Exception {
        // Grants storage and empties the account database, so the single saved account is the one
        // the automatic login picks.
        grantStorage();
        new DBManager(app()).deleteAll();
        savedLogin(account, password);
        // An automatic login passes through ProgressActivity instead of the login screen.
        // waitForMessage(1) then returns its JSON, whose "accid" later tests read.
        login(true, ProgressActivity.class);
        return waitForMessage(1);
    }

    private AccountManagerActivity center() {
        sdk.enterCenterQuadaNia();
        return openNext(host, AccountManagerActivity.class);
    }

    private String sms(String mobile) {
        // Sending the code is asynchronous, so this waits until the server has recorded one for
        // the number.
        waitFor("sms code to " + mobile, () -> server.smsCode(mobile) != null);
        return server.smsCode(mobile);
    }

    private static String text(android.app.Activity activity, String name) {
        return ((TextView) view(activity, name)).getText().toString();
    }

    @Test
    public void centerShowsTheSectionsOfTheUserLevel() throws Exception {
        // Three user levels show three sections: a guest gets the bind-account section, "player01"
        // the bind-phone section, and "13900000001" the replace-phone section.
        guestLogin(login(false, MainGiantActivity.class));
        AccountManagerActivity guest = center();
        assertEquals(View.VISIBLE, view(guest, "acc_lay_binding_account").getVisibility());
        assertTrue(text(guest, "acc_tv_account").startsWith("游客"));

        autoLogin("player01", "secret01");
        AccountManagerActivity passport = center();
        assertEquals(View.VISIBLE, view(passport, "acc_lay_binding_phone").getVisibility());
        assertEquals("player01", text(passport, "acc_tv_account"));

        autoLogin("13900000001", "secret04");
        assertEquals(View.VISIBLE, view(center(), "acc_lay_replace_binding").getVisibility());

        // After logout, entering the center must start no screen at all.
        sdk.logoutQuadania();
        sdk.enterCenterQuadaNia();
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void bindAPhoneToAPassportAccount() throws Exception {
        String uid = autoLogin("player01", "secret01").getString("accid");
        AccountManagerActivity manager = center();
        tap(manager, "acc_btn_binding_phone_lay");
        AccountBindActivity bind = openNext(manager, AccountBindActivity.class);
        // A 10-digit number is refused on the device with a toast, before any request reaches
        // /sms-captchas.
        type(bind, "ed_mobile", "1360000001");
        tap(bind, "tv_recycle_send");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/sms-captchas"));

        type(bind, "ed_mobile", "13600000001");
        tap(bind, "tv_recycle_send");
        type(bind, "et_captcha", sms("13600000001"));
        tap(bind, "btn_finish");
        waitFor("bound", bind::isFinishing);
        // Handing the binding result back makes the center finish itself. The new number must then
        // appear both in the account's database row and in the stored user mobile.
        returnResult(bind, manager);
        assertTrue(manager.isFinishing());
        assertEquals("13600000001", new DBManager(app()).queryByUid(uid).get(0).getMobile());
        assertEquals("13600000001", ZTSharedPrefs.getString(app(), GiantConsts.UserInfo.GIANT_USER_MOBILE));
        // Reopening the center now shows the layout for an account that already has a phone.
        assertEquals(View.VISIBLE, view(center(), "acc_btn_binding_phone_lay2").getVisibility());
    }

    @Test
    public void changeTheBoundPhone() throws Exception {
        String uid = autoLogin("13900000001", "secret04").getString("accid");
        AccountManagerActivity manager = center();
        tap(manager, "acc_btn_replace_binding_lay");
        AccountBindActivity bind = openNext(manager, AccountBindActivity.class);
        // The change takes two steps: a code sent to the old number unlocks the rel_bind step, and
        // a code sent to the new number completes it.
        tap(bind, "tv_origin_send");
        type(bind, "ed_change_captcha", sms("13900000001"));
        tap(bind, "btn_next");
        waitFor("change key", () -> view(bind, "rel_bind").getVisibility() == View.VISIBLE);

        type(bind, "ed_mobile", "13600000002");
        tap(bind, "tv_recycle_send");
        type(bind, "et_captcha", sms("13600000002"));
        tap(bind, "btn_finish");
        waitFor("changed", bind::isFinishing);
        assertEquals("13600000002", new DBManager(app()).queryByUid(uid).get(0).getMobile());
        assertEquals("13600000002", ZTSharedPrefs.getString(app(), GiantConsts.UserInfo.GIANT_USER_MOBILE));
    }

    @Test
    public void guestBindsAnExistingPassportAccount() throws Exception {
        guestLogin(login(false, MainGiantActivity.class));
        AccountManagerActivity manager = center();
        tap(manager, "acc_btn_logout_lay_2");
        AccountBindActivity bind = openNext(manager, AccountBindActivity.class);
        // The guest's bind entry opens the binding screen with bind_type "1".
        assertEquals("1", bind.getIntent().getStringExtra("bind_type"));
        type(bind, "et_account", "player02");
        type(bind, "et_input_password", "wrong");
        tap(bind, "btn_finish1");
        waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

        type(bind, "et_input_password", "secret02");
        tap(bind, "btn_finish1");
        // After the right password, a captcha must be solved before the binding finishes.
        solveCaptcha();
        waitFor("bound", bind::isFinishing);
        // A successful binding clears the visitor login from preferences and from its file, sets
        // the user level to 1, and stores player02 as the saved account.
        assertEquals("", ZTSharedPrefs.getString(app(), GiantConsts.GIANT_VISITOR_LOGIN_INFO));
        assertEquals("", GiantAccountUtil.getVisitorFromFile(app()));
        assertEquals(1, ZTSharedPrefs.getInt(app(), GiantConsts.UserInfo.GIANT_USER_LEVEL));
        assertEquals("player02", new DBManager(app()).queryAll().get(0).getView_name());
    }

    @Test
    public void accountPagesOpenAndCloseThemselves() throws Exception {
        autoLogin("player01", "secret01");
        // Pairs each center entry with the page URL it must load; the URL is that base followed by
        // the account name.
        String[][] pages = {{"acc_btn_update_password_lay", GiantConsts.WebViewUrl.URL_FORGET_PASSWORD},
                {"acc_btn_real_name_lay", GiantConsts.WebViewUrl.URL_BIND_IDCARD}};
        for (String[] page : pages) {
            AccountManagerActivity manager = center();
            tap(manager, page[0]);
            GiantWebviewActivity web = openNext(manager, GiantWebviewActivity.class);
            WebView webView = view(web, "webview_content_ac");
            assertEquals(page[1] + "player01", shadowOf(webView).getLastLoadedUrl());
            ((GiantJsObject) shadowOf(webView).getJavascriptInterface("loginJsObject")).onClosePage("changed");
            assertTrue(web.isFinishing());
            assertEquals(1, shadowOf(web).getResultCode());
            returnResult(web, manager);
            assertTrue(manager.isFinishing());
        }
    }

    @Test
    public void switchAndLogoutEntriesOfTheCenter() throws Exception {
        for (String entry : new String[]{"acc_btn_switch_account_tv", "acc_btn_logout_lay"}) {
            autoLogin("player01", "secret01");
            AccountManagerActivity manager = center();
            tap(manager, entry);
            // Both entries send message 7 with 0 and clear "accid" before they open the switch
            // screen.
            assertEquals(0, lastMessage(7)[1]);
            assertNull(IZTLibBase.getUserInfo().get("accid"));
            openNext(manager, AccountSwitchActivity.class);
            sdk.onResumeQuadaNia();
        }
    }

    private static View fab(String name) throws Exception {
        // Reads a static field of ZTGiantFab by its name, so a renamed field breaks this lookup.
        Field field = ZTGiantFab.class.getDeclaredField(name);
        field.setAccessible(true);
        return (View) field.get(null);
    }

    private static void tapBall() throws Exception {
        View bubble = fab("mBubble");
        // Down and up at the same point, 50 ms apart and with no move between them; idle then runs
        // the work they posted to the main thread.
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /** Pausing the game takes the ball away and resuming shows it again. */
    private void pauseHidesAndResumeShows(View bubble) {
        sdk.onPauseQuadaNia();
        idle();
        assertFalse(bubble.isAttachedToWindow());
        sdk.onResumeQuadaNia();
        idle();
        assertTrue(bubble.isAttachedToWindow());
    }

    @Test
    public void floatingBall() throws Exception {
        sdk.toolBarQuadaNia();
        idle();
        View bubble = fab("mBubble");
        assertTrue(bubble.isAttachedToWindow());
        tapBall();
        tap(fab("mFabTabView").findViewById(ResourceUtil.getId(app(), "img_float_person")));
        // Before any login, the person button only shows a toast asking the user to log in.
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        guestLogin(login(false, MainGiantActivity.class));
        tapBall();
        tap(fab("mFabTabView").findViewById(ResourceUtil.getId(app(), "img_float_person")));
        openNext(host, AccountManagerActivity.class);
        tapBall();
        tap(fab("mFabTabView").findViewById(ResourceUtil.getId(app(), "img_float_exit")));
        // The exit button behaves like the center's logout: message 7 with 0, then the switch
        // screen.
        assertEquals(0, lastMessage(7)[1]);
        openNext(host, AccountSwitchActivity.class);

        pauseHidesAndResumeShows(bubble);
        // Once hidden, the ball stays off the screen across a pause and resume until
        // toolBarQuadaNia is called again.
        sdk.hideToolBar();
        idle();
        assertFalse(bubble.isAttachedToWindow());
        sdk.onPauseQuadaNia();
        sdk.onResumeQuadaNia();
        idle();
        assertFalse(bubble.isAttachedToWindow());
        sdk.toolBarQuadaNia();
        idle();
        // The field is read again because a new toolBarQuadaNia call may have put a different view
        // in it.
        bubble = fab("mBubble");
        assertTrue(bubble.isAttachedToWindow());
        pauseHidesAndResumeShows(bubble);
        // Destroying the SDK removes the ball even though it is showing.
        sdk.destroyQuadaNia();
        idle();
        assertFalse(bubble.isAttachedToWindow());
    }

    @Test
    public void loginUserInfoIsThatOfTheLogin() throws Exception {
        // Before any login the accid is "", not null.
        assertEquals("", sdk.getLoginUserInfo().getAccid());
        JSONObject login = guestLogin(login(false, MainGiantActivity.class));
        GiantUserInfo info = sdk.getLoginUserInfo();
        assertEquals(login.getString("accid"), info.getAccid());
        assertEquals("1", info.getChannel());
        assertEquals(login.getString("token"), info.getToken());
        assertEquals(login.getString("sign"), info.getSign());
        assertEquals(login.getJSONObject("entity").toString(), info.getEntity());
    }

    @Test
    public void theRoleGoesWithALaterPay() throws Exception {
        guestLogin(login(false, MainGiantActivity.class));
        Runnable[] roles = {
            () -> sdk.createRoleQuadaNia("r1", "剑士", "1", "2", "二区"),
            () -> sdk.loginOkQuadaNia("r1", "弓手", "5", "3", "三区"),
            () -> sdk.roleLevelUpQuadaNia("r1", "法师", "4", "四区", 9)};
        for (Runnable role : roles) {
            role.run();
            // Clearing the messages makes waitForMessage(3) wait for this payment's answer rather
            // than an earlier one.
            messages.clear();
            ZTPayInfo payInfo = new ZTPayInfo();
            // Only the amount is set, so the character, zone id and server name in the request
            // must come from what the last role call stored in the user info.
            payInfo.setAmount(100);
            assertTrue(sdk.payQuadaNia(payInfo));
            waitForMessage(3);
            Map<String, String> sent = server.lastRequest("/service/create");
            assertEquals(IZTLibBase.getUserInfo().get("charname"), sent.get("character"));
            assertEquals(IZTLibBase.getUserInfo().get("zoneId"), sent.get("zone_id"));
            assertEquals(IZTLibBase.getUserInfo().get("zoneName"), sent.get("server_name"));
        }
        // The last role call, the level-up, decides the character sent with the payment.
        assertEquals("法师", server.lastRequest("/service/create").get("character"));
    }

    @Test
    public void quitSendsMessage4() {
        sdk.quitQuadaNia();
        idle();
        // Quitting sends message 4 with 0 once the main thread has gone idle.
        assertEquals(0, lastMessage(4)[1]);
    }
}
