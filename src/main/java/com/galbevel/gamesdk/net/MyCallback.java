/*
 * Turns each Retrofit answer into one passport callback. A 2xx body goes to onSuccess or
 * onSuccessJsonArray with the Authentication header, status 428 goes to onVerification, and other
 * statuses go to onFailure with a message. A transport error becomes onFailure with status 600.
 * Subclasses implement onSuccess and onFailure, and override the other hooks only when they need
 * them.
 */
package com.galbevel.gamesdk.net;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

import java.io.IOException;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sorts a passport-server answer: 2xx with an object or an array body, 428 (an image captcha is
 * needed), any other status with the body's "detail", or no answer at all.
 */
public abstract class MyCallback<T> implements Callback<T> {

    /**
     * @param auth the answer's Authentication header, the code that logs this account in again
     */
    public abstract void onSuccess(int statusCode, JSONObject jsonObject, String auth);

    /**
     * Does nothing unless overridden, so an array answer is silently dropped by a subclass that
     * implements only onSuccess.
     */
    public void onSuccessJsonArray(int statusCode, JSONArray jsonArray, String auth) {
    }

    public void onVerification(int statusCode, JSONObject jsonObject) {
        ZTLog.d("MyCallback", "需要图形验证码 : " + statusCode + " " + jsonObject);
    }

    public abstract void onFailure(int statusCode, String content);

    public void onNetErrorResponse(Call<T> call, Throwable throwable) {
        onFailure(600, throwable.getMessage());
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        int status = response.code();
        try {
            if (response.isSuccessful()) {
                // Casts the body to ResponseBody, so T must be ResponseBody, as in
                // RetrofitManager's calls; string() reads and closes the body, so it can be read
                // only once.
                String body = ((ResponseBody) response.body()).string().trim();
                String auth = response.headers().get("Authentication");
                if (body.startsWith("[")) {
                    onSuccessJsonArray(status, new JSONArray(body), auth);
                } else {
                    // An empty 2xx body becomes an empty object, so onSuccess never receives null
                    // for a bodiless answer.
                    onSuccess(status, new JSONObject(body.isEmpty() ? "{}" : body), auth);
                }
            } else {
                String body = response.errorBody() == null ? "" : response.errorBody().string().trim();
                JSONObject json = new JSONObject(body.isEmpty() ? "{}" : body);
                if (status == 428) {
                    onVerification(status, json);
                } else {
                    // The message is the body's "detail" if present, else the HTTP reason phrase;
                    // a missing or empty error body parses as {} and so yields the reason phrase.
                    onFailure(status, json.optString("detail", response.message()));
                }
            }
        } catch (IOException | JSONException e) {
            onFailure(status, e.getMessage());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        onNetErrorResponse(call, throwable);
    }
}
