/*
 * Static facade that game code calls for init, login, switching, payment, the user center and the
 * floating view. onCreate stores the one Activity and IGaintCallback in static fields. Every entry
 * point that starts an activity or reads preferences uses that Activity, so onCreate must run
 * first, and onDestroy clears both. Login routes by the accounts stored in the local database, and
 * account checks go through GiantConvert. Results come back through the on...Complete methods to
 * the stored callback, and are dropped if no callback is set. isShowFloating decides whether
 * lifecycle calls reach ZTGiantFab.
 */
package com.galbevel.gamesdk.api;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.ui.AccountManagerActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.galbevel.gamesdk.ui.MainGiantActivity;
import com.galbevel.gamesdk.ui.ProgressActivity;
import com.valrovo.plugin.ZTGiantFab;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.websdk.payment.common.CommonCallback;
import com.quadania.websdk.payment.common.LibPlatform;
import com.quadania.websdk.payment.common.PayCallbackInfo;
import com.quadania.websdk.payment.common.SDKLibPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiantSdkApi {
    private static IGaintCallback mCallback;
    /**
     * Used as the context by every entry point after onCreate. It is null after onDestroy.
     */
    private static Activity mActivity;
    private static GiantSdkApi api;
    /**
     * True between a show and a hide. It gates onResume, onPause and onDestroy forwarding.
     */
    private static boolean isShowFloating = false;

    private GiantSdkApi() {

    }

    /**
     * Double-checked creation of the single instance. onCreate calls it only for this side effect,
     * and onDestroy sets api back to null so the next onCreate builds a new one.
     */
    private static GiantSdkApi getInstance() {
        if (api == null) {
            synchronized (GiantSdkApi.class) {
                if (api == null) {
                    api = new GiantSdkApi();
                }
            }
        }
        return api;
    }

    /**
     * 初始化操作
     */
    public static void onCreate(final Activity activity, final IGaintCallback callback) {
        ZTLog.i("onCreate", "初始化操作");
        try {
            getInstance();
            mActivity = activity;
            mCallback = callback;
            // SDK init and onInitFinish(true) run later on the UI thread. The catch below covers
            // only failures before scheduling, not exceptions thrown inside run.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SDKLibPlatform.getInstance().initSDK(mActivity);
                    if (mCallback != null) {
                        mCallback.onInitFinish(true);
                    }
                }
            });
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onInitFinish(false);
            }
        }
    }

    /**
     * 登录操作
     */
    public static void doLogin(boolean isAutoLogin) {
        ZTLog.i("doLogin", "登录操作  ");
        if (GiantUtil.getAccountCount(mActivity) <= 0) {
            Intent intent = new Intent(mActivity,MainGiantActivity.class);
            mActivity.startActivity(intent);
        } else {
            List<AccountBean> beanList = new ArrayList<>();
            try {
                String uid = ZTSharedPrefs.getString(mActivity, GiantConsts.UserInfo.GIANT_USER_UID);
                DBManager db = new DBManager(mActivity);
                /*获取存储的账号数据*/
                beanList = db.queryAll();
                // With no stored uid, the last row is taken as the most recent. Three saved
                // accounts select index 2.
                if (TextUtils.isEmpty(uid) && beanList.size() > 0) {
                    AccountBean accountBean = beanList.get(beanList.size() - 1);
                    //把最近的一个账号拿出来存进SP里或者显示
                    GiantUtil.saveAccountIntoSP(mActivity, accountBean);
                }
            } catch (Exception e) {
                // On an exception beanList stays empty, so auto login falls through to the switch
                // page.
                e.printStackTrace();
            }
            if (isAutoLogin) {
            /*主动调用 doLogin() 单账号 的自动登录*/
                if (beanList != null && beanList.size() == 1){
                    AccountBean bean = beanList.get(0);
                    // The single account overwrites whatever account the preferences held before
                    // ProgressActivity starts.
                    GiantUtil.saveAccountIntoSP(mActivity, bean);
                    Intent intent = new Intent(mActivity,ProgressActivity.class);
                    intent.putExtra("AccountBean",bean);
                    mActivity.startActivity(intent);
                } else {
                    //多账号进入切换页面让用户选择账号
                    Intent intent = new Intent(mActivity,AccountSwitchActivity.class);
                    mActivity.startActivity(intent);
                }
            } else{
                Intent intent = new Intent(mActivity,AccountSwitchActivity.class);
                mActivity.startActivity(intent);
            }
        }
    }

    /**
     * 切换账号操作
     */
    public static void doSwitch() {
        ZTLog.i("doSwitch", "切换账号操作");

        // Order matters: the user is marked logged out and accid is cleared before message 7 tells
        // listeners, and only then does the switch page open.
        ZTSharedPrefs.putPair(mActivity, GiantConsts.GIANT_USER_IS_LOGOUT, true);
        IZTLibBase.getUserInfo().set("accid", null);

        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        IZTLibBase.getInstance().sendMessage(7, msg);

        Intent intent = new Intent(mActivity,AccountSwitchActivity.class);
        mActivity.startActivity(intent);
    }

    /**
     * 账号验证操作
     */
    public static void doConvertAccount(Activity activity, AccountBean bean) {
        ZTLog.i("doConvertAccount", "账号验证操作");
        // The account uid goes as openid and its token as token. Both join the request map in
        // convertAccountLogin, where the token is masked in the log.
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("openid",bean.getUid());
        extra.put("token", bean.getToken());
        GiantConvert.convertAccountLogin(activity, bean, extra);
    }

    /**
     * 支付操作
     */
    public static void doPay(final LibPlatform platform) {
        ZTLog.i("doPay", "支付操作");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Payment runs on the UI thread. The state is passed on as the code, with the
                // exception message and the third-party order id wrapped in UserPayRet.
                SDKLibPlatform.getInstance().pay(platform, new CommonCallback() {
                    @Override
                    public void callback(int state, PayCallbackInfo backInfo) {
                        onPayComplete(state, new UserPayRet(backInfo.getExceptionMsg(), backInfo.getOrder3rd()));
                    }
                });
            }
        });
    }

    public static void doQuit() {
        // Only logs and takes no other action.
        ZTLog.i("doQuit", "退出操作");
    }

    /**
     * 注销操作
     */
    public static void doLogout() {
        ZTLog.i("doLogout", "注销操作");
        // Only sets the logout flag. doUserCenter reads this flag.
        ZTSharedPrefs.putPair(mActivity, GiantConsts.GIANT_USER_IS_LOGOUT, true);
    }

    /**
     * 悬浮窗显示或隐藏
     */
    public static void showOrHideFloating(boolean isShow) {
        // The floating view is created on show; hiding removes it and stops the lifecycle
        // forwarding below, so a later show creates it again.
        if (isShow) {
            isShowFloating = true;
            // getInstance is called only so the floating view gets created.
            ZTGiantFab.getInstance();
        } else {
            isShowFloating = false;
            ZTGiantFab.destory();
        }
    }

    /**
     * 用户中心操作
     */
    public static void doUserCenter() {
        ZTLog.i("doUserCenter", "用户中心操作  ");
        // Needs a logged-in user and a logout flag that is not set. After doLogout or doSwitch it
        // does nothing while the flag stays true.
        if (IZTLibBase.getInstance().isLogined() && !ZTSharedPrefs.getBoolean(mActivity, GiantConsts.GIANT_USER_IS_LOGOUT)) {
            Intent intent = new Intent(mActivity,AccountManagerActivity.class);
            mActivity.startActivity(intent);
        }
    }

    /**
     * 登录操作回调
     */
    public static void onLoginComplete(Activity activity, int code, AccountBean accountBean) {
        // Each on...Complete method checks for null, so results arriving before onCreate or after
        // onDestroy are dropped.
        if (mCallback != null) {
            mCallback.onLoginFinish(activity, code, accountBean);
        }
    }

    /**
     * 切换操作回调
     */
    public static void onSwitchComplete(Activity activity, int code, AccountBean accountBean) {
        if (mCallback != null) {
            mCallback.onSwitchFinish(activity, code, accountBean);
        }
    }

    /**
     * 账号操作回调
     */
    public static void onLoginConvertComplete(Activity activity, int code, ConvertAccountBean convertAccountBean) {
        if (mCallback != null) {
            mCallback.onLoginConvertFinish(activity, code, convertAccountBean);
        }
    }

    /**
     * 支付操作回调
     */
    public static void onPayComplete(int code, UserPayRet userPayRet) {
        if (mCallback != null) {
            mCallback.onPayFinish(code, userPayRet);
        }
    }

    /**
     * sdk接口回调基本方法
     */
    public interface IGaintCallback {
        /**
         * 初始化接口回调
         */
        void onInitFinish(boolean isSuccess);

        /**
         * 登录接口回调
         */
        void onLoginFinish(Activity activity, int code, AccountBean accountBean);

        /**
         * 切换接口回调
         */
        void onSwitchFinish(Activity activity, int code, AccountBean accountBean);

        /**
         * 账号验证接口回调
         */
        void onLoginConvertFinish(Activity activity, int code, ConvertAccountBean convertAccountBean);

        /**
         * 支付接口回调
         */
        void onPayFinish(int code, UserPayRet userPayRet);
    }

    /**
     * Status codes passed as the int code of the callbacks. GiantConvert reports LOGIN_SUCCESS.
     */
    public static class GiantApiStatus{
        public static final int LOGIN_SUCCESS = 0;
        public static final int LOGIN_FAILE = 1;
        public static final int LOGIN_CANCLE = 2;
        public static final int LOGOUT_SUCCESS = 3;
        public static final int LOGOUT_FAILE = 4;
        public static final int LOGOUT_CANCLE = 5;
        public static final int PAY_SUCCESS = 6;
        public static final int PAY_FAILE = 7;
        public static final int PAY_CANCLE = 8;
        public static final int SWITCH_LOGIN_SUCCESS = 9;
        public static final int SWITCH_LOGIN_FAILE = 10;
        public static final int SWITCH_LOGIN_CANCLE = 11;
        public static final int LOGIN_SWITCH_CHANNEL_INFO = 12;
    }

    public static void onResume(){
        if (isShowFloating) {
            ZTGiantFab.onResume();
        }
    }

    public static void onPause(){
        if (isShowFloating) {
            ZTGiantFab.onPause();
        }
    }

    /**
     * The floating view is destroyed only if it is shown. After the static fields are cleared,
     * entry points that use mActivity need onCreate to run again.
     */
    public static void onDestroy(){
        if (isShowFloating) {
            ZTGiantFab.destory();
        }
        mActivity = null;
        mCallback = null;
        api = null;
    }
}
