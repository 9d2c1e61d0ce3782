/*
 * Shows an account panel with the saved display name, an account icon and a set of action rows
 * chosen by the user level stored in ZTSharedPrefs. initView reads the level and bound mobile
 * once, and layoutShowHide hides all four section layouts before showing the ones for that level.
 * onClick routes each row to the bind screen (AccountBindActivity), to the password or real-name
 * web pages through GiantUtil.gotoWebviewAc, or to a logout that clears the account and opens
 * AccountSwitchActivity. A result code of 1 from a launched screen refreshes the name and calls
 * GiantUtil.closeAcPageForResult, and a touch outside the window closes this panel.
 */
package com.galbevel.gamesdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.common.GiantUtil;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;
import com.hannesdorfmann.mosby.mvp.MvpView;
import com.sdk.autolayout.AutoLayoutActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

/***
 * 账号管理
 */
public class AccountManagerActivity extends AutoLayoutActivity<MvpView, MvpPresenter<MvpView>> implements
        View.OnClickListener{

    private ImageView acc_img_account,iv_close;
    private TextView acc_tv_account,acc_btn_switch_account_tv,acc_tv_replace;
    private LinearLayout acc_btn_binding_phone_lay,//绑定手机
        acc_btn_binding_phone_lay2,//替换绑定
        acc_btn_update_password_lay,//修改密码
        acc_lay_binding_phone,//绑定功能
        acc_btn_replace_binding_lay,//替换绑定
        acc_btn_password_set_lay,//设置密码
        acc_lay_replace_binding,//绑定功能
        acc_btn_real_name_lay,//实名认证
        acc_btn_logout_lay, //退出当前游戏
        acc_lay_real_name,//实名认证层
        acc_btn_binding_account_lay,//绑定账号
        acc_btn_logout_lay_2,//退出当前游戏层
        acc_lay_binding_account;//绑定账号层
    /**
     * Bound mobile number from prefs; for level 1, an empty value shows the bind-phone row and any
     * other value shows the replace-binding row.
     */
    private String bindMobile;

    //0：游客模式绑定账号，1：文通账号绑定手机号，2：手机号登入绑定账号
    private int layout_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //窗口外的触摸不拦截，并接收窗口外的点击事件
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Without this flag onTouchEvent would never receive ACTION_OUTSIDE, so an outside tap
        // would not close the panel.
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        setContentView(ResourceUtil.getLayoutId(this,"com_galbevel_account_manager"));
        initView();
    }

    private void initView(){
        acc_img_account = (ImageView) findCastViewById("acc_img_account");
        acc_tv_account = (TextView) findCastViewById("acc_tv_account");
        acc_btn_switch_account_tv = (TextView) findCastViewById("acc_btn_switch_account_tv");
        acc_btn_binding_phone_lay = (LinearLayout) findCastViewById("acc_btn_binding_phone_lay");
        acc_btn_binding_phone_lay2 = (LinearLayout) findCastViewById("acc_btn_binding_phone_lay2");
        acc_btn_update_password_lay = (LinearLayout) findCastViewById("acc_btn_update_password_lay");
        acc_lay_binding_phone = (LinearLayout) findCastViewById("acc_lay_binding_phone");
        acc_btn_replace_binding_lay = (LinearLayout) findCastViewById("acc_btn_replace_binding_lay");
        acc_btn_password_set_lay = (LinearLayout) findCastViewById("acc_btn_password_set_lay");
        acc_lay_replace_binding = (LinearLayout) findCastViewById("acc_lay_replace_binding");
        acc_btn_real_name_lay = (LinearLayout) findCastViewById("acc_btn_real_name_lay");
        acc_btn_logout_lay = (LinearLayout) findCastViewById("acc_btn_logout_lay");
        acc_lay_real_name = (LinearLayout) findCastViewById("acc_lay_real_name");
        acc_btn_binding_account_lay = (LinearLayout) findCastViewById("acc_btn_binding_account_lay");
        acc_btn_logout_lay_2 = (LinearLayout) findCastViewById("acc_btn_logout_lay_2");
        acc_lay_binding_account = (LinearLayout) findCastViewById("acc_lay_binding_account");
        iv_close = (ImageView) findCastViewById("iv_close");
        acc_tv_replace = (TextView) findCastViewById("acc_tv_replace");

        iv_close.setOnClickListener(this);
        acc_btn_switch_account_tv.setOnClickListener(this);
        acc_btn_binding_phone_lay.setOnClickListener(this);
        acc_btn_binding_phone_lay2.setOnClickListener(this);
        acc_btn_update_password_lay.setOnClickListener(this);
        acc_btn_replace_binding_lay.setOnClickListener(this);
        acc_btn_password_set_lay.setOnClickListener(this);
        acc_btn_real_name_lay.setOnClickListener(this);
        acc_btn_logout_lay.setOnClickListener(this);
        acc_btn_binding_account_lay.setOnClickListener(this);
        acc_btn_logout_lay_2.setOnClickListener(this);

        // The level and bound mobile must be read before layoutShowHide, which depends on both.
        layout_type = ZTSharedPrefs.getInt(this, GiantConsts.UserInfo.GIANT_USER_LEVEL);
        bindMobile = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_MOBILE);
        layoutShowHide();

        // The displayed name is read from prefs here and read again after a result code of 1 in
        // onActivityResult.
        String loginAccount = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        acc_tv_account.setText(loginAccount);
    }

    //控制不同模式下页面上布局的显示隐藏
    private void layoutShowHide(){
        // All four sections are hidden first, so a layout_type other than 0, 1 or 2 leaves every
        // section hidden and the icon unchanged.
        acc_lay_replace_binding.setVisibility(View.GONE);
        acc_lay_real_name.setVisibility(View.GONE);
        acc_lay_binding_phone.setVisibility(View.GONE);
        acc_lay_binding_account.setVisibility(View.GONE);
        if (layout_type == 0){
            acc_lay_binding_account.setVisibility(View.VISIBLE);
            acc_img_account.setImageResource(ResourceUtil.getDrawableId(this,"com_galbevel_ic_item_acc_youke"));
        }else if (layout_type == 2){
            // Phone-login accounts get the replace-binding and real-name sections, with the label
            // set to replacing the phone.
            acc_lay_replace_binding.setVisibility(View.VISIBLE);
            acc_lay_real_name.setVisibility(View.VISIBLE);
            acc_img_account.setImageResource(ResourceUtil.getDrawableId(this,"com_galbevel_ic_item_acc_mobile"));
            acc_tv_replace.setText(getString(ResourceUtil.getStringId(this,"text_acc_replace_phone")));
        }else if (layout_type == 1){
            acc_lay_binding_phone.setVisibility(View.VISIBLE);
            acc_lay_real_name.setVisibility(View.VISIBLE);
            acc_img_account.setImageResource(ResourceUtil.getDrawableId(this,"com_galbevel_ic_item_acc_txz"));
            // For level 1 the two bind rows are exclusive: no bound number shows the bind row, and
            // a bound number shows the replace row with the replace-binding label.
            if (TextUtils.isEmpty(bindMobile)){
                acc_btn_binding_phone_lay.setVisibility(View.VISIBLE);
                acc_btn_binding_phone_lay2.setVisibility(View.GONE);
            }else{
                acc_btn_binding_phone_lay.setVisibility(View.GONE);
                acc_btn_binding_phone_lay2.setVisibility(View.VISIBLE);
                acc_tv_replace.setText(getString(ResourceUtil.getStringId(this,"text_acc_replace_binding")));
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (GiantUtil.isFastDoubleClick()){
           return;
        }
        int id = v.getId();
        // Logs the clicked id next to the looked-up switch-account id.
        ZTGiantCommonUtils.ZTLog.i("onClick","id: "+id+" "+ResourceUtil.getId(this,"acc_btn_switch_account_tv"));

        if(id == ResourceUtil.getId(this,"acc_btn_switch_account_tv")){
            gotoAccountSwitchAc();
        }else if(id == ResourceUtil.getId(this,"acc_btn_binding_phone_lay")){
            gotoAccountBindAc();
        }else if(id == ResourceUtil.getId(this,"acc_btn_update_password_lay")){
            gotoPasswordSetAc();
        }else if(id == ResourceUtil.getId(this,"acc_btn_replace_binding_lay") || id == ResourceUtil.getId(this,"acc_btn_binding_phone_lay2")){
            gotoAccountBindAc();
        }else if(id == ResourceUtil.getId(this,"acc_btn_password_set_lay")){
            gotoPasswordSetAc();
        }else if(id == ResourceUtil.getId(this,"acc_btn_real_name_lay")){
            gotoRealName();
        }else if(id == ResourceUtil.getId(this,"acc_btn_binding_account_lay")){
            gotoAccountBindAc();
        } else if(id == ResourceUtil.getId(this,"acc_btn_logout_lay")){
            gotoAccountSwitchAc();
        } else if(id == ResourceUtil.getId(this,"acc_btn_logout_lay_2")){
            gotoGiantAccountBindAc();
        }else if(id == ResourceUtil.getId(this,"iv_close")){
            finish();
        }
    }

    /**
     * 注销当前账户
     */
    private void gotoAccountSwitchAc() {

        // 记录用户已注销登录
        ZTSharedPrefs.putPair(this, GiantConsts.GIANT_USER_IS_LOGOUT, true);

        /**
         * 注销登录设置账号信息为null
         */
        IZTLibBase.getUserInfo().set("accid", null);

        // The logout flag and the cleared accid are already in place when message 7 with errcode 0
        // is sent to IZTLibBase.
        ZTMessage msg = new ZTMessage();
        msg.errcode = 0;
        IZTLibBase.getInstance().sendMessage(7, msg);

        Intent mIntent = new Intent(this, AccountSwitchActivity.class);
        startActivity(mIntent);

        // Finishing after starting the switch screen removes this panel from the back stack.
        finish();
    }

    /**
     * 打开账号绑定界面（bind_type为1）
     */
    private void gotoGiantAccountBindAc(){
        Intent mIntent = new Intent(this, AccountBindActivity.class);
        mIntent.putExtra("bind_type","1");
        // Request code 3 is not checked in onActivityResult; only the result code decides what
        // happens.
        startActivityForResult(mIntent,3);
    }

    /**
     * 绑定Ac
     */
    private void gotoAccountBindAc(){
        Intent mIntent = new Intent(this, AccountBindActivity.class);
        // onActivityResult looks only at resultCode, so this request code 1 has no effect on how
        // the result is handled.
        startActivityForResult(mIntent,1);
    }

    /**
     * 设置密码Ac
     */
    private void gotoPasswordSetAc(){
        // The password page gets the name shown on screen with mode 1; gotoRealName reads the same
        // prefs key directly and uses mode 2.
        String loginAccount = acc_tv_account.getText().toString();
        GiantUtil.gotoWebviewAc(this,loginAccount,1);
    }

    /**
     * 实名认证
     */
    private void gotoRealName(){
        String loginAccount = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
        GiantUtil.gotoWebviewAc(this,loginAccount,2);
    }

    /**
     * Closes this page through GiantUtil with code 1, then asks IZTLibBase to quit.
     */
    private void gotoQuitQuadaNia(){
        GiantUtil.closeAcPageForResult(this,1);
        IZTLibBase.getInstance().quitQuadaNia();
    }

    /***
     * 如果不需要用MVP架构，则按以下写法。否则不用考虑
     * @return
     */
    @NonNull
    @Override
    public MvpPresenter<MvpView> createPresenter() {
        // No MVP work is done here, so a presenter whose attach and detach do nothing is enough
        // for the base class.
        return new MvpPresenter<MvpView>() {
            @Override
            public void attachView(MvpView view) {
            }

            @Override
            public void detachView(boolean retainInstance) {
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 1 is acted on, whatever the request code: the name is refreshed from
        // prefs, then GiantUtil.closeAcPageForResult is called with 1.
        if (resultCode == 1){
            String loginAccount = ZTSharedPrefs.getString(this, GiantConsts.UserInfo.GIANT_USER_VIEW_NAME);
            acc_tv_account.setText(loginAccount);
            GiantUtil.closeAcPageForResult(this,1);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap outside the window closes this screen and consumes the event.
        if (MotionEvent.ACTION_OUTSIDE == event.getAction()){//点击窗口外部
            finish();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
