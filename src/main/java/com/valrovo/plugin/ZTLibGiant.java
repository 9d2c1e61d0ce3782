/*
 * Adapts the IZTLibBase channel interface to GiantSdkApi: lifecycle, login, account switch,
 * payment, user center and floating toolbar calls are forwarded to GiantSdkApi, and its callbacks
 * become ZTMessage results sent with code 8 for init, 3 for pay and 1 for login or switch failure.
 * initQuadaNia must run first, since it registers the callback object those results arrive on.
 * Login and switch share the isLoging flag and the checkLoginSwitch gate, so only one runs until a
 * callback or onResumeQuadaNia clears the flag. Payment parameters come from the JSON extra of
 * getPayInfo.
 */
package com.valrovo.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.galbevel.gamesdk.api.ConvertAccountBean;
import com.galbevel.gamesdk.api.GiantConvert;
import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.api.UserPayRet;
import com.galbevel.gamesdk.common.GiantAccountUtil;
import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.IZTListener;
import com.quadania.mobileappsdk.common.ZTDeviceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.websdk.payment.common.LibPlatform;

import java.math.BigInteger;
import java.util.Map;

import org.json.JSONObject;

public class ZTLibGiant extends IZTLibBase {

    /**
     * Set just before a login or switch request goes to GiantSdkApi and cleared by every login,
     * switch and convert callback and by onResumeQuadaNia; while set, further login and switch
     * requests are dropped.
     */
    private boolean isLoging = false;

    /**
     * 获取渠道平台号（渠道号超过1000000000时返回1）
     */
    @Override
    public int getPlatform() {
        // Compares as a BigInteger so ids beyond int range cannot overflow; ids up to 1000000000
        // are parsed and returned, larger ones map to 1. Example: 500 returns 500, 2000000000
        // returns 1. A null or non-numeric value throws.
        BigInteger channelId = new BigInteger(getUserInfo().get("config.channel_id"));
        return channelId.compareTo(BigInteger.valueOf(1000000000)) != 1 ? Integer.parseInt(getUserInfo().get("config.channel_id")) : 1;
    }

    /**
     * 获取适配器名称
     */
    @Override
    public String getAdapter() {
        return "quadania3";
    }

    /**
     * 获取sdk版本号
     */
    @Override
    public String getChannelSDKVersion() {
        return "1.0.1_2017052614";
    }


    /**
     * 初始化
     *
     * @param gameId
     * @param appName
     * @param isLandScape
     * @param listener
     */
    @Override
    public void initQuadaNia(String gameId, String appName, boolean isLandScape, IZTListener listener) {
        super.initQuadaNia(gameId, appName, isLandScape, listener);
        // Cleared here so a flag left over from earlier cannot block the first login.
        isLoging = false;//初始化标志位
        GiantSdkApi.onCreate(mActivity, new GiantSdkApi.IGaintCallback() {
            @Override
            public void onInitFinish(boolean result) {//初始化结果回调
                ZTGiantCommonUtils.ZTLog.i("onInitFinish", "初始化结果：" + result);
                // Account data is loaded into AutoLayoutActivity.db whatever the init outcome,
                // before message 8 goes out with errcode 0 or -1.
                GiantAccountUtil.readFileDataToDB(mActivity, AutoLayoutActivity.db);
                if (result) {
                    ZTMessage msgs = new ZTMessage();
                    msgs.errcode = 0;
                    ZTLibGiant.this.sendMessage(8, msgs);
                } else {
                    ZTMessage msgs = new ZTMessage();
                    msgs.errcode = -1;
                    ZTLibGiant.this.sendMessage(8, msgs);
                }
            }

            @Override
            public void onLoginFinish(Activity activity, int result, AccountBean accountBean) {//登录相关结果回调
                ZTGiantCommonUtils.ZTLog.i("onLoginFinish", "登录相关结果code : " + result + " 内容： " + accountBean);
                // Cleared before branching so every result code, including unhandled ones, lets
                // the next request through.
                isLoging = false;//一定要重置标志位
                // Code 0 passes the account to doConvertAccount, whose outcome arrives in
                // onLoginConvertFinish; 1 reports errcode -1; 12 calls convertSuccess with the
                // account's channel info; other codes are only logged.
                if (result == 0) {//登录成功
                    GiantSdkApi.doConvertAccount(activity, accountBean);
                } else if (result == 1) {//登录失败
                    ZTLibGiant.this.sendMessage(-1);
                } else if (result == 12) {
                    GiantConvert.convertSuccess(activity, accountBean.getChannel_info(), accountBean);
                }
            }

            @Override
            public void onSwitchFinish(Activity activity, int result, AccountBean accountBean) {//切换账号相关结果回调
                ZTGiantCommonUtils.ZTLog.i("onSwitchFinish", "切换账号登录相关结果code : " + result + " 内容: " + accountBean);
                isLoging = false;//一定要重置标志位

                // Switch uses its own codes: 9 converts the account as login success does, 10
                // reports errcode -1, 12 calls convertSuccess, and others are only logged.
                if (result == 9) {//登录成功
                    GiantSdkApi.doConvertAccount(activity, accountBean);
                } else if (result == 10) {//登录失败
                    ZTLibGiant.this.sendMessage(-1);
                } else if (result == 12) {
                    GiantConvert.convertSuccess(activity, accountBean.getChannel_info(), accountBean);
                }
            }

            @Override
            public void onLoginConvertFinish(Activity activity, int result, ConvertAccountBean convertAccountBean) {//登录巨人系统相关结果回调
                ZTGiantCommonUtils.ZTLog.i("onLoginConvertFinish", "登录巨人系统相关结果code : " + result + ",  内容: " + convertAccountBean);
                isLoging = false;//一定要重置标志位
                // The result is only logged; closeAcPageForResult is called with 1 for every
                // result and no message is sent from this callback.
                GiantUtil.closeAcPageForResult(activity, 1);//关闭巨人登录相关页面
            }

            @Override
            public void onPayFinish(int result, UserPayRet userPayRet) {//支付相关结果回调
                ZTGiantCommonUtils.ZTLog.i("onPayFinish", "支付相关结果code : " + result + " 内容: " + userPayRet);
                // Maps pay codes onto message 3: 10 gives errcode 0, 60 gives 1, every other code
                // gives -1.
                if (10 == result) {//支付成功
                    ZTMessage msgs = new ZTMessage();
                    msgs.errcode = 0;
                    ZTLibGiant.this.sendMessage(3, msgs);
                } else if (60 == result) {//玩家放弃支付
                    ZTMessage msgs = new ZTMessage();
                    msgs.errcode = 1;
                    ZTLibGiant.this.sendMessage(3, msgs);
                } else {//支付失败
                    ZTMessage msgs = new ZTMessage();
                    msgs.errcode = -1;
                    ZTLibGiant.this.sendMessage(3, msgs);
                }
            }
        });
    }

