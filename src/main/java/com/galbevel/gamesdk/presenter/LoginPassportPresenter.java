/*
 * Logs in with an account and password for LoginPassportView. passportLogin builds the form from
 * the credentials, an optional image captcha pair, and the platform, ad id and channel-login
 * values read from IZTLibBase. It posts the form without a user token. A success, a failure or a
 * verification request is then forwarded to the view if it is still attached.
 */
package com.galbevel.gamesdk.presenter;

import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpView.LoginPassportView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginPassportPresenter extends MvpBasePresenter<LoginPassportView> {

    public void passportLogin(String account, String password, String imageid, String captchaInput, String channel_id, String ad_id) {
        // If no view is attached, no request is made.
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            paramModel.put("account", account);
            paramModel.put("password", password);
            // Both captcha values must be non-empty for either to be sent, for example on a retry
            // after onVerificationImage.
            if (!TextUtils.isEmpty(imageid) && !TextUtils.isEmpty(captchaInput)) {
                paramModel.put("captcha[id]", imageid);
                paramModel.put("captcha[input]", captchaInput);
            }

            // channel_id is taken from the text form of the platform and added only when that text
            // is non-empty.
            String platform = String.valueOf(IZTLibBase.getInstance().getPlatform());
            if (!TextUtils.isEmpty(platform)) {
                paramModel.put("channel_id", platform);
            }
            // The ad id comes from the stored user info under "config.ad_id" and is left out when
            // empty.
            String adId = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(adId)) {
                paramModel.put("ad_id", adId);
            }
            paramModel.put("channel_login", GiantRequest.CHANNEL_LOGIN);

            // requestHeader(null) sends no token, since this request is what logs the user in.
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_LOGIN, paramModel, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {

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

                @Override
                public void onVerification(int code, JSONObject message) {
                    if (getView() != null) {
                        // A verification reply is sent to onVerificationImage so the login can be
                        // repeated with imageid and captchaInput.
                        getView().onVerificationImage(code, message);
                    }
                }
            });
        }
    }
}
