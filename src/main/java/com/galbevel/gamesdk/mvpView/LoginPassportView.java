/*
 * Callbacks that LoginPassportActivity implements: a success with the answer and Authentication
 * code, a failure message, or a captcha request.
 */
package com.galbevel.gamesdk.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * Account and password login.
 */
public interface LoginPassportView extends MvpView {
    void onSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    void onVerificationImage(int code, JSONObject jsonObject);
}
