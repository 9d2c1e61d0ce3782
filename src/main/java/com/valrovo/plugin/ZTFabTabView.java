/*
 * Builds the horizontal floating menu strip by inflating one layout looked up by name and giving
 * four child views their click handlers. Each handler first calls colseMenu, which forwards to the
 * registered ZTGiantFabCallback, so the owner closes the menu before the click's own work runs.
 * The person entry opens the account screen only when the library reports a login. The exit entry
 * records a logout flag, clears the account id, sends message 7 and opens the account-switch
 * screen.
 */
package com.valrovo.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.galbevel.gamesdk.common.GiantConsts;
import com.galbevel.gamesdk.ui.AccountManagerActivity;
import com.galbevel.gamesdk.ui.AccountSwitchActivity;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ResourceUtil;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTToast;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;

public class ZTFabTabView extends LinearLayout {
    private Context mContext;
    private View view;
    private View img_float_person, img_float_info, img_float_forum, img_float_exit;
    private ZTGiantFabCallback mFabCallback;

    public ZTFabTabView(Context context) {
        super(context);

        mContext = context;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);

        view = LayoutInflater.from(getContext()).inflate(ResourceUtil.getLayoutId(context, "com_galbevel_suspen_ball"), null);
        addView(view);

        // These lookups run after addView, because findViewById searches this layout's children
        // and finds nothing before the inflated tree is attached.
        img_float_person = findViewById(findId("img_float_person"));
        img_float_info = findViewById(findId("img_float_info"));
        img_float_forum = findViewById(findId("img_float_forum"));
        img_float_exit = findViewById(findId("img_float_exit"));

        img_float_person.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colseMenu();

                if (IZTLibBase.getInstance().isLogined()) {
                    Intent m = new Intent(getContext(), AccountManagerActivity.class);
                    getContext().startActivity(m);
                } else {
                    // The cast requires the constructor's context to be an Activity; any other
                    // Context type throws ClassCastException on this branch.
                    ZTToast.showShort((Activity) mContext, "请先登录");
                }

                ZTLog.d("悬浮球-个人");
            }
        });
        img_float_info.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colseMenu();

                ZTLog.d("悬浮球-信息");
            }
        });
        img_float_forum.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colseMenu();

                ZTLog.d("悬浮球-论坛");
            }
        });
        img_float_exit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                colseMenu();
                // The preference flag and the cleared account id are set before message 7 goes out
                // with errcode 0, so anything reading that state while the message is handled sees
                // the logged-out values.
                ZTSharedPrefs.putPair(mContext, GiantConsts.GIANT_USER_IS_LOGOUT, true);
                IZTLibBase.getUserInfo().set("accid", null);

                ZTMessage msg = new ZTMessage();
                msg.errcode = 0;
                IZTLibBase.getInstance().sendMessage(7, msg);

                Intent mIntent = new Intent(mContext, AccountSwitchActivity.class);
                mContext.startActivity(mIntent);

                ZTLog.d("悬浮球-退出");
            }
        });
    }

    private int findId(String id) {
        return ResourceUtil.getId(getContext(), id);
    }

    public void showL2RAnimation() {
    }

    public void showR2LAnimation() {
    }

    public void hiddenR2LAnimation() {
    }

    public void hiddenAnimation() {

    }

    /**
     * Only one callback is held: a later call replaces the earlier one, and null makes colseMenu
     * do nothing.
     */
    public void setZTGiantFabCallback(ZTGiantFabCallback fabCallback) {
        this.mFabCallback = fabCallback;
    }

    /**
     * The null check covers clicks that arrive before setZTGiantFabCallback has been called.
     */
    private void colseMenu() {
        if (mFabCallback != null) {
            mFabCallback.closeMenu();
        }
    }

    public static interface ZTGiantFabCallback {

        public void closeMenu();
    }

}
