/*
 * Handles three requests for LoginPhoneView: asking for an SMS code, registering with a phone
 * number, and logging in with a password. Each method builds a form map, posts it with a header
 * that carries no token, and forwards the reply to the view if it is still attached.
 * mobileRegister and passportLogin add the same platform, ad id and channel-login fields. Success
 * from either of those two goes to onRegisterSuccess, so the view handles both through one
 * callback.
 */
package com.galbevel.gamesdk.presenter;

import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpView.LoginPhoneView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPhonePresenter extends MvpBasePresenter<LoginPhoneView> {

    /**
     * Posts mobile and type to the SMS captcha endpoint, the same request as
     * BindPhonePresenter.getVerifierCode, but success is reported through onSuccess.
     */
    public void getVerifierCode(String phonenum, String type) {
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            paramModel.put("mobile", phonenum);
            paramModel.put("type", type);
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_SMS_CAPTCHA, paramModel, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        getView().onSuccess(message, status);
                    }
                }

                @Override
                public void onFailure(int code, String status) {
                    if (getView() != null) {
                        getView().onFailure(code, status);
                    }
                }
            });
        }
    }

    /**
     * The channel_id and ad_id arguments are unused.
     */
    public void mobileRegister(String phonenum, String captcha, String channel_id, String ad_id) {
        // If no view is attached, nothing is sent.
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            paramModel.put("mobile", phonenum);
            // The SMS captcha is sent as given, with no local check.
            paramModel.put("captcha", captcha);

            // channel_id is added only when the text form of the platform is non-empty, and ad_id
            // only when the stored "config.ad_id" is non-empty.
            String platform = String.valueOf(IZTLibBase.getInstance().getPlatform());
            if (!TextUtils.isEmpty(platform)) {
                paramModel.put("channel_id", platform);
            }
            String adId = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(adId)) {
                paramModel.put("ad_id", adId);
            }
            paramModel.put("channel_login", GiantRequest.CHANNEL_LOGIN);
            // There is no onVerification override here, so any verification reply only gets
            // MyCallback's default handling.
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_MOBILEREGISTER, paramModel, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        getView().onRegisterSuccess(message, status);
                    }
                }

                @Override
                public void onFailure(int code, String status) {
                    if (getView() != null) {
                        getView().onFailure(code, status);
                    }
                }
            });
        }
    }


    /**
     * Builds the same request as LoginPassportPresenter.passportLogin and sends it to the same
     * login endpoint.
     */
    public void passportLogin(String account, String password, String imageid, String captchaInput, String channel_id, String ad_id) {
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            paramModel.put("account", account);
            paramModel.put("password", password);
            // The captcha fields are added only when both imageid and captchaInput are non-empty.
            if (!TextUtils.isEmpty(imageid) && !TextUtils.isEmpty(captchaInput)) {
                paramModel.put("captcha[id]", imageid);
                paramModel.put("captcha[input]", captchaInput);
            }
            // These platform and ad fields are read the same way as in mobileRegister.
            String platform = String.valueOf(IZTLibBase.getInstance().getPlatform());
            if (!TextUtils.isEmpty(platform)) {
                paramModel.put("channel_id", platform);
            }
            String adId = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(adId)) {
                paramModel.put("ad_id", adId);
            }
            paramModel.put("channel_login", GiantRequest.CHANNEL_LOGIN);
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_LOGIN, paramModel, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        // A password login succeeds through onRegisterSuccess, the same as a
                        // registration, so the view receives both through one method.
                        getView().onRegisterSuccess(message, status);
                    }
                }

                // There is no onVerification override here, so a verification reply is not passed
                // to the view.
                @Override
                public void onFailure(int code, String status) {
                    if (getView() != null) {
                        getView().onFailure(code, status);
                    }
                }
            });
        }
    }
}
