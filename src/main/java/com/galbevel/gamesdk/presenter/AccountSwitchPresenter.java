/*
 * Sends an "auth" request that logs a user in automatically when switching accounts, and passes
 * the server's reply to the attached AccountSwitchView. autoLoginAuth builds a form map from the
 * platform, the stored ad id and the channel-login flag. It posts that map with a header built
 * from the access token. The anonymous MyCallback then forwards a success, a server failure or a
 * network failure to the view. A network failure is first turned into a localized message, so the
 * view gets text it can show through the same onFailure it uses for server errors.
 */
package com.galbevel.gamesdk.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantRequest;
import com.galbevel.gamesdk.mvpView.AccountSwitchView;
import com.galbevel.gamesdk.net.MyCallback;
import com.galbevel.gamesdk.net.RetrofitManager;
import retrofit2.Call;
import okhttp3.ResponseBody;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AccountSwitchPresenter extends MvpBasePresenter<AccountSwitchView> {

    /**
     * If no view is attached, nothing is sent and the caller never gets a callback.
     */
    public void autoLoginAuth(String access_token, String channel_id, String ad_id) {
        if (isViewAttached()) {
            Map<String, Object> paramModel = new HashMap<>();
            paramModel.put("type", "auth");
            // String.valueOf turns the platform into text, and channel_id is added only when that
            // text is non-empty.
            String platform = String.valueOf(IZTLibBase.getInstance().getPlatform());
            if (!TextUtils.isEmpty(platform)) {
                paramModel.put("channel_id", platform);
            }
            // The ad id is read from the stored user info under "config.ad_id" and left out when
            // it is empty, so the server never gets an empty ad_id.
            String adId = IZTLibBase.getUserInfo().get("config.ad_id");
            if (!TextUtils.isEmpty(adId)) {
                paramModel.put("ad_id", adId);
            }
            paramModel.put("channel_login", GiantRequest.CHANNEL_LOGIN);
            // The access token travels only in the header made by requestHeader; the form body has
            // no token field.
            RetrofitManager.post(GiantConsts.Url.REQ_URL_POST_AUTH, paramModel, GiantRequest.requestHeader(access_token), new MyCallback<ResponseBody>() {

                @Override
                public void onSuccess(int code, JSONObject message, String status) {
                    // The view can detach while the request is in flight, so each callback checks
                    // it again before calling it.
                    if (getView() != null) {
                        getView().onAutoLoginSuccess(message, status);
                    }
                }

                @Override
                public void onFailure(int code, String status) {
                    if (getView() != null) {
                        getView().onFailure(code, status);
                    }
                }


                @Override
                public void onNetErrorResponse(Call<ResponseBody> call, Throwable throwable) {
                    // Any exception from the context lookup is printed and swallowed, which leaves
                    // mContext null; the fixed default message above is then reported.
                    Context mContext = null;
                    String errormsg = "网络异常";
                    try {
                        mContext = IZTLibBase.getInstance().getContext();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (mContext != null) {
                        // Timeouts and connect failures each have their own resource string. Every
                        // other throwable, runtime or not, gets the "exception_Runtime" string, so
                        // the last two branches give the same text.
                        if (throwable instanceof SocketTimeoutException) {
                            //连接超时
                            errormsg = mContext.getString(ResourceUtil.getStringId(mContext, "exception_socket_timeout"));
                        } else if (throwable instanceof ConnectException) {
                            //连接错误
                            errormsg = mContext.getString(ResourceUtil.getStringId(mContext, "exception_connect"));
                        } else if (throwable instanceof RuntimeException) {
                            //运行时异常
                            errormsg = mContext.getString(ResourceUtil.getStringId(mContext, "exception_Runtime"));
                        } else {
                            errormsg = mContext.getString(ResourceUtil.getStringId(mContext, "exception_Runtime"));
                        }
                    }
                    if (getView() != null) {
                        // Network failures reach the view through the same onFailure as server
                        // failures, but with the fixed code 600 instead of a code from the server.
                        getView().onFailure(600, errormsg);
                    }
                    // The log line is written after the view has been told and holds the
                    // throwable's toString.
                    ZTGiantCommonUtils.ZTLog.d("AccountSwitchPresenter", "网络问题 ：" + throwable.toString());
                }
            });
        }
    }
}
