/*
 * Shows a loading dialog with a title line and a row of dots that grows from one to three and
 * starts over while the dialog is visible. A Handler posts a message to itself every 400 ms.
 * show() sends the first message, and the loop stops by itself once the dialog is no longer
 * showing.
 */
package com.galbevel.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

/**
 * 加载框
 */
public class LoadingDialog extends Dialog {

    private TextView detail_tv;
    private TextView tv_point;
    private static final int MAX_SUFFIX_NUMBER = 3;
    private static final int CHANGE_TITLE_WHAT = 1;
    private static final int CHNAGE_TITLE_DELAYMILLIS = 400;

    private static final char SUFFIX = '.';
    /**
     * Bound to the looper of the thread that creates the dialog, so the dots update on that
     * thread.
     */
    private Handler handler = new Handler() {
        private int num = 0;

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == CHANGE_TITLE_WHAT) {
                StringBuilder builder = new StringBuilder();
                // num runs 1, 2, 3 and then wraps: at 3 it resets to 0 and the increment makes it
                // 1, giving ".", "..", "...", ".".
                if (num >= MAX_SUFFIX_NUMBER) {
                    num = 0;
                }
                num++;
                for (int i = 0; i < num; i++) {
                    builder.append(SUFFIX);
                }
                tv_point.setText(builder.toString());
                if (isShowing()) {
                    handler.sendEmptyMessageDelayed(CHANGE_TITLE_WHAT, CHNAGE_TITLE_DELAYMILLIS);
                } else {
                    // The reset makes the next show start again from one dot.
                    num = 0;
                }
            }
        }
    };

    public LoadingDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "loading_main_dialog"));
        init(context);
    }

    /**
     * @param isTrans 未使用
     */
    public LoadingDialog(Context context, boolean isTrans) {
        super(context, ResourceUtil.getStyleId(context, "loading_main_dialog"));
        init(context);
    }

    private void init(Context context) {
        setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_loading"));
        detail_tv = (TextView) findViewById(ResourceUtil.getId(context, "detail_tv"));
        tv_point = (TextView) findViewById(ResourceUtil.getId(context, "tv_point"));
    }

    @Override
    public void show() {
        // When called on the handler's thread, the message is handled only after this method
        // returns; by then super.show() has made isShowing() true, so the loop continues.
        handler.sendEmptyMessage(CHANGE_TITLE_WHAT);
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null or empty title falls back to the built-in loading text.
        if (TextUtils.isEmpty(title)) {
            detail_tv.setText("正在加载");
        } else {
            detail_tv.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getContext().getString(titleId));
    }

    public static void dismissDialog(LoadingDialog loadingDialog) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
