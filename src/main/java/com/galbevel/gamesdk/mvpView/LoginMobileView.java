package com.galbevel.gamesdk.mvpView;

import com.hannesdorfmann.mosby.mvp.MvpView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks up the accounts of a phone number; exactly one of the two answers is non-null.
 */
public interface LoginMobileView extends MvpView {
    /**
     * The array is filled when the server answers a JSON list, the object otherwise.
     */
    void LoginQuerySuccess(JSONObject jsonObject, JSONArray jsonArray);

    void onFailure(int statusCode, String content);

    void onVerificationImage(int code, JSONObject jsonObject);
}
