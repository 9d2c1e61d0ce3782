/*
 * Opens each SDK activity, dialog and toast, plus the floating ball, under Robolectric, and
 * asserts that the views their code looks up by resource name exist. open() builds an activity
 * with optional extras and checks each named view; show() does the same for a dialog after running
 * the main looper. saveAccount() and level() seed the account database and the shared preferences
 * that decide which section the account and bind screens show. The single test loops over those
 * states and asserts the visible section for each one.
 */
package com.quadania.sdktest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.ui.AccountBindActivity;
import com.galbevel.gamesdk.ui.AccountLoginSwitchActivity;
import com.galbevel.gamesdk.ui.AccountManagerActivity;
import com.galbevel.gamesdk.ui.AccountMobileActivity;
import com.galbevel.gamesdk.ui.AccountMobileRegisterActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.galbevel.gamesdk.ui.AccountVerificationActivity;
import com.galbevel.gamesdk.ui.GiantWebviewActivity;
import com.galbevel.gamesdk.ui.LoginPassportActivity;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.gamesdk.ui.ProgressActivity;
import com.galbevel.gamesdk.view.GiantCaptchaDialog;
import com.galbevel.gamesdk.view.GuestLoginDialog;
import com.galbevel.gamesdk.view.LoadingDialog;
import com.galbevel.gamesdk.view.TermsWebviewDialog;
import com.galbevel.gamesdk.view.TipsDialog;
import com.galbevel.gamesdk.widget.GiantToast;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.valrovo.plugin.ZTGiantFab;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * Every screen, dialog, toast and the floating ball open with the views their code looks up.
 */
public class ScreensTest extends SdkTestSupport {

    /**
     * setup() takes the activity through create, start and resume, so views made in those steps
     * exist when they are checked. view() fails the test and names any view that is missing.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent extras, String... views) {
        Intent intent = new Intent(app(), screen);
        if (extras != null) {
            intent.putExtras(extras);
        }
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        for (String name : views) {
            view(activity, name);
        }
        return activity;
    }

    /**
     * idle() lets posted work run before the checks. Names are resolved through ResourceUtil
     * against the dialog's own context.
     */
    private static void show(Dialog dialog, String... views) {
        dialog.show();
        idle();
        assertTrue(dialog.isShowing());
        for (String name : views) {
            assertNotNull(name, dialog.findViewById(ResourceUtil.getId(dialog.getContext(), name)));
        }
    }

    /**
     * Writes one row to the SDK's account database as a saved login would. authCode is built from
     * the uid, for example code10001.
     */
    private static void saveAccount(String uid, String name, int type, String mobile) {
        ContentValues cv = new ContentValues();
        cv.put("uid", uid);
        cv.put("viewName", name);
        cv.put("account", name);
        cv.put("mobile", mobile);
        cv.put("loginType", type);
        cv.put("authCode", "code" + uid);
        new DBManager(app()).add(cv);
    }

    /**
     * type is the account level that the account and bind screens read. The uid is always 10001,
     * so each call overwrites the same user's values.
     */
    private static void level(int type, String mobile) {
        ZTSharedPrefs.putPair(app(), GiantConsts.UserInfo.GIANT_USER_LEVEL, type);
        ZTSharedPrefs.putPair(app(), GiantConsts.UserInfo.GIANT_USER_MOBILE, mobile);
        ZTSharedPrefs.putPair(app(), GiantConsts.UserInfo.GIANT_USER_UID, "10001");
    }

    /**
     * An Integer goes in as an int extra and anything else is cast to String, so a null value
     * becomes a null String extra. Any other type throws ClassCastException.
     */
    private static Intent extra(String key, Object value) {
        Intent intent = new Intent();
        if (value instanceof Integer) {
            intent.putExtra(key, (int) (Integer) value);
        } else {
            intent.putExtra(key, (String) value);
        }
        return intent;
    }

