/*
 * Sends the SDK's phone and account requests and hands each server reply to the attached
 * LoginRegisterView. Each public method returns at once when no view is attached, otherwise builds
 * a parameter map and posts it through RetrofitManager with the header from
 * GiantRequest.requestHeader(null). Channel and ad id values are read from IZTLibBase rather than
 * from the method arguments. Success goes to onSuccess for the code request and to
 * onRegisterSuccess for both registration and login, and every failure goes to onFailure.
 */
package com.galbevel.gamesdk.presenter;

import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpView.LoginRegisterView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginRegisterPresenter extends MvpBasePresenter<LoginRegisterView> {

    /**
     * 获取验证码
     * @param mobile 手机号
     * @param type 类型
     */
    public void getVerifierCode(String mobile, String type){
        // No request is sent when no view is attached, so a detached screen triggers no network
        // call.
        if (!isViewAttached()) {
            return;
        }

        Map<String, Object> maps = new HashMap<>();
        maps.put("mobile", mobile);
        maps.put("type", type);
        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_SMS_CAPTCHA, maps, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {
            @Override
            public void onSuccess(int statusCode, JSONObject json, String result) {
                // The view can detach while the request is in flight, so the callback checks
                // getView() again and drops the reply when it is gone.
                if(getView() != null)
                    getView().onSuccess(json, result);
            }

            @Override
            public void onFailure(int statusCode, String exception) {
                if(getView() != null)
                    getView().onFailure(statusCode, exception);
            }
        });
    }

    /**
     * 手机注册
     * @param mobile 手机号
     * @param captcha 验证码
     * @param channel_id 渠道id
     * @param ad_id 广告id
     */
    public void mobileRegister(String mobile, String captcha, String channel_id, String ad_id){
        if (!isViewAttached()) {
            return;
        }

        Map<String, Object> maps = new HashMap<>();
        maps.put("mobile", mobile);
        maps.put("captcha", captcha);
        // Joining with an empty string turns whatever getPlatform() returns into text, and
        // channel_id is left out only when that text is empty.
        String channel = "" + IZTLibBase.getInstance().getPlatform();
        if(!TextUtils.isEmpty(channel))
            maps.put("channel_id", channel);
        // A missing or empty config.ad_id value leaves ad_id out of the request instead of sending
        // a blank field.
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if(!TextUtils.isEmpty(adId))
            maps.put("ad_id",adId);
        // channel_login is always sent, taken from GiantRequest.CHANNEL_LOGIN.
        maps.put("channel_login", GiantRequest.CHANNEL_LOGIN);

        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_MOBILEREGISTER, maps, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {
            @Override
            public void onSuccess(int statusCode, JSONObject json, String result) {
                if(getView() != null)
                    getView().onRegisterSuccess(json, result);
            }

            @Override
            public void onFailure(int statusCode, String exception) {
                if(getView() != null)
                    getView().onFailure(statusCode, exception);
            }
        });
    }

    /**
     * 登录
     * @param account 账号
     * @param password 密码
     * @param captcha_id 验证码id
     * @param captcha_input 验证码
     * @param channel_id 渠道id
     * @param ad_id 广告id
     */
    public void passportLogin(String account, String password, String captcha_id, String captcha_input, String channel_id, String ad_id){
        if (!isViewAttached()) {
            return;
        }

        Map<String, Object> maps = new HashMap<>();
        maps.put("account", account);
        maps.put("password", password);
        // Both captcha fields are sent together or not at all, so a captcha id with empty input is
        // dropped entirely.
        if(!TextUtils.isEmpty(captcha_id) && !TextUtils.isEmpty(captcha_input)){
            maps.put("captcha[id]", captcha_id);
            maps.put("captcha[input]", captcha_input);
        }
        String channel = "" + IZTLibBase.getInstance().getPlatform();
        if(!TextUtils.isEmpty(channel))
            maps.put("channel_id", channel);
        String adId = IZTLibBase.getUserInfo().get("config.ad_id");
        if(!TextUtils.isEmpty(adId))
            maps.put("ad_id",adId);
        maps.put("channel_login", GiantRequest.CHANNEL_LOGIN);

        RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_LOGIN, maps, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {

            @Override
            public void onSuccess(int statusCode, JSONObject json, String result) {
                // Login success goes to the same onRegisterSuccess callback as registration, so
                // the view handles both replies in one place.
                if(getView() != null)
                    getView().onRegisterSuccess(json, result);
            }

            @Override
            public void onFailure(int statusCode, String exception) {
                if(getView() != null)
                    getView().onFailure(statusCode, exception);
            }
        });
    }
}
