package com.galbevel.gamesdk.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * Bind or change the phone of an account, or bind a guest to a passport account.
 */
public interface BindPhoneView extends MvpView {
    /**
     * Each success gets the answer's Authentication header to save for auto login.
     */
    void onSuccess(JSONObject jsonObject, String auth);

    void onSendSuccess(JSONObject jsonObject, String auth);

    void onBindCodeSuccess(JSONObject jsonObject, String auth);

    void onBindSuccess(JSONObject jsonObject, String auth);

    void onMobileKeysSuccess(JSONObject jsonObject, String auth);

    void onChangesBindSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    /**
     * Called on status 428, where the flow must resend with an image captcha answer.
     */
    void onVerificationImage(int code, JSONObject jsonObject);
}