    /**
     * 登陆游戏
     *
     * @param zoneId
     * @param zoneName
     * @param isAutoLogin  是否自动登录
     */
    @Override
    public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
        super.loginQuadaNia(zoneId, zoneName, isAutoLogin);
        ZTGiantCommonUtils.ZTLog.i("loginQuadaNia", "开始登录 - isAutoLogin : " + isAutoLogin);
        // Records login way 1 before logging in; scanCodeLogin records 25 instead, and both then
        // pass the same login gate.
        ZTSharedPrefs.putPair(mActivity, GiantConsts.GIANT_USER_LOGIN_WAYS, 1);
        login(isAutoLogin);
    }

    /**
     * 扫码登录
     */
    @Override
    public void scanCodeLogin() {
        ZTGiantCommonUtils.ZTLog.i("scanCodeLogin", "开始扫码登录");
        ZTSharedPrefs.putPair(mActivity, GiantConsts.GIANT_USER_LOGIN_WAYS, 25);
        // Scan login never requests auto login.
        login(false);
    }

    /**
     * 游戏内切换帐号
     */
    @Override
    public void switchAccountQuadaNia() {
        super.switchAccountQuadaNia();
        // Switching is attempted only when the base reports a logged-in user and
        // GIANT_USER_IS_LOGOUT is not set; otherwise nothing happens beyond the super call.
        if (IZTLibBase.getInstance().isLogined() && !ZTSharedPrefs.getBoolean(mActivity, GiantConsts.GIANT_USER_IS_LOGOUT)) {//游戏处于登录状态(登录成功或者游戏内切换成功)
            ZTSharedPrefs.putPair(mActivity, GiantConsts.GIANT_USER_LOGIN_WAYS, 1);
            switchAccount();
        }
    }

    @SuppressLint("DefaultLocale")
    @Override
    protected void postPayQuadaNia() {
        ZTPayInfo userinfo = getPayInfo();
        try {
            JSONObject json = userinfo.getJsonExtra();
            // getString throws when a key is absent, which lands in the catch below and reports
            // the payment as failed with errcode -1 on message 3.
            final String appid = json.getString("appid");
            final String paypid = json.getString("pid");
            final String timestamp = json.getString("timestamp");
            final String notify = json.getString("notify");
            final String uid = json.getString("uid");
            final String fee = json.getString("fee");
            final String order3id = json.getString("order3rd");
            // viewtype must be an integer in the JSON and is turned into a string here.
            final String viewtype = json.getInt("viewtype") + "";
            final String version = json.getString("v");
            String sign = json.getString("sign");
            LibPlatform libPlatform = new LibPlatform(appid, paypid, timestamp, null, notify, uid, fee, order3id,
                    viewtype, version, sign);
            // subject and paypeople are optional and set only when present.
            if (json.has("subject")) {
                libPlatform.setSubject(json.getString("subject"));
            }
            if (json.has("paypeople")) {
                libPlatform.setPaypeople(json.getString("paypeople"));
            }
            GiantSdkApi.doPay(libPlatform);
        } catch (Exception e) {
            e.printStackTrace();
            ZTGiantCommonUtils.ZTLog.d("ZTLibGiant-postPayQuadaNia", "exception : " + e.toString());
            ZTMessage msgs = new ZTMessage();
            msgs.errcode = -1;//支付失败
            sendMessage(3, msgs);
        }
    }

    /**
     * 恢复
     */
    @Override
    public void onResumeQuadaNia() {
        super.onResumeQuadaNia();
        GiantSdkApi.onResume();
        // A login or switch whose callback never arrived is unblocked once the activity resumes.
        isLoging = false;
    }

    @Override
    public void onPauseQuadaNia() {
        super.onPauseQuadaNia();
        GiantSdkApi.onPause();
    }

    /**
     * 销毁
     */
    @Override
    public void destroyQuadaNia() {
        super.destroyQuadaNia();
        GiantSdkApi.onDestroy();
    }

    /**
     * 退出游戏
     */
    @Override
    public void quitQuadaNia() {
        super.quitQuadaNia();
        GiantSdkApi.doQuit();
    }

    @Override
    public void logoutQuadania() {
        super.logoutQuadania();
        GiantSdkApi.doLogout();
    }

    /**
     * 是否有渠道中心
     */
    @Override
    public boolean isHasCenterQuadaNia() {
        // Both capability queries always return true, so callers see a user center and a
        // switch-account option.
        return true;
    }

    /**
     * 是否有切换账号按钮
     */
    @Override
    public boolean isHasSwitchAccountQuadaNia() {
        return true;
    }

    /**
     * 进入渠道中心
     */
    @Override
    public void enterCenterQuadaNia() {
        super.enterCenterQuadaNia();
        GiantSdkApi.doUserCenter();
    }

    /**
     * 启动工具栏
     */
    @Override
    public void toolBarQuadaNia() {
        super.toolBarQuadaNia();
        // toolBarQuadaNia and hideToolBar share showOrHideFloating, true to show and false to
        // hide.
        GiantSdkApi.showOrHideFloating(true);
    }

    /**
     * 隐藏工具栏
     */
    @Override
    public void hideToolBar() {
        super.hideToolBar();
        GiantSdkApi.showOrHideFloating(false);
    }

    /**
     * 登陆成功信息上报
     *
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param zoneId
     * @param zoneName
     * @param map
     */
    @Override
    public void loginOkQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        super.loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, map);
        // The three role overrides only add a debug log of the extra map, skipped when map is
        // null.
        if (map != null) {
            ZTGiantCommonUtils.ZTLog.d("loginOkQuadaNia  map = " + map.toString());
        }
    }

    /**
     * 游戏内创建角色
     *
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param zoneId
     * @param zoneName
     * @param map
     */
    @Override
    public void createRoleQuadaNia(String roleId, String roleName, String roleLevel, String zoneId, String zoneName, Map<String, Object> map) {
        super.createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, map);
        if (map != null) {
            ZTGiantCommonUtils.ZTLog.d("createRoleQuadaNia  map = " + map.toString());
        }
    }

    /**
     * 角色升级
     *
     * @param roleId
     * @param roleName
     * @param zoneId
     * @param zoneName
     * @param level
     * @param map
     */
    @Override
    public void roleLevelUpQuadaNia(String roleId, String roleName, String zoneId, String zoneName, String level, Map<String, Object> map) {
        super.roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName, level, map);
        if (map != null) {
            ZTGiantCommonUtils.ZTLog.d("roleLevelUpQuadaNia  map = " + map.toString());
        }
    }


    /**
     * 检查登录或切换账号前置条件
     */
    private boolean checkLoginSwitch() {
        // Both checks always run: no network shows a toast, an exception from the network check is
        // printed and ignored, and a set isLoging flag only logs; either failing check makes the
        // result false.
        boolean ok = true;
        try {
            if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
                ZTGiantCommonUtils.ZTToast.showShort(mActivity, "网络未连接，请检查网络");
                ok = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isLoging) {
            ZTGiantCommonUtils.ZTLog.d("checkLoginSwitch", "正在登录中...");
            ok = false;
        }

        return ok;
    }

    /**
     * 登录
     */
    private void login(boolean isAutoLogin) {
        if (checkLoginSwitch()) {
            // Set after the gate passes and before doLogin, so a request arriving before any
            // callback is dropped.
            isLoging = true;
            GiantSdkApi.doLogin(isAutoLogin);//isAutoLogin 标识登录时是否自动登录
        }
    }

    /**
     * 切换账号
     */
    private void switchAccount() {
        if (checkLoginSwitch()) {
            isLoging = true;
            GiantSdkApi.doSwitch();
        }
    }

    /**
     * 登录或切换账号失败结果
     */
    private void sendMessage(int errcode) {
        // The int is stored as errcode and sent as message 1 through getInstance(); both callers
        // pass -1.
        ZTGiantCommonUtils.ZTLog.d("ZTLibGiant-sendMessage", "登录或切换账号失败");
        ZTMessage msgs = new ZTMessage();
        msgs.errcode = errcode;
        getInstance().sendMessage(1, msgs);
    }

}
