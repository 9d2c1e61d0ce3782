/*
 * Wraps the requests that bind a phone number or an existing account, for BindPhoneView. Each
 * public method builds a form map and posts it. Every method except getVerifierCode posts to an
 * endpoint whose uid placeholder is filled in by GiantUtil.replaceUrlUID, with a header built from
 * the access token. Each step reports success through its own view method, and all failures go
 * through onFailure. Changing a bound number takes two calls in order: getMobileKeys, then
 * changeBindPhone with the key taken from the first reply.
 */
package com.galbevel.gamesdk.presenter;

import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.common.GiantUtil;
import com.galbevel.gamesdk.mvpView.BindPhoneView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import okhttp3.ResponseBody;
import com.google.gson.Gson;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BindPhonePresenter extends MvpBasePresenter<BindPhoneView> {

    /**
     * The type argument is sent as the SMS "type", so the same endpoint serves several purposes.
     */
    public void getVerifierCode(String mobile, String type) {
        // If no view is attached, the request is skipped and no callback follows.
        if (isViewAttached()) {
            Map<String, Object> paramsModel = new HashMap<>();
            paramsModel.put("mobile", mobile);
            paramsModel.put("type", type);
            // requestHeader(null) means no user token is sent, unlike the uid-based requests
            // below, which pass access_token.
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_SMS_CAPTCHA, paramsModel, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        getView().onSendSuccess(message, status);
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
                    // Verification replies only get the base MyCallback behaviour and no view
                    // method is called; bingGiantAccount, by contrast, passes them on to
                    // onVerificationImage.
                    super.onVerification(code, message);
                }
            });
        }
    }

    /**
     * The target user comes from the uid placed into the URL.
     */
    public void getVerifierCodeByPhone(String type, String uid, String access_token) {
        // Unlike getVerifierCode, no mobile number is sent here; the body holds only the type.
        if (isViewAttached()) {
            Map<String, Object> parameModel = new HashMap<>();
            parameModel.put("type", type);
            // replaceUrlUID fills the uid into the endpoint template, and the header built from
            // access_token goes with the request.
            RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MOBILE_SMS_CAPTCHA, uid), parameModel, GiantRequest.requestHeader(access_token), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        // The reply goes to onBindCodeSuccess rather than onSendSuccess, so the
                        // view can tell it apart from getVerifierCode's reply.
                        getView().onBindCodeSuccess(message, status);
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
     * The captcha argument is the SMS captcha sent with the number.
     */
    public void bingPhone(String phonenum, String captcha, String uid, String access_token) {
        // The number and the captcha are put in as given, with no local check, so empty strings
        // are sent unchanged.
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            paramModel.put("mobile", phonenum);
            paramModel.put("captcha", captcha);
            RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_BINDMOBILE, uid), paramModel, GiantRequest.requestHeader(access_token), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        // Success shares onBindSuccess with bingGiantAccount, so both kinds of
                        // binding reach the view through one callback.
                        getView().onBindSuccess(message, status);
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
     * A successful result supplies the key that changeBindPhone expects.
     */
    public void getMobileKeys(String captcha, String uid, String access_token) {
        if (isViewAttached()) {
            Map<String, Object> parameModel = new HashMap<>();
            parameModel.put("captcha", captcha);
            // The body carries only the captcha; the uid in the URL selects the account.
            RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MOBILE_KEYS, uid), parameModel, GiantRequest.requestHeader(access_token), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        // The key is not stored here. The view has to read it from this message
                        // and keep it until it calls changeBindPhone.
                        getView().onMobileKeysSuccess(message, status);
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
     * change_mobile_key should come from getMobileKeys, and captcha is the SMS code for the new
     * number.
     */
    public void changeBindPhone(String change_mobile_key, String newphonenum, String captcha, String uid, String access_token) {
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            // All three values are sent even when empty. Nothing here links the key to an earlier
            // getMobileKeys call.
            paramModel.put("change_mobile_key", change_mobile_key);
            paramModel.put("mobile", newphonenum);
            paramModel.put("captcha", captcha);
            RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_MOBILE_CHANGES, uid), paramModel, GiantRequest.requestHeader(access_token), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        // This step has its own success callback, separate from onBindSuccess, so
                        // a number change and a first binding can be handled differently.
                        getView().onChangesBindSuccess(message, status);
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
     * 已有巨人账号，进行绑定
     */
    public void bingGiantAccount(String account, String password, String code_id, String captchaInput, String uid, String access_token) {
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            paramModel.put("account", account);
            paramModel.put("password", password);
            // The image captcha fields are added only as a pair. If only one of code_id and
            // captchaInput is set, neither is sent.
            if (!TextUtils.isEmpty(code_id) && !TextUtils.isEmpty(captchaInput)) {
                paramModel.put("captcha[id]", code_id);
                paramModel.put("captcha[input]", captchaInput);
            }
            Gson gson = new Gson();
            // The log uses a copy with the password removed. The map that is sent still has the
            // password, while the log line shows only account and any captcha fields.
            Map<String, Object> logModel = new HashMap<>(paramModel);
            logModel.remove("password");
            ZTGiantCommonUtils.ZTLog.d("绑定参数 : " + gson.toJson(logModel));
            // The reply is routed through the same callbacks as the other binding steps, plus a
            // verification callback for the image captcha.
            RetrofitManager.post(GiantUtil.replaceUrlUID(GiantConsts.Url.REQ_URL_POST_BIND_GINAT_ACCOUNT, uid), paramModel, GiantRequest.requestHeader(access_token), new MyCallback<ResponseBody>() {
                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        getView().onBindSuccess(message, status);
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
                    // A verification reply goes to onVerificationImage. The caller can then repeat
                    // this call with code_id and captchaInput filled in, which adds the captcha
                    // fields.
                    if (getView() != null) {
                        getView().onVerificationImage(code, message);
                    }
                }
            });
        }
    }
}
