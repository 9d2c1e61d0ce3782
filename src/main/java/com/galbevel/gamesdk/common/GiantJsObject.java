/*
 * Acts as a bridge object that a WebView page calls from JavaScript to close the hosting activity,
 * either plainly or after a password change.
 */
package com.galbevel.gamesdk.common;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;

public class GiantJsObject {
    private Activity activity;
    private WebView webView;

    public GiantJsObject(Activity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }

    /**
     * 注意，Js那边调用该方法是需要在方法前加上@JavascriptInterface不然调用不会生效
     * 关闭webview
     */
    @JavascriptInterface
    public void closePage(){
        activity.finish();
    }

    /**
     * 修改密码结果回调
     * @param pwd
     */
    @JavascriptInterface
    public void onClosePage(String pwd){
        // The password argument is not used. A success toast is shown and result code 1 is set
        // before finish, so the opener can tell this path from closePage, which sets no result.
        ZTGiantCommonUtils.ZTLog.d("onClosePage","pwd received");
        GiantUtil.showToast(activity,activity.getString(ResourceUtil.getStringId(activity,"text_update_success")));
        activity.setResult(1);
        activity.finish();
    }

}
