package com.galbevel.gamesdk.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * SMS code (onSuccess), then login by phone code or password (onRegisterSuccess).
 */
public interface LoginPhoneView extends MvpView {
    /**
     * auth is the answer's Authentication header; it can be null.
     */
    void onSuccess(JSONObject jsonObject, String auth);

    void onRegisterSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);
}
