/*
 * Asks the user to confirm starting the game. Cancel closes the dialog, while start hands control
 * to the caller's TipsDialogCallBack and leaves the dialog open.
 */
package com.galbevel.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantUtil;
import com.quadania.mobileappsdk.common.ResourceUtil;

public class TipsDialog extends Dialog implements View.OnClickListener {
    private TextView tv_cancel ;
    private TextView tv_start ;

    private Context context ;
    /**
     * Supplied at construction and called without a null check.
     */
    private TipsDialogCallBack tipsDialogCallBack;

    public TipsDialog(Context context,TipsDialogCallBack t) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.context = context ;
        this.tipsDialogCallBack = t;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_geust_login_dialog"));
        initView(); 
    }
    private void initView() {
        tv_cancel = (TextView) findViewById(ResourceUtil.getId(context, "tv_cancel"));
        tv_start = (TextView) findViewById(ResourceUtil.getId(context, "tv_start"));
        tv_cancel.setOnClickListener(this);
        tv_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // A click for which GiantUtil.isFastDoubleClick returns true is dropped before either
        // button is handled.
        if(GiantUtil.isFastDoubleClick()){
            return;
        }
        int id = view.getId();
        if (id == ResourceUtil.getId(context, "tv_cancel")) {
            this.dismiss();
        } else if (id == ResourceUtil.getId(context, "tv_start")) {
            // The dialog is not dismissed here; what happens to it is left to the callback.
            tipsDialogCallBack.startGame();
        }
    }

    public interface TipsDialogCallBack{
        public void startGame();
    }
}
