/*
 * Callbacks that ProgressActivity implements; it acts on onAutoLoginSuccess and onFailure and
 * leaves onSuccess empty.
 */
package com.galbevel.gamesdk.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONObject;

/**
 * Auto login with a saved Authentication code.
 */
public interface AccountSwitchView extends MvpView {
    void onSuccess(JSONObject jsonObject, String auth);

    void onAutoLoginSuccess(JSONObject jsonObject, String auth);

    void onFailure(int statusCode, String content);
}
