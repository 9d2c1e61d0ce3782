/*
 * Shows a web page in a dialog sized to a fraction of the screen, with a loading overlay while
 * pages load. onCreate binds the views, sets the window size from the display's pixel metrics,
 * then configures the WebView and loads the license address from GiantConsts. Links followed
 * inside the page load in the same WebView. Script in the page can call browser_open_url through
 * the name loginJsObject to open an address in an outside browser. Either back control closes the
 * dialog.
 */
package com.galbevel.gamesdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantConsts;
import com.quadania.mobileappsdk.common.ResourceUtil;

public class TermsWebviewDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private WebView webview_content;
    private TextView webview_title, webview_back;
    private String title;
    private ImageView iv_back;
    private LinearLayout webview_loading_dialog_lay;
    /**
     * The screen's longer side is scaled by SCALE_MIN and its shorter side by SCALE_MAX; see
     * initDaileoData.
     */
    private static double SCALE_MIN = 0.6;
    private static double SCALE_MAX = 0.9;

    public TermsWebviewDialog(Context context, String title) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.title = title;
        this.context = context;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_webview"));
        initView();
        initDaileoData();
        initWebviewData();
    }

    private void initView() {
        webview_loading_dialog_lay = (LinearLayout) findViewById(ResourceUtil.getId(context, "webview_loading_dialog_lay"));
        webview_title = (TextView) findViewById(ResourceUtil.getId(context, "webview_title"));
        webview_back = (TextView) findViewById(ResourceUtil.getId(context, "webview_back"));
        webview_content = (WebView) findViewById(ResourceUtil.getId(context, "webview_content"));
        iv_back = (ImageView) findViewById(ResourceUtil.getId(context, "iv_back"));
        iv_back.setOnClickListener(this);
        webview_back.setOnClickListener(this);
        if (!TextUtils.isEmpty(title)) {
            webview_title.setText(title);
        }
    }

    private void initDaileoData() {
        // A tap outside the window closes this dialog.
        this.setCanceledOnTouchOutside(true);
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        display.getMetrics(dm);

        // A screen wider than it is tall counts as landscape, and a square screen takes the
        // portrait branch. After int truncation, a 1920x1080 screen gives a 1152x972 dialog and a
        // 1080x1920 screen gives 972x1152.
        if (dm.widthPixels > dm.heightPixels) { // 横屏
            lp.width = (int) (dm.widthPixels * SCALE_MIN); // 宽度
            lp.height = (int) (dm.heightPixels * SCALE_MAX);
        } else { // 竖屏
            lp.width = (int) (dm.widthPixels * SCALE_MAX); // 宽度
            lp.height = (int) (dm.heightPixels * SCALE_MIN);
        }

        // The new size takes effect only once the attributes are written back to the window.
        dialogWindow.setAttributes(lp);
    }

    @SuppressLint("AddJavascriptInterface")
    private void initWebviewData() {

        WebSettings webSettings = webview_content.getSettings();

        webview_content.setBackgroundColor(Color.parseColor("#CCCCCC"));

        // 设置WebView属性，运行执行js脚本
        webSettings.setJavaScriptEnabled(true);

        //设置网页内容宽度
        webSettings.setUseWideViewPort(true);
        //设置显示内容全屏
        webSettings.setLoadWithOverviewMode(true);

        //开启Application Cache功能
        webSettings.setAppCacheEnabled(true);
        //优先使用缓存
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        //单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


        // Page text with no declared encoding is read as UTF-8.
        webSettings.setDefaultTextEncodingName("utf-8");
        //调用Java方法
        webview_content.addJavascriptInterface(this, "loginJsObject");
        // 加载需要显示的网页
        webview_content.loadUrl(GiantConsts.WebViewUrl.URL_LICENSE);

        // shouldOverrideUrlLoading loads the address into this WebView and returns true, so each
        // followed link stays in the dialog instead of being handed to another app.
        webview_content.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 设置在webView点击打开的新网页在当前界面显示,而不跳转到新的浏览器中
                webview_content.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The overlay is shown at every page start and hidden at every finish, so it also
                // covers links followed inside the dialog.
                webview_loading_dialog_lay.setVisibility(View.VISIBLE);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                webview_loading_dialog_lay.setVisibility(View.GONE);
                super.onPageFinished(view, url);
            }
        });

    }

    //js调用本地系统浏览器
    @JavascriptInterface
    public void browser_open_url(final String url) {
        // Page script calls this on a WebView background thread, not the main thread. Null or
        // empty addresses are ignored. The intent is limited to browsable targets, and clearing
        // the component and selector leaves the choice of app to the system's VIEW handling.
        if (!TextUtils.isEmpty(url)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        // Both the text link and the back icon only close the dialog.
        if (v.getId() == ResourceUtil.getId(context, "webview_back")) {
            this.dismiss();
        } else if (v.getId() == ResourceUtil.getId(context, "iv_back")) {
            this.dismiss();

        }

    }
}
