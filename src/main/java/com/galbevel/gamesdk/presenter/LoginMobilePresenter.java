/*
 * Looks up the login accounts for a given account value, for LoginMobileView, using a GET request
 * that can carry an image captcha pair. The reply may come as a JSON object or as a JSON array.
 * Both shapes go to the same view method, with the other argument null. Failures and verification
 * requests are forwarded as well.
 */
package com.galbevel.gamesdk.presenter;

import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpView.LoginMobileView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginMobilePresenter extends MvpBasePresenter<LoginMobileView> {

    /**
     * If no view is attached, nothing is sent.
     */
    public void queryLoginAccount(String account, String imageid, String captchaInput) {
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            paramModel.put("account", account);
            // The captcha id and input are added only when both are non-empty.
            if (!TextUtils.isEmpty(imageid) && !TextUtils.isEmpty(captchaInput)) {
                paramModel.put("captcha[id]", imageid);
                paramModel.put("captcha[input]", captchaInput);
            }
            // This lookup uses RetrofitManager.get, not post, and passes the parameter map to it.
            // How the map is encoded in the request is up to that method.
            RetrofitManager.get(GiantConsts.Url.REQ_URL_POST_QUERY_ACCOUNT, paramModel, GiantRequest.requestHeader(null), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    if (getView() != null) {
                        // An object reply arrives as LoginQuerySuccess(object, null), so the view
                        // has to check which argument is set.
                        getView().LoginQuerySuccess(message, null);
                    }
                }

                @Override
                public void onSuccessJsonArray(int code, JSONArray message, String status) {
                    if (getView() != null) {
                        // An array reply arrives as LoginQuerySuccess(null, array).
                        getView().LoginQuerySuccess(null, message);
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
                        // A verification reply is sent to onVerificationImage so the query can be
                        // repeated with imageid and captchaInput.
                        getView().onVerificationImage(code, message);
                    }
                }
            });
        }
    }
}
