/*
 * Keeps one lazily built Retrofit service with a generic form POST and GET. Each helper enqueues
 * the call with a MyCallback, so results arrive asynchronously. The service is built on first use
 * from the app context's base_url resource and then reused for the rest of the process.
 */
package com.galbevel.gamesdk.net;

import android.content.Context;

import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTConsts;

import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Requests to the passport server under the string resource base_url; paths are relative to it,
 * and a full URL overrides it. Callbacks arrive on the main thread.
 */
public class RetrofitManager {
    /**
     * Computed once when the class loads; later changes to the config value, such as DomainUtil
     * switching hosts, do not reach it.
     */
    public static String CONFIG_V4_LOGIN_URL = ZTConsts.Config.CONFIG_V4_LOGIN_URL + "/service/v2/login";

    private static ApiService apiService;

    /**
     * No converter is added, so these calls can only return raw ResponseBody; Retrofit rejects a
     * null map, or a null key or value, in the field, query and header maps.
     */
    interface ApiService {
        @FormUrlEncoded
        @POST
        Call<ResponseBody> post(@Url String url, @FieldMap Map<String, Object> fields, @HeaderMap Map<String, Object> headers);

        @GET
        Call<ResponseBody> get(@Url String url, @QueryMap Map<String, Object> query, @HeaderMap Map<String, Object> headers);
    }

    /**
     * Synchronized so that two first callers build only one service; base_url is read only on this
     * first build.
     */
    private static synchronized ApiService api() {
        if (apiService == null) {
            Context context = IZTLibBase.getInstance().getContext();
            String baseUrl = context.getString(ResourceUtil.getStringId(context, "base_url"));
            apiService = new Retrofit.Builder().baseUrl(baseUrl).build().create(ApiService.class);
        }
        return apiService;
    }

    public static void post(String path, Map<String, Object> fields, Map<String, Object> headers, MyCallback<ResponseBody> callback) {
        api().post(path, fields, headers).enqueue(callback);
    }

    public static void get(String path, Map<String, Object> query, Map<String, Object> headers, MyCallback<ResponseBody> callback) {
        api().get(path, query, headers).enqueue(callback);
    }

    /**
     * Joins the two strings with no separator, so the result is used as a full URL string and
     * overrides the configured base.
     */
    public static void get(String baseUrl, String path, Map<String, Object> query, Map<String, Object> headers, MyCallback<ResponseBody> callback) {
        api().get(baseUrl + path, query, headers).enqueue(callback);
    }
}
