/*
 * Shows one top-anchored toast with an account-type icon and a formatted account text, built once
 * and reused on every call. showText is the only public entry point: it calls showToast, which
 * first runs initToast to create the toast and its views, then sets the duration, icon and text
 * before showing it. The toast and both child views are static, so every call shares them, and the
 * layout is inflated with whatever Context the first call passes. The show override catches any
 * exception from the platform's show and only prints its stack trace.
 */
package com.galbevel.gamesdk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbevel.gamesdk.common.GiantUtil;
import com.quadania.mobileappsdk.common.ResourceUtil;

public class GiantToast extends Toast{


	/**
	 * Null until the first initToast call, then kept for the life of the process together with the
	 * two views below.
	 */
	private static GiantToast toast;
	private static TextView toast_txt;
	private static ImageView toast_img;
	/**
	 * Login type codes: 1 and 2 pick their own icons, and any other value, including 0, gets the
	 * third icon.
	 */
	private static final int TYPE_MOBILE = 2;
	private static final int TYPE_PASSPORT = 1;
	private static final int TYPE_GEUST = 0;



	private GiantToast(Context context){
		super(context);
	}

	@Override
	public void show() {
		try{
			super.show();
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	private static void initToast(Context context){
		if (toast == null) {
			toast = new GiantToast(context);
			//加载Toast布局
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(ResourceUtil.getLayoutId(context,"com_galbevel_enter_game_toast"), null);
			toast_img = (ImageView)layout.findViewById(ResourceUtil.getId(context,"toast_img"));
			toast_txt = (TextView)layout.findViewById(ResourceUtil.getId(context,"toast_txt"));
			toast.setView(layout);

			//toast显示在顶部，不偏移
			toast.setGravity(Gravity.TOP, 0, 0);
		}
	}

	private static void showToast(Context context,CharSequence text,int duration, int loginType){
		initToast(context);
		// Any duration other than LENGTH_SHORT becomes LENGTH_LONG, although showText always
		// passes LENGTH_SHORT.
		if (duration==LENGTH_SHORT) {
			toast.setDuration(LENGTH_SHORT);
		}else {
			toast.setDuration(LENGTH_LONG);
		}
		if (loginType==TYPE_PASSPORT) {
			toast_img.setImageResource(ResourceUtil.getDrawableId(context, "com_galbevel_ic_item_acc_txz"));
		}else if (loginType==TYPE_MOBILE) {
			toast_img.setImageResource(ResourceUtil.getDrawableId(context, "com_galbevel_ic_item_acc_mobile"));
		}else {
			toast_img.setImageResource(ResourceUtil.getDrawableId(context, "com_galbevel_ic_item_acc_youke"));
		}

		// Only type 0 shows the formatted text alone; every other value gets the account label
		// prefix. For example, type 3 gets the third icon together with the prefixed text.
		if (loginType==TYPE_GEUST) {
			toast_txt.setText(GiantUtil.getFormatString(text.toString()));
		}else {
			String userName = GiantUtil.getFormatString(text.toString());
			toast_txt.setText("账号 : "+userName);
		}
		toast.show();
	}

	public static void showText(Context context,CharSequence text,int loginType){
		showToast(context, text, LENGTH_SHORT,loginType);
	}



}
