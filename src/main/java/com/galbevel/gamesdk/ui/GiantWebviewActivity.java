/*
 * Shows one account web page chosen by the WEB_TYPE extra, appending the account from WEB_ACCOUNT
 * to that page's URL prefix. JavaScript is enabled and a GiantJsObject, built from this activity
 * and the WebView, is exposed to the page. A loading layer covers the view from each page start
 * until that page finishes.
 */
package com.galbevel.gamesdk.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantJsObject;
import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * The account web pages: type 1 changes or resets the password, type 2 binds the identity card.
 * The page closes itself through its JavaScript object loginJsObject.
 */
public class GiantWebviewActivity extends Activity {

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "com_galbevel_webview_ac"));
        // A missing extra means 1, and any value other than 2 selects the password page and title.
        int type = getIntent().getIntExtra(GiantConsts.WebViewUrl.WEB_TYPE, 1);
        String account = getIntent().getStringExtra(GiantConsts.WebViewUrl.WEB_ACCOUNT);
        TextView webview_title = (TextView) findViewById(ResourceUtil.getId(this, "webview_title"));
        final View webview_loading_ac_lay = findViewById(ResourceUtil.getId(this, "webview_loading_ac_lay"));
        WebView webview_content_ac = (WebView) findViewById(ResourceUtil.getId(this, "webview_content_ac"));
        findViewById(ResourceUtil.getId(this, "iv_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webview_title.setText(type == 2 ? "实名认证" : "修改密码");
        webview_content_ac.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl, because WebView injects such objects on the next page load.
        webview_content_ac.addJavascriptInterface(new GiantJsObject(this, webview_content_ac), "loginJsObject");
        webview_content_ac.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at every page start and hidden at every finish, so later navigations
                // inside the view also show it.
                webview_loading_ac_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webview_loading_ac_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });
        // The account string is appended exactly as given; from LoginPassportActivity this is
        // whatever was typed in the account field.
        webview_content_ac.loadUrl((type == 2 ? GiantConsts.WebViewUrl.URL_BIND_IDCARD : GiantConsts.WebViewUrl.URL_FORGET_PASSWORD) + account);
    }
}