    /**
     * Reads a static field of ZTGiantFab by reflection; the null owner works only because the
     * field is static.
     */
    private static Object fabField(String name) throws Exception {
        Field field = ZTGiantFab.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    @Test
    public void everyScreenDialogToastAndTheFloatingBallOpen() throws Exception {
        open(MainGiantActivity.class, null, "main_logo", "main_guest_login_tv", "ll_passport_login", "ll_phone_login");
        open(LoginPassportActivity.class, null, "iv_back", "iv_eye", "et_passport", "et_password", "tv_forget_password", "tv_login");

        // Two saved accounts, one of type 1 and one of type 2 with a mobile number, give the
        // switch screen entries for its drop-down.
        saveAccount("10001", "player01", 1, "");
        saveAccount("10004", "13900000001", 2, "13900000001");
        AccountSwitchActivity switcher = open(AccountSwitchActivity.class, null, "acc_switch_account_image", "img_acc_login_type",
                "main_logo", "ll_downlist_layout", "ll_passport_login", "ll_phone_login", "ll_more", "tv_downlist_account", "tv_login");
        // Tapping the account image opens a popup, and its content must hold the account list and
        // its text view.
        tap(switcher, "acc_switch_account_image");
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertNotNull(popup.getContentView().findViewById(ResourceUtil.getId(app(), "pop_account_listview")));
        assertNotNull(popup.getContentView().findViewById(ResourceUtil.getId(app(), "pop_tv_account")));

        open(AccountMobileActivity.class, null, "iv_back", "et_phone_number", "tv_mobile_next");
        open(AccountMobileRegisterActivity.class, extra("account", "13700000000"), "iv_back", "img_agree_disagree",
                "ed_account_register_captcha", "tv_account_register_num", "tv_account_send", "tv_register_account", "tv_service", "tv_privacy");
        open(AccountLoginSwitchActivity.class, extra("account", "13900000001"), "iv_back", "iv_eye", "ed_login_captcha", "et_login_password",
                "mobile_password_lay", "mobile_verification_lay", "ac_btn_line", "tv_account_send", "tv_login_account", "tv_login_btn",
                "tv_login_password", "tv_login_verification");
        // Login type 1 shows the passport section and hides the mobile one; type 2 does the
        // reverse.
        for (int type = 1; type <= 2; type++) {
            Intent verify = extra("login_type", type).putExtra("login_view_name", "player01").putExtra("login_mobile", "13900000001");
            AccountVerificationActivity screen = open(AccountVerificationActivity.class, verify, "iv_back", "iv_eye", "et_card", "et_password",
                    "tv_acc_verifi_timeout", "tv_recycle_send", "tv_login", "tv_forget_password");
            assertEquals(type == 1 ? View.VISIBLE : View.GONE, view(screen, "ll_login_passport").getVisibility());
            assertEquals(type == 2 ? View.VISIBLE : View.GONE, view(screen, "ll_login_mobile").getVisibility());
        }

        // ProgressActivity reads the AccountBean extra; only view_name is set on it.
        AccountBean bean = new AccountBean();
        bean.view_name = "player01";
        Intent progress = new Intent();
        progress.putExtra("AccountBean", bean);
        open(ProgressActivity.class, progress, "tv_login_account");

        // levels[type] is the section expected to be visible at that account level: 0 is binding
        // account, 1 is binding phone, 2 is replace binding.
        String[] levels = {"acc_lay_binding_account", "acc_lay_binding_phone", "acc_lay_replace_binding"};
        for (int type = 0; type <= 2; type++) {
            level(type, "");
            AccountManagerActivity manager = open(AccountManagerActivity.class, null, "acc_img_account", "iv_close", "acc_tv_account",
                    "acc_btn_switch_account_tv", "acc_tv_replace", "acc_btn_binding_phone_lay", "acc_btn_binding_phone_lay2",
                    "acc_btn_update_password_lay", "acc_btn_password_set_lay", "acc_btn_real_name_lay", "acc_btn_logout_lay",
                    "acc_lay_real_name", "acc_btn_binding_account_lay", "acc_btn_logout_lay_2", "acc_btn_replace_binding_lay");
            assertEquals(View.VISIBLE, view(manager, levels[type]).getVisibility());
        }

        String[] bindViews = {"tv_title", "tv_bind_tip", "tv_bind_change_tip", "tv_origin_send", "tv_recycle_send", "iv_back", "iv_eye",
                "rel_change_bind", "rel_bind", "lin_captcha", "lin_guest_account", "rel_guset_pw", "ed_change_captcha", "ed_mobile",
                "et_captcha", "et_account", "et_input_password", "btn_next", "btn_finish", "btn_finish1"};
        // Each row holds the level, the mobile number, the bind_type extra (null for none) and the
        // view expected to be visible. Level 0 with bind_type 1 shows the guest password section.
        // With no bind_type, level 0 or 1 without a mobile shows rel_bind, while a stored mobile
        // (level 1 with 13800000002, or level 2) shows rel_change_bind.
        Object[][] bindLayouts = {{0, "", "1", "rel_guset_pw"}, {0, "", null, "rel_bind"}, {1, "", null, "rel_bind"},
                {1, "13800000002", null, "rel_change_bind"}, {2, "13900000001", null, "rel_change_bind"}};
        for (Object[] layout : bindLayouts) {
            level((int) layout[0], (String) layout[1]);
            // A null bind_type passes no extras at all, and open() skips them.
            AccountBindActivity bind = open(AccountBindActivity.class, layout[2] == null ? null : extra("bind_type", layout[2]), bindViews);
            assertEquals(View.VISIBLE, view(bind, (String) layout[3]).getVisibility());
        }

        // WEB_TYPE goes in as an int and the account as a string.
        Intent page = extra(GiantConsts.WebViewUrl.WEB_TYPE, 2).putExtra(GiantConsts.WebViewUrl.WEB_ACCOUNT, "player01");
        open(GiantWebviewActivity.class, page, "iv_back", "webview_title", "webview_content_ac", "webview_loading_ac_lay");

        show(new GiantCaptchaDialog(host), "et_card", "iv_card", "img_captcha", "iv_back", "tv_refresh_captcha", "btn_finish", "img_progress");
        show(new TermsWebviewDialog(host, "服务条款"), "webview_title", "webview_back", "iv_back", "webview_content", "webview_loading_dialog_lay");
        show(new TipsDialog(host, () -> { }), "tv_cancel", "tv_start");
        show(new LoadingDialog(host), "detail_tv", "tv_point");
        show(new GuestLoginDialog(host, null, true), "tv_update_account", "image_loding_anim");

        // The expected text keeps pla and 01 from player01, with four stars between them.
        GiantToast.showText(host, "player01", 1);
        View toast = ShadowToast.getLatestToast().getView();
        assertEquals("账号 : pla****01", ((TextView) toast.findViewById(ResourceUtil.getId(host, "toast_txt"))).getText().toString());
        assertNotNull(toast.findViewById(ResourceUtil.getId(host, "toast_img")));

        // toolBarQuadaNia attaches the bubble; its static mBubble, read by reflection, must have a
        // parent once it is shown.
        sdk.toolBarQuadaNia();
        View bubble = (View) fabField("mBubble");
        assertNotNull(bubble.getParent());
        // A DOWN and an UP at the same point, 50 ms apart, act as a tap on the bubble. After that,
        // the menu view held in mFabTabView must be attached.
        long now = SystemClock.uptimeMillis();
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        bubble.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        View menu = (View) fabField("mFabTabView");
        assertNotNull(menu.getParent());
        // The opened menu must hold all four float icons.
        for (String name : new String[]{"img_float_person", "img_float_info", "img_float_forum", "img_float_exit"}) {
            assertNotNull(name, menu.findViewById(ResourceUtil.getId(host, name)));
        }
    }
}
