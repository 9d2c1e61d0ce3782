/*
 * Declares the two outcomes of an asynchronous HTTP call: a failure carrying an IOException, or a
 * response whose handling may itself throw.
 */
package com.galbevel.sdk.okhttp3;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

public interface Callback {
    void onFailure(Call call, IOException e);

    void onResponse(Call call, Response response) throws IOException;
}
