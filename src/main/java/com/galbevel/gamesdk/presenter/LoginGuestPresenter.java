/*
 * Logs in as a guest for LoginGuestView. guestLogin identifies the guest either by a known account
 * or by the device id. It adds an optional image captcha pair and the platform, ad id and
 * channel-login values, then posts the form without a user token. Success, failure and
 * verification replies are each passed on to the view if it is still attached.
 */
package com.galbevel.gamesdk.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpView.LoginGuestView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginGuestPresenter extends MvpBasePresenter<LoginGuestView> {

    public void guestLogin(Context context, String account, String code_id, String captchaInput) {
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            // A non-empty account takes priority; the device id is read only when there is no
            // account, so the two are never sent together.
            if (!TextUtils.isEmpty(account)) {
                //具备账号的登录
                paramModel.put("account", account);
            } else {
                // 无账号时的登录
                String deviceId = GiantUtil.getDeviceId(context);
                // An empty device id or the fixed string of zeros is not sent. With no account
                // either, the request then carries no identifying field.
                if (!TextUtils.isEmpty(deviceId) && !deviceId.equals("000000000000000")) {
                    paramModel.put("device_udid", deviceId);
                }
            }
            // The captcha fields go in only when both values are non-empty, for example on a retry
            // after onVerificationImage.
            if (!TextUtils.isEmpty(code_id) && !TextUtils.isEmpty(captchaInput)) {
                paramModel.put("captcha[id]", code_id);
                paramModel.put("captcha[input]", captchaInput);
            }

            String platform = String.valueOf(IZTLibBase.getInstance().getPlatform());
            if (!TextUtils.isEmpty(platform)) {
                paramModel.put("channel_id", platform);
            }
            String adId = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(adId)) {
                paramModel.put("ad_id", adId);
            }
            paramModel.put("channel_login", GiantRequest.CHANNEL_LOGIN);
            // No token is passed, the same as in the other login requests.
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_GUEST_LOGIN, paramModel, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {
                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        getView().onGuestSuccess(message, status);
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
                    // A verification reply is sent to onVerificationImage so the caller can retry
                    // with code_id and captchaInput filled in.
                    if (getView() != null) {
                        getView().onVerificationImage(code, message);
                    }
                }
            });
        }
    }
}
