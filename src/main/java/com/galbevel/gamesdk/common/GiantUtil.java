/*
 * Static helpers used by the SDK's login and UI code: device identifiers built from telephony,
 * Wi-Fi and a persisted random UUID; toasts and alert dialogs posted to the UI thread; input
 * checks; resource-id lookups; and masking of account names. The login handlers parse the server's
 * account JSON with Gson and persist it through saveLoginAccountInfo, which writes the database,
 * then calls GiantAccountUtil.readDBDateToFile, then writes preferences. Only after that do they
 * report the result through GiantSdkApi callbacks. isFastDoubleClick keeps one static timestamp
 * shared by all callers.
 */
package com.galbevel.gamesdk.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.galbevel.gamesdk.api.GiantSdkApi;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.sqlDb.DBManager;
import com.galbevel.gamesdk.ui.GiantWebviewActivity;
import com.google.gson.Gson;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantTools;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.sdk.Md5Util;

import java.lang.reflect.Method;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GiantUtil {

    /**
     * Joined with uuidFileName in getUUID to read and write the UUID on external storage.
     */
    public final static String UUIDPATH = "/giant/uuid/";
    public final static String uuidFileName = "uuid.txt";

    public static int getDisplayMetricsWidthPixels(Context context) {
        // Read through the application context's resources, so the value does not depend on which
        // context is passed in.
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDisplayMetricsHightPixels(Context context) {
        DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getDimenById(Context context, String name) {
        // Returns 0 when no dimen resource with that name exists in the app package.
        return context.getResources().getIdentifier(
                name, "dimen", context.getPackageName());
    }


    public static String getOnlyDeviceId(Context mCtx) {
        final TelephonyManager tm = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);

        // Prefixing with an empty string turns a null result into the text "null", so every part
        // of the fingerprint is non-null.
        final String tmDeviceID = "" + tm.getDeviceId();

        final String imsistr = "" + tm.getSubscriberId();

        final String tmSerial = "" + tm.getSimSerialNumber();

        final String androidId = "" + android.provider.Settings.Secure.getString(mCtx.getContentResolver(), Settings.Secure.ANDROID_ID);

        String serialnum = null;
        try {
            // android.os.SystemProperties is reached by reflection; if any step throws, serialnum
            // stays null and appears as "null" in the joined string.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serialnum = (String) (get.invoke(c, "ro.serialno", "unknown"));
            serialnum = "" + serialnum;

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Fields are joined with "|" in a fixed order; changing the order or the separator changes
        // the hash and so the identifier each device reports.
        String deviceUuid = imsistr+"|"+tmDeviceID + "|" + tmSerial + "|" + androidId + "|" + serialnum;
        String uniqueId = null;
        try {
            // If hashing throws, uniqueId stays null and the method returns null.
            uniqueId = Md5Util.strMD5(deviceUuid);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uniqueId;
    }

    /**
     * 设备号（不唯一）
     */
    public static String getDeviceId(Context context) {
        // Sources are tried in turn and the first non-empty one is returned on its own: IMEI, then
        // Wi-Fi MAC, then SIM serial, then the persisted UUID.
        StringBuilder deviceId = new StringBuilder();
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);

            //IMEI（imei）
            String imei = tm.getDeviceId();
            if (!TextUtils.isEmpty(imei)) {
                deviceId.append(imei);
                return deviceId.toString();
            }
            //wifi mac地址
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            String wifiMac = info.getMacAddress();
            if (!TextUtils.isEmpty(wifiMac)) {
                deviceId.append(wifiMac);
                return deviceId.toString();
            }
            //序列号（sn）
            String sn = tm.getSimSerialNumber();
            if (!TextUtils.isEmpty(sn)) {
                deviceId.append(sn);
                return deviceId.toString();
            }
            //如果上面都没有， 则生成一个id：随机码
            String uuid = getUUID(context);
            if (!TextUtils.isEmpty(uuid)) {
                deviceId.append(uuid);
                return deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // The builder is still empty here, because every append is followed at once by a
            // return, so the result is exactly the zero fallback.
            deviceId.append("000000000000000");
        }

        // Reached without an exception only when every source, the UUID included, was empty; the
        // result is then an empty string.
        return deviceId.toString();
    }

    /**
     * 得到全局唯一UUID
     */
    public static String getUUID(Context context) {
        // Looked up in order: preferences, then the file on external storage, then a new random
        // UUID.
        String uuid = ZTSharedPrefs.getString(context, "UUID");
        try {
            if (TextUtils.isEmpty(uuid)) {
                // A value found in the file is returned without being copied into preferences, so
                // the file is read again on the next call.
                uuid = ZTGiantTools.readFromSDCard(UUIDPATH + uuidFileName);
                if (TextUtils.isEmpty(uuid)) {
                    uuid = UUID.randomUUID().toString();
                    // The new UUID goes to the file before preferences, so a later call that finds
                    // preferences empty still gets it from the file.
                    ZTGiantTools.writeTOSDCard(UUIDPATH, uuidFileName, uuid);
                    ZTSharedPrefs.putPair(context, "UUID", uuid);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or writing storage yields the fixed zero string instead of
            // a UUID.
            uuid = "000000000000000";
        }
        return uuid;
    }


    /**
     * 判断输入的信息是否为空，是否由效  Toast
     */
    public static Boolean validateToast(Activity mActivity, String text, String erroTip) {
        boolean valid = true;
        // An empty or null text fails and shows the error tip as a short toast; the boxed Boolean
        // returned is never null.
        if (TextUtils.isEmpty(text)) {
            valid = false;
            GiantUtil.showShort(mActivity, erroTip);
        }
        return valid;
    }

    /**
     * 判断输入的信息是否为空，是否由效  AlertDialog
     */
    public static Boolean validateAlert(Activity mActivity, String text, String erroTip) {
        boolean valid = true;
        if (TextUtils.isEmpty(text)) {
            valid = false;
            // Same check as validateToast, but the tip is shown in a modal dialog titled 提示.
            GiantUtil.showDialogAlert(mActivity, "提示", erroTip);
        }
        return valid;
    }


    public static void showShort(final Activity activity, final String message) {
        if (activity == null) {
            Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
        } else {
            // Posting through runOnUiThread lets callers show the toast from any thread; a null
            // activity is only logged with the current thread id.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    public static void showDialogAlert(final Activity activity, final String title, final String content) {
        if (activity == null) {
            Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(title);
                    builder.setMessage(content);
                    // The listener does nothing, so the button just dismisses the dialog; since
                    // the dialog is not cancelable, this button is how the user closes it.
                    builder.setPositiveButton("确定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    builder.setCancelable(false);
                    builder.create();
                    builder.show();
                }
            });
        }
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // The tint is set on the wrapper, so callers should use the returned drawable.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }


    public static boolean checkPhoneNum(String mobile) {
        boolean b = true;
        String telRegex = "[1][34578]\\d{9}";// "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
        if (TextUtils.isEmpty(mobile)) {
            b = false;
        } else if (!mobile.matches(telRegex)) {
            b = false;
        }
        return b;
    }


    /**
     * 将链接中的 {:uid} 替换为用户 uid
     */
    public static String replaceUrlUID(String oldUrl, String uid) {
        String url;
        // Every occurrence is replaced; if the url is empty, lacks the placeholder, or uid is
        // empty, the original url, possibly null, is returned unchanged.
        if (!TextUtils.isEmpty(oldUrl) && oldUrl.contains("{:uid}") && !TextUtils.isEmpty(uid)) {
            url = oldUrl.replace("{:uid}", "" + uid);
            ZTGiantCommonUtils.ZTLog.d("replaceURLStr", "url =  " + url);
        } else {
            url = oldUrl;
        }
        return url;
    }


    public static void loginSuccessData(Activity context, JSONObject jsonObject, String auth, DBManager db){
        try {
            Gson gson = new Gson();
            // A missing "account" key throws JSONException, which is caught and reported as a
            // failed login.
            AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            // optString gives an empty string when the response has no token.
            accountBean.setToken(jsonObject.optString("token"));
            accountBean.setAuthCode(auth);
            // 保存账户信息操作
            saveLoginAccountInfo(context, accountBean, db);

            // A channel_info object in the response switches the status to
            // LOGIN_SWITCH_CHANNEL_INFO and is attached to the account.
            if (jsonObject.has("channel_info")){
                ZTGiantCommonUtils.ZTLog.d("loginSuccessData channel_info = "+jsonObject.getJSONObject("channel_info"));
                accountBean.setChannel_info(jsonObject.getJSONObject("channel_info"));
                GiantSdkApi.onLoginComplete(context, GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO, accountBean);
            }else {
                GiantSdkApi.onLoginComplete(context, GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS, accountBean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // On a parse failure listeners get LOGIN_FAILE with an empty AccountBean rather than
            // null.
            GiantSdkApi.onLoginComplete(context, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
        }
    }

    /**
     * Parses and saves like loginSuccessData, but the callback chosen depends on the current
     * session state.
     */
    public static void loginAutoOrSwitchData(Activity context, JSONObject jsonObject, String auth, DBManager db){
        try {
            Gson gson = new Gson();
            AccountBean accountBean = gson.fromJson(jsonObject.get("account").toString(), AccountBean.class);
            accountBean.setToken(jsonObject.optString("token"));
            accountBean.setAuthCode(auth);
            // 保存账户信息操作
            saveLoginAccountInfo(context, accountBean,db);
            // 已登录且未登出时回调登录完成，否则回调切换完成
            if (IZTLibBase.getInstance().isLogined() && !ZTSharedPrefs.getBoolean(context, GiantConsts.GIANT_USER_IS_LOGOUT)){
                if (jsonObject.has("channel_info")){
                    ZTGiantCommonUtils.ZTLog.d("loginAutoOrSwitchData channel_info = "+jsonObject.getJSONObject("channel_info"));
                    accountBean.setChannel_info(jsonObject.getJSONObject("channel_info"));
                    GiantSdkApi.onLoginComplete(context, GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO, accountBean);
                }else {
                    GiantSdkApi.onLoginComplete(context, GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS, accountBean);
                }
            } else {
                if (jsonObject.has("channel_info")){
                    ZTGiantCommonUtils.ZTLog.d("loginAutoOrSwitchData channel_info = "+jsonObject.getJSONObject("channel_info"));
                    accountBean.setChannel_info(jsonObject.getJSONObject("channel_info"));
                    // Switch callbacks reuse LOGIN_SWITCH_CHANNEL_INFO when channel_info is
                    // present and use SWITCH_LOGIN_SUCCESS otherwise.
                    GiantSdkApi.onSwitchComplete(context, GiantSdkApi.GiantApiStatus.LOGIN_SWITCH_CHANNEL_INFO, accountBean);
                }else {
                    GiantSdkApi.onSwitchComplete(context, GiantSdkApi.GiantApiStatus.SWITCH_LOGIN_SUCCESS, accountBean);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure is reported through onLoginComplete in both branches, never through
            // onSwitchComplete.
            GiantSdkApi.onLoginComplete(context, GiantSdkApi.GiantApiStatus.LOGIN_FAILE, new AccountBean());
        }
    }

    /**
     * 保存账户信息操作
     */
    public static void saveLoginAccountInfo(Context context, AccountBean accountBean, DBManager db) {
        // 保存账号信息
        ZTGiantCommonUtils.ZTLog.d("saveLoginAccountInfo", "bean : " + accountBean.toString());
        ContentValues cv = new ContentValues();
        cv.put("uid", accountBean.getUid());
        cv.put("viewName", accountBean.getView_name());
        cv.put("mobile", accountBean.getMobile());
        cv.put("account", accountBean.getAccount());
        // authCode is added only when non-empty, so an empty code is left out of the values passed
        // to the database.
        if (!TextUtils.isEmpty(accountBean.getAuthCode())) {
            cv.put("authCode", accountBean.getAuthCode());
        }
        cv.put("loginType", accountBean.getType());

        // 使用局部的数据库实现写入数据的操作。
        if (db == null) {
            ZTGiantCommonUtils.ZTLog.d("saveLoginAccountInfo", "db is null , create a new db ...");
            // A DBManager is created when the caller passes none, so callers without an open
            // database can still save.
            db = new DBManager(context);
        }
        // The database row is written first; readDBDateToFile then gets the same db, and
        // preferences are updated last.
        db.insterOrUpdate(cv, accountBean);

        // 账号信息写入磁盘中
        GiantAccountUtil.readDBDateToFile(context, db);

        // 数据保存到SP中
        saveAccountIntoSP(context, accountBean);
        // Saving a login also sets the logout flag to false; loginAutoOrSwitchData reads this
        // flag.
        ZTSharedPrefs.putPair(context, GiantConsts.GIANT_USER_IS_LOGOUT, false);

    }

    /**
     * 关闭 Activity， 带 result 给父 Activity
     */
    public static void closeAcPageForResult(Activity activity, int resultCode) {
        // The result is set before finish so it reaches the calling activity.
        activity.setResult(resultCode);
        activity.finish();
    }

    // 防止用户操作过于频繁，造成快速点击重复事件
    private static long lastClickTime;
    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        // Example: last accepted click at 10000 ms and now 10600 ms gives 600, a fast click;
        // lastClickTime is not updated then, so the 1000 ms window runs from the last accepted
        // click. A zero or negative difference, as after a clock moved back, counts as a normal
        // click.
        if ( 0 < timeD && timeD < 1000) {
            ZTGiantCommonUtils.ZTLog.d("主人，慢点儿敲......");
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static int getAccountCount(Activity mActivity) {
        int size = 0;
        if (mActivity != null) {
            DBManager dbManager = new DBManager(mActivity);
            // Opens a new DBManager on each call and counts all stored accounts; a null activity
            // yields 0.
            size = dbManager.queryAll().size();
        }
        return size;
    }

    public static void gotoWebviewAc(Activity activity, String account, int type){
        Intent mIntent = new Intent(activity, GiantWebviewActivity.class);
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_ACCOUNT, account);
        mIntent.putExtra(GiantConsts.WebViewUrl.WEB_TYPE, type);
        // Request code 1 is the code this page's result comes back with in the calling activity's
        // onActivityResult.
        activity.startActivityForResult(mIntent, 1);
    }

    /**
     * 登录相关数据存入SP中
     */
    public static void saveAccountIntoSP(Context context, AccountBean accountBean) {
        // Mirrors the account fields into preferences under the UserInfo keys that
        // saveAccountIntoSPNull resets.
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, accountBean.getUid());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, accountBean.getType());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, accountBean.getView_name());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, accountBean.getMobile());
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_ACCOUNT, accountBean.getAccount());
    }

    /**
     * 账户信息存入SP中为空
     */
    public static void saveAccountIntoSPNull(Context context) {
        // Resets uid, view name and mobile to empty strings and level to -1; the
        // GIANT_USER_ACCOUNT key is not touched.
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_UID, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_LEVEL, -1);
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME, "");
        ZTSharedPrefs.putPair(context, GiantConsts.UserInfo.GIANT_USER_MOBILE, "");
    }

    public static void showToast(Context context, String msg){
        // Unlike showShort this does not switch threads, so it must be called on a thread that can
        // show a toast, normally the UI thread.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取状态属性数组的id
     */
    public static int getStyleableId(Context context, String name) {
        // Returns 0 when no styleable with that name exists in the app package.
        return context.getResources().getIdentifier(
                name, "styleable", context.getPackageName());
    }

    /**
     * 获取自定义属性的id
     */
    public static int getAttrId(Context context, String name) {
        // Returns 0 when no attr with that name exists in the app package.
        return context.getResources().getIdentifier(
                name, "attr", context.getPackageName());
    }


    /**
     * 生成登录超时提示，账号中间部分以 **** 隐藏
     */
    public static String getVerificationInfo(String viewName){
        StringBuilder sb = new StringBuilder();
        String keyWord = "登录已超时，请重新验证";
        if (!TextUtils.isEmpty(viewName)){
            sb.append("账号 : ");
            // Names of five or more characters keep the first three and last two around ****:
            // "abcdefg" becomes "abc****fg", and a five-character "abcde" becomes "abc****de",
            // hiding nothing.
            if (viewName.length()>=5) {
                sb.append(viewName.substring(0, 3))
                        .append("****")
                        .append(viewName.substring(viewName.length() - 2))
                        .append(keyWord);
            } else {
                sb.append(viewName)
                        .append(keyWord);
            }
        } else {
            // An empty or null name yields only the timeout text, without the 账号 prefix.
            sb.append(keyWord);
        }

        return sb.toString();
    }

    public static String getFormatString(String name) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(name)) {
            // Same masking as getVerificationInfo, except that an empty name is shown as 默认账号.
            if (name.length() >= 5) {
                sb.append(name.substring(0, 3))
                        .append("****")
                        .append(name.substring(name.length() - 2));
            } else {
                sb.append(name);
            }
        } else {
            sb.append("默认账号");
        }

        return sb.toString();
    }

}
