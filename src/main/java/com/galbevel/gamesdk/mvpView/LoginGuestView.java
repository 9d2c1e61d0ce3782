/*
 * Callbacks that MainGiantActivity implements: a guest success with the answer and Authentication
 * code, a failure, or a captcha request.
 */
package com.galbevel.gamesdk.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * Guest login.
 */
public interface LoginGuestView extends MvpView {
    void onGuestSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);

    void onVerificationImage(int code, JSONObject jsonObject);
}
