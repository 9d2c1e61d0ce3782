/*
 * Shows a looping loading animation during guest login, with an optional link whose clicks go
 * straight to the caller's listener. The animation is taken from the ImageView background after
 * the layout is set. It runs while the dialog is shown and is stopped before the dialog closes.
 */
package com.galbevel.gamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.mobileappsdk.common.ResourceUtil;

public class GuestLoginDialog extends Dialog{
    private Context context;
    private AnimationDrawable animation;
    private ImageView image_loding_anim;
    private TextView tv_update_account;             //修改帐号
    private View.OnClickListener listener;
    /**
     * Fixed in the constructor; true shows the account link, and false removes it from the layout
     * with GONE.
     */
    private boolean isShowUpdate = false;       //是否有修改帐号
    public GuestLoginDialog(Context context,  View.OnClickListener listener , boolean isUpdate) {
        super(context, ResourceUtil.getStyleId(context, "giant_main_dialog"));
        this.context = context;
        this.listener = listener;
        this.isShowUpdate = isUpdate;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(context, "com_galbevel_login_visitors_ing"));
        initView();
    }

    private void initView() {
        tv_update_account = (TextView) findViewById(ResourceUtil.getId(context, "tv_update_account"));
        tv_update_account.setOnClickListener(listener);
        image_loding_anim = (ImageView) findViewById(ResourceUtil.getId(context, "image_loding_anim"));
        // The cast requires the layout to give this image an AnimationDrawable background.
        animation = (AnimationDrawable) image_loding_anim.getBackground();
        if(isShowUpdate){
            tv_update_account.setVisibility(View.VISIBLE);
        } else {
            tv_update_account.setVisibility(View.GONE);
        }

    }

    @Override
    public void show() {
        // On the first show, super.show() runs onCreate, which assigns animation, so the animation
        // must be started after this call.
        super.show();
        if(animation != null){
            animation.start();
        }
    }

    @Override
    public void dismiss() {
        if(animation != null) {
            animation.stop();
        }
        super.dismiss();

    }
}
