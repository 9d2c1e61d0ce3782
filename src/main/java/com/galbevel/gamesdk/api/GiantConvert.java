/*
 * Checks a stored account with the login server and spreads the result to the rest of the SDK.
 * convertAccountLogin builds the request map from platform, user info, device, promoter and caller
 * extras, logs it with the token masked, and sends it as a GET request. An HTTP success goes to
 * convertSuccess, which still needs code 0 and an entity. If they are present, sendSuccessMessage
 * parses the body into a ConvertAccountBean, stores the user fields, sends a ZTMessage and calls
 * GiantSdkApi.onLoginConvertComplete. Every failure sends a ZTMessage with errcode -1 through
 * sendFailedMessage.
 */
package com.galbevel.gamesdk.api;

import android.app.Activity;
import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpBean.AccountBean;
import com.galbevel.gamesdk.mvpView.LoginConvertView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import com.galbevel.gamesdk.widget.GiantToast;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.valrovo.plugin.ZTLibGiant;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GiantConvert {
    /**
     * activity receives the toast and the LoginConvertView callback, and accountBean supplies the
     * toast text and type. extraMap may be null or empty.
     */
    public static void convertAccountLogin(final Activity activity, final AccountBean accountBean, HashMap<String, Object> extraMap) {
        Map<String, Object> map = new HashMap();
        // The platform value is joined with "" so the map holds its text form.
        map.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
        map.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
        map.put("verify_type", "offline_sign,http_token");
        map.put("os_type", "android");
        map.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
        map.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
        // adapter and ad_id are sent only when non-empty, so the server never gets blank values
        // for them.
        if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
            map.put("adapter", IZTLibBase.getInstance().getAdapter());
        }
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if (!TextUtils.isEmpty(adId)) {
            map.put("ad_id", adId);
        }

        //convert推广相关参数

        ZTPromoterUtils.getInstance().init();
        // The promoter id is read only after init has run on the same line above.
        String promoterId = ZTPromoterUtils.getPromoterId();
        if (!TextUtils.isEmpty(promoterId)) {
            map.put("promoter_id", promoterId);
        }

        // Null values and values whose text form is empty are dropped.
        if (extraMap != null && extraMap.size() > 0) {
            for (String key : extraMap.keySet()) {
                // Extras are added after the fixed keys, so an extra with the same name replaces a
                // fixed value. Every kept value is stored as its String form, for example Integer
                // 5 becomes "5".
                if (extraMap.get(key) != null && !TextUtils.isEmpty(extraMap.get(key) + "")) {
                    map.put(key, extraMap.get(key) + "");
                }
            }
        }
        // 日志中隐藏token
        Map<String, Object> logMap = new HashMap<>(map);
        // Masking works on a copy, so the map that is sent still carries the real token.
        if (logMap.containsKey("token")) {
            logMap.put("token", "***");
        }
        ZTLog.d("convertAccountLogin", "登录参数 : " + logMap.toString());
        // The request uses the built map as its parameters and headers from
        // GiantRequest.requestHeader(null). Either result reaches the activity passed in.
        RetrofitManager.get(RetrofitManager.CONFIG_V4_LOGIN_URL, "", map, GiantRequest.requestHeader(null),
                new MyCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(int statusCode, JSONObject jsonObject, String auth) {
                        // An HTTP-level success only means a body arrived; convertSuccess decides
                        // from the JSON code.
                        convertSuccess(activity, jsonObject, accountBean);
                    }
                    @Override
                    public void onFailure(int statusCode, String content) {
                        // On failure the same errcode -1 message is sent as for a non-zero code,
                        // and the status and content are logged.
                        sendFailedMessage(activity);
                        ZTLog.d("convertAccountLogin_onFailure", "statusCode = " + statusCode + ",  content = " + content);
                    }
                });
    }

    /**
     * Only code 0 with an entity counts as success; a missing code falls back to -1 and, like a
     * missing entity, takes the failure path.
     */
    public static void convertSuccess(Activity activity, JSONObject jsonObject, AccountBean accountBean) {
        try {
            int code = -1;
            if (jsonObject.has("code")) {
                code = jsonObject.getInt("code");
            }
            // {"code":0} without an entity fails here, and so does {"code":2,"entity":{}}.
            if (0 == code && jsonObject.has("entity")) {
                sendSuccessMessage(activity, jsonObject);
                // The toast is shown only after sendSuccessMessage has stored the user data and
                // sent the message.
                GiantToast.showText(activity, accountBean.getView_name(), accountBean.getType());
                // Only activities that implement LoginConvertView get the success callback.
                if (activity instanceof LoginConvertView){
                    setLoginConvertCallback((LoginConvertView) activity);
                }
            } else {
                sendFailedMessage(activity);
                ZTLog.d("convertAccountLogin_onSuccess", "code = " + code + ",  jsonObject = " + jsonObject.toString());
            }
        }catch (JSONException e){
            // A JSONException, such as a non-numeric code, is only printed, so neither a success
            // nor a failure message goes out.
            e.printStackTrace();
        }
    }

    /**
     * User info is saved before the message and the callback are sent. Any exception thrown by a
     * step ends the method here and skips the steps after it.
     */
    private static void sendSuccessMessage(Activity activity, JSONObject jsonObject) {
        try {
            Gson gson = new Gson();
            ConvertAccountBean bean = gson.fromJson(jsonObject.toString(), ConvertAccountBean.class);
            //用户信息保存
            setUserInfo(activity,bean,jsonObject);
            //msg信息传递
            setMsgInfo(activity, bean, jsonObject);
            //giantSdk回调
            GiantSdkApi.onLoginConvertComplete(activity,GiantSdkApi.GiantApiStatus.LOGIN_SUCCESS,bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setMsgInfo(Activity activity, ConvertAccountBean bean, JSONObject jsonObject) {
        try {
            ZTMessage msg = new ZTMessage();
            // errcode 0 marks success. sendFailedMessage uses -1.
            msg.errcode = 0;
            msg.put("account", bean.entity.account);
            msg.put("token", bean.token);

            msg.put("accid", bean.entity.openid);
            msg.put("channel", IZTLibBase.getInstance().getPlatform());
            // mobile_type and device_type carry the same device model, URL-encoded as UTF-8. A
            // model like "SM G9" becomes "SM+G9".
            msg.put("mobile_type", URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
            msg.put("device_type", URLEncoder.encode(ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
            msg.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
            msg.put("ip", ZTDeviceInfo.getInstance().getAppIp());
            msg.put("mac", ZTDeviceInfo.getInstance().getAppMac());
            // type is the user level stored as an int in shared preferences.
            msg.put("type", ZTSharedPrefs.getInt(activity, GiantConsts.UserInfo.GIANT_USER_LEVEL));
            if (jsonObject.has("entity")) {
                // The raw entity JSONObject goes into the message, not the parsed ZTEntity.
                JSONObject entity = jsonObject.getJSONObject("entity");
                msg.put("entity", entity);
            }

            if (!TextUtils.isEmpty(bean.sign)) {
                msg.put("sign", bean.sign);
            }

            String gaplay = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
            // gaplaySign and viewName are added only when the switch is exactly "1" and the
            // response contains gaplaySign.
            if (!TextUtils.isEmpty(gaplay) && gaplay.equals("1")) {
                if (jsonObject.has("gaplaySign")) {
                    String gaplaySign = jsonObject.optString("gaplaySign");
                    msg.put("gaplaySign", gaplaySign);
                    msg.put("viewName", ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
                }
            }
            // A stored login way of 25 sends the message as 25. Any other value, including an
            // unset one, sends it as 1.
            if (ZTSharedPrefs.getInt(activity, GiantConsts.GIANT_USER_LOGIN_WAYS) == 25){
                ZTLibGiant.getInstance().sendMessage(25, msg);
            }else {
                ZTLibGiant.getInstance().sendMessage(1, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes each field twice: to the in-memory user info and to shared preferences. The openid is
     * stored as accid in memory and under "covert_accid" in preferences.
     */
    private static void setUserInfo(Activity activity, ConvertAccountBean bean, JSONObject jsonObject) {
        try {
            IZTLibBase.getUserInfo().set("accid", bean.entity.openid);
            IZTLibBase.getUserInfo().set("token", bean.token);
            IZTLibBase.getUserInfo().set("account", bean.entity.account);
            ZTSharedPrefs.putPair(activity, "covert_accid", bean.entity.openid);
            ZTSharedPrefs.putPair(activity, "token", bean.token);

            if (jsonObject.has("entity")) {
                JSONObject entity = jsonObject.getJSONObject("entity");
                // The entity is kept as its JSON text in both stores.
                IZTLibBase.getUserInfo().set("entity", entity.toString());
                ZTSharedPrefs.putPair(activity, "giant_entity", entity.toString());
            }

            // An empty sign is not written, so any sign stored earlier stays in place.
            if (!TextUtils.isEmpty(bean.sign)) {
                IZTLibBase.getUserInfo().set("sign", bean.sign);
                ZTSharedPrefs.putPair(activity, "sign", bean.sign);
            }

            // Uses the same switch and key check as setMsgInfo, so the stored gaplaySign matches
            // the one in the message.
            String gaplay = IZTLibBase.getUserInfo().get("gaplaySignSwitch");
            if (!TextUtils.isEmpty(gaplay) && gaplay.equals("1")) {
                if (jsonObject.has("gaplaySign")) {
                    String gaplaySign = jsonObject.optString("gaplaySign");
                    IZTLibBase.getUserInfo().set("gaplaySign", gaplaySign);
                    IZTLibBase.getUserInfo().set("viewName", ZTSharedPrefs.getString(activity, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME));
                }
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
    }

    /**
     * Always sends message 1 with errcode -1 and no payload, whatever login way is stored.
     */
    private static void sendFailedMessage(Activity activity) {
        ZTMessage msg = new ZTMessage();
        msg.errcode = -1;
        ZTLibGiant.getInstance().sendMessage(1, msg);
    }

    public static void setLoginConvertCallback(LoginConvertView loginConvertView){
       loginConvertView.loginConvertSuccess();
    }
}
