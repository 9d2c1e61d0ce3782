/*
 * Base class for a channel-specific game SDK adapter: one process-wide instance, created by
 * reflection from an asset properties file, plus a static key/value user info store and the
 * current pay order. newInstance must run first: it loads ztsdk_config.properties into the user
 * info, builds the class named by config.sdk.class and binds the activity. initQuadaNia then picks
 * mGameListener, which every payment method calls. Login, role and zone calls write into the user
 * info, and the payment methods fill a ZTPayInfo from it and block overlapping payments with a
 * test-and-set flag. Results go through sendMessage to a main-looper handler that adds device or
 * order data and calls IZTListener.onFinished.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quadania.mobileappsdk.sdk.GiantUserInfo;
import com.quadania.mobileappsdk.sdk.QuadaNiaFactory;
import com.quadania.mobileappsdk.sdk.QuadaNiaListener;
import com.quadania.mobileappsdk.sdk.ZTPayIntf;
import com.quadania.mobileappsdk.sdk.logserver.LogHTTPService;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public abstract class IZTLibBase {
	/**
	 * Receives every ZTMessage result in libBaseHandler; while it is null, results are dropped
	 * without notice.
	 */
	protected IZTListener mListener = null;
	public ProgressDialog mProgress;
	/**
	 * Set by newInstance and replaced by setActivity; most methods dereference it, so they need a
	 * successful newInstance first.
	 */
	protected Activity mActivity;
	protected Activity mGameActivity;
	private boolean mDebugMode = false;
	protected Activity mLoginActivity;
	private static final long mFRAMEWORKVersionCode = 536;
	private static final String FRAMEWORK_VERSION = "5.3.0";
	private static final String CHANNEL_SDKVERSION = "0.0.0";
	/**
	 * Turned on by a non-empty config.log in initQuadaNia or by enableDebugMode; getDebugMode
	 * reports this flag rather than mDebugMode.
	 */
	private boolean isPrintLog = false;

	public long getFrameworkCode() {
		return mFRAMEWORKVersionCode;
	}

	public String getFrameworkVersion() {
		return FRAMEWORK_VERSION;
	}

	public String getChannelSDKVersion() {
		return CHANNEL_SDKVERSION;
	}

	public void logoutQuadania() {
		ZTGiantCommonUtils.ZTLog.i("logoutQuadania","注销接口被调用 。。。");
		// Clearing accid makes isLogined return false, so payQuadaNia(ZTPayInfo) and
		// createOrderQuadaNia refuse to run until accid is set again.
		getUserInfo().set("accid", null);
		
		//当选择注销后，将存储到SP中的accid置为空
		ZTSharedPrefs.putPair(mActivity, "covert_accid", "");
		ZTMessage msg = new ZTMessage();
		msg.errcode = 0;
		// Code 7 with errcode 0 is only queued here; the listener hears it later on the main
		// thread.
		sendMessage(7,msg);
	}

	/**
	 * Numeric channel id, stored as the channel_id preference and written as text into pay orders.
	 */
	public abstract int getPlatform();

	public String getAdapter() {
		// Null by default; convertPayOrder and covertPayParams copy whatever a subclass returns
		// into the order.
		return null;
	}

	protected QuadaNiaListener mGameListener;
	protected boolean mIsLandScape;
	protected int mTencentLoginType;
	protected String mAppName;

	/**
	 * These three statics are shared across the process; delInstance clears all of them together.
	 */
	private static IZTLibBase mInstanceLib = null;
	private static ZTUserInfo mInstanceUserInfo = null;
	private static ZTPayInfo mInstancePayInfo = null;

	public void setTencentLoginType(int type) {
		this.mTencentLoginType = type;
	}

	/**
	 * Requires newInstance to have succeeded, since it reads the user info store and dereferences
	 * mActivity.
	 */
	public void initQuadaNia(String gameId, String appName, boolean isLandScape,
			IZTListener listener) {
		// Any non-empty config.log value turns on logging; destroyQuadaNia uses the same test to
		// decide whether to stop LogHTTPService.
		if(!TextUtils.isEmpty(getUserInfo().get("config.log")))
		{
			isPrintLog = true;
		}
		applicationContext = mActivity.getApplicationContext();
		mAppName = appName;
		mIsLandScape = isLandScape;
		mListener = listener;
		
		ZTGiantCommonUtils.ZTLog.i("initQuadaNia", "版本号：" + getFrameworkVersion()
		 		+ " 渠道SDK版本：" + getChannelSDKVersion());
		DomainUtil.getInstance().init();
		getUserInfo().set("game_id", gameId);
		// game_id is kept both in memory and in shared preferences, and channel_id is the platform
		// number as text.
		ZTSharedPrefs.putPair(mActivity, "game_id", gameId);
		ZTSharedPrefs.putPair(mActivity, "channel_id", String.valueOf(getPlatform()));
		ZTDeviceUtil.initDeviceInfo(mActivity);
		ZTGiantCommonUtils.ZTLog.i("initQuadaNia", "开始解析版本号...");
		
		try
		{
			// Only game ids "5008" and "5010" select factory version 3; any other id, including
			// null, selects 4, and a throwing factory call also falls back to 4.
			if("5008".equals(gameId) || "5010".equals(gameId))
			{
				mGameListener = QuadaNiaFactory.getInstance(3);
				 ZTGiantCommonUtils.ZTLog.i("initQuadaNia", "接入的版本是: 3");
				
			}
			else
			{
				mGameListener = QuadaNiaFactory.getInstance(4);
				 ZTGiantCommonUtils.ZTLog.i("initQuadaNia", "接入的版本是: 4");
				
			}
		}catch(Exception e)
		{
			
			mGameListener = QuadaNiaFactory.getInstance(4);
			ZTGiantCommonUtils.ZTLog.e("initQuadaNia", "<----- 没有配置版本属性config.sdk.v，默认版本为4 ----->");
			
		}
		
		try
		{
			// A failure here is logged and swallowed so initialisation still completes.
			ZTBaseUtils.startup(gameId, mActivity);
		}
		catch(Exception e)
		{
			ZTGiantCommonUtils.ZTLog.i("initQuadaNia", "启动日志收集出错");
		}
		
	}

	public void destroyQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("destroyQuadaNia", "开始调用登陆方法  ");
		try
		{
			// Uses the same config.log test as initQuadaNia, so the log service is stopped only
			// when logging was enabled; any exception is printed and ignored.
			if(!TextUtils.isEmpty(getUserInfo().get("config.log")))
			{
				Intent intent = new Intent(mActivity,LogHTTPService.class);
				mActivity.stopService(intent);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Log.i("giant", "关闭日志服务其异常");
		}
	}

	public void loginQuadaNia(String zoneId, String zoneName, boolean isAutoLogin) {
		// The base version only records the zone and the login time in milliseconds; a subclass
		// does the actual channel login.
		getUserInfo().set("zoneId", zoneId);
		getUserInfo().set("zoneName", zoneName);
		ZTSharedPrefs.putPair(mActivity, "last_login_time", String.valueOf(System.currentTimeMillis()));
		// 方法1. 登陆接口被调用
		ZTGiantCommonUtils.ZTLog.i("loginQuadaNia","开始调用登陆方法  " + ",线程id: " + Thread.currentThread().getId());
	}

	public void setZoneId(final String zoneId) {
		// The write is posted to the UI thread, so when called from another thread a read right
		// after may still see the old zone id.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getUserInfo().set("zoneId", zoneId);
				ZTGiantCommonUtils.ZTLog.i("setZoneId", "设置区id");
			}
		});

	}

	/**
	 * 不带扩展参数的写法
	 * 
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 * @param zoneId
	 * @param zoneName
	 */
	public void loginOkQuadaNia(String roleId, String roleName, String roleLevel,
			String zoneId, String zoneName) {
		// Passes a null extension map; the base version ignores the map either way.
		loginOkQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
	}

	/**
	 * 带扩展参数的写法
	 * 
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 * @param zoneId
	 * @param zoneName
	 * @param mapobj
	 */
	public void loginOkQuadaNia(String roleId, String roleName, String roleLevel,String zoneId, String zoneName,
			Map<String, Object> mapobj) {
		// Any exception, such as a null user info store before newInstance, is swallowed so the
		// game call never fails.
		try{
			ZTGiantCommonUtils.ZTLog.i("loginOkQuadaNia","开始调用 登陆成功方法 ");
			getUserInfo().set("charid", roleId);
			getUserInfo().set("charname", roleName);
			getUserInfo().set("charlevel", roleLevel);
			getUserInfo().set("zoneId", zoneId);
			getUserInfo().set("zoneName", zoneName);
		}
		catch(Exception ex)
		{}
	}

	/**
	 * 创建角色，不带扩展参数
	 * 
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 * @param zoneId
	 * @param zoneName
	 */
	public void createRoleQuadaNia(String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName) {
		createRoleQuadaNia(roleId, roleName, roleLevel, zoneId, zoneName, null);
	}

	/**
	 * 创建角色，带扩展参数
	 * 
	 * @param roleId
	 * @param roleName
	 * @param roleLevel
	 * @param zoneId
	 * @param zoneName
	 * @param mapobj
	 */
	public void createRoleQuadaNia(String roleId, String roleName,
			String roleLevel, String zoneId, String zoneName,
			Map<String, Object> mapobj) {
		try{
			ZTGiantCommonUtils.ZTLog.i("createRoleQuadaNia","调用创建角色 ");
			getUserInfo().set("charid", roleId);
			getUserInfo().set("charname", roleName);
			getUserInfo().set("charlevel", roleLevel);
			getUserInfo().set("zoneId", zoneId);
			getUserInfo().set("zoneName", zoneName);
		}
		catch(Exception e)
		{
			
		}
	}

	public void roleLevelUpQuadaNia(String roleId, String roleName,
			String zoneId, String zoneName, int level) {
		try{
			// The int level becomes text, for example 12 becomes "12", and is stored as charlevel.
			roleLevelUpQuadaNia(roleId, roleName, zoneId, zoneName,
					String.valueOf(level), null);
		}
		catch(Exception ex)
		{}
	}

	public void roleLevelUpQuadaNia(String roleId, String roleName,
			String zoneId, String zoneName, String level,
			Map<String, Object> mapobj) {
		try{
			ZTGiantCommonUtils.ZTLog.i("roleLevelUpQuadaNia","调用角色升级 ");
			getUserInfo().set("charid", roleId);
			getUserInfo().set("charname", roleName);
			getUserInfo().set("charlevel", level);
			getUserInfo().set("zoneId", zoneId);
			getUserInfo().set("zoneName", zoneName);
		}
		catch(Exception ex)
		{}
	}
	
	/**
	 * Logged in means only that the accid entry is non-null; logoutQuadania sets it to null.
	 */
	public boolean isLogined()
	{
		return getUserInfo().get("accid") != null;
	}

	/**
	 * 游戏调用sdk的方法切换账号
	 */
	public void switchAccountQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("switchAccountQuadaNia","开始切换账号  ");
	}
	

	/**
	 * 初步构造一个订单对象-父类对这个方法缺省了实现。
	 * 
	 * @return 填好渠道和设备信息的订单对象
	 */
	public ZTPayInfo convertPayOrder() {
		// Builds a base order with channel and device fields only; for example getPlatform
		// returning 7 gives channel id "7".
		ZTPayInfo mZTPayInfo = new ZTPayInfo();
		// 支付部分参数
		mZTPayInfo.setChannelId(String.valueOf(getPlatform()));
		mZTPayInfo.setOsType("android");
		mZTPayInfo.setDeviceType(ZTDeviceInfo.getInstance().getDeviceModel());
		mZTPayInfo.setDeviceUdid(ZTDeviceInfo.getInstance().getDeviceId());
		mZTPayInfo.setOsVersion(ZTDeviceInfo.getInstance().getOsVersion());
		mZTPayInfo.setAdapter(getAdapter());
		return mZTPayInfo;
	}

	public void payOrderQuadaNia(ZTPayInfo mZTPayInfo) {
		ZTGiantCommonUtils.ZTLog.i("payOrderQuadaNia", "调用创建订单     ");
		// The order becomes the current pay info before validation, so getPayInfo returns it even
		// when this call fails.
		mInstancePayInfo = mZTPayInfo;
		try{
			if(mZTPayInfo.getJsonExtra()!=null )
			{
				mInstancePayInfo.setJsonExtra(mZTPayInfo.getJsonExtra());
				ZTGiantCommonUtils.ZTLog.e("payOrderQuadaNia", "订单参数： " + mZTPayInfo.getJsonExtra() + "order_id" + mZTPayInfo.getOrderId());
			}
			final String order_id = mZTPayInfo.getOrderId();
			// A null or empty order id counts as failure and answers with code 3 and errcode -1.
			// On success, code 19 is posted and postPayQuadaNia runs on the main looper after it.
			if (order_id != null && order_id.length() != 0) {
				mInstancePayInfo.setOrderId(order_id);
				// Runs on the main looper; code 19 is only enqueued inside the runnable, so the
				// listener receives it after postPayQuadaNia has returned.
				libBaseHandler.post(new Runnable() {
					
				@Override
					public void run() {
						ZTMessage msg = new ZTMessage();
						msg.errcode = 0;
						msg.put("order_id", order_id);
						sendMessage(19, msg);
						postPayQuadaNia();
					}
				});
			} else {
				ZTGiantCommonUtils.ZTLog.i("payOrderQuadaNia", "创建订单失败：");
				ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "创建订单失败");
				ZTMessage msg = new ZTMessage();
				msg.errcode = -1;
				sendMessage(3, msg);
			}
		} catch (Exception e) {
			ZTGiantCommonUtils.ZTLog.i("payOrderQuadaNia", "创建订单异常："+e.getMessage());
			e.printStackTrace();
			ZTGiantCommonUtils.showDialogAlert(mActivity, "错误", "Json解析失败");
			ZTMessage msg = new ZTMessage();
			msg.errcode = -1;
			sendMessage(3, msg);
		}
		ZTGiantCommonUtils.ZTLog.i("payOrderQuadaNia", "创建订单结束 。。。");
	}

	/**
	 * 游戏调用sdk的方法充值
	 */
	public boolean payQuadaNia(ZTPayInfo payInfo, String userId, String zoneId,
			String zoneName, String account, String charName) {
		ZTGiantCommonUtils.ZTLog.i("payQuadaNia",
				"开始调用支付方法 " + ",线程id: " + Thread.currentThread().getId());
		// isPaying is a test-and-set, so this call also marks a payment as running; nothing in
		// this class resets it, so clearPaying must be called once a payment ends or later calls
		// keep returning false.
		if (isPaying()) {
			return false;
		}
		payInfo.setOpenid(userId);
		payInfo.setZoneId(zoneId);
		payInfo.setServerName(zoneName);
		payInfo.setAccount(account);
		payInfo.setCharName(charName);
		mInstancePayInfo = payInfo;
		// covertPayParams writes into mInstancePayInfo, which is the same object as payInfo here,
		// so it must follow the assignment above.
		this.covertPayParams(payInfo);
		this.mGameListener.payQuadaNia(mActivity, mInstancePayInfo, this,
				new ZTPayIntf() {
					public void payStart() {}

					public void payEnd(int payResult) {
						// Only result 0 triggers postPayQuadaNia; any other result does nothing,
						// and the paying flag stays set.
						if (payResult == 0) {
							postPayQuadaNia();
						}
					}
				});
		return true;
	}

	public boolean payQuadaNia(ZTPayInfo payInfo) {
		boolean ret = false;
		// 说明:该方法是连通角色信息，账户信息的支付方法，具体支付由各渠道集成。
		ZTGiantCommonUtils.ZTLog.i("payQuadaNia(ZTPayInfo payInfo)","开始调用支付方法");
		// isLogined is tested first so that, when nobody is logged in, isPaying is never reached
		// and the paying flag is not left set with no payment started.
		if (isLogined() && !isPaying()) {
			mInstancePayInfo = payInfo;
			this.covertPayParams(payInfo);
			this.mGameListener.payQuadaNia(mActivity, mInstancePayInfo, this,
					new ZTPayIntf() {
						public void payStart() {}

						public void payEnd(int payResult) {
							if (payResult == 0) {
								postPayQuadaNia();
							}
						}
					});
			ret = true;
		}

		return ret;
	}

	protected abstract void postPayQuadaNia();

	public void closeProgressBar() {
		// Dismisses only when the activity is still alive and the dialog exists and is showing;
		// otherwise the call does nothing.
		if (mActivity != null && !mActivity.isFinishing() && mProgress!= null && mProgress.isShowing()) {
			mProgress.dismiss();
		}
	}
	
	/**
	 * 游戏调用sdk的方法显示工具条
	 */
	public void toolBarQuadaNia() {
		Log.d("giant", "show toolbar quadania");
	}

	/**
	 * 游戏调用sdk的方法隐藏工具条
	 */
	public void hideToolBar() {
		Log.d("giant", "hide toolbar quadania");
	}

	/**
	 * 配置改变时调用
	 * 
	 */
	public void onConfigurationChangedQuadaNia(Configuration newConfig) {
		Log.d("giant", "onConfigurationChanged quadania");
	}

	/**
	 * 该渠道是否提供了退出框
	 * 
	 * @return true渠道提供退出框
	 */
	public boolean isHasQuitDialog() {
		return false;
	}

	/**
	 * 该渠道是否提供了切换账户接口
	 * 
	 * @return
	 */
	public boolean isHasSwitchAccountQuadaNia() {
		return false;
	}

	/**
	 * 该渠道是否提供了用户中心接口
	 * 
	 * @return
	 */
	public boolean isHasCenterQuadaNia() {
		return false;
	}

	/**
	 * 渠道端用户中心
	 */
	public void enterCenterQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("enterCenterQuadaNia", "开始调用用户中心方法");
	}

	/**
	 * 游戏调用sdk的超类的生命周期比如onPause...
	 */
	public void onPauseQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("onPause", "生命周期方法 onPause 被调用");
	}

	public void onStopQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("onStop", "生命周期方法 onStop 被调用");
	}

	public void onStartQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("onStart", "生命周期方法 onStart 被调用");
	}

	public void onRestartQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("onRestart", "生命周期方法 onRestart 被调用");
	}

	public void onResumeQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("onResume", "生命周期方法 onResume 被调用");
	}

	public void onSaveInstanceStateQuadaNia(Bundle outState) {
		ZTGiantCommonUtils.ZTLog.i("onSaveInstanceStateQuadaNia",
				"生命周期方法 onSaveInstanceStateQuadaNia 被调用");
	}

	public void onSaveInstanceState(Bundle outState) {
		ZTGiantCommonUtils.ZTLog.i("onSaveInstanceState",
				"生命周期方法 onSaveInstanceState 被调用");
	}

	// 调用方法名调用
	public void callMethodByName(String methodName, JSONObject param_json) {
		try {
			// getMethod finds only public methods taking a single JSONObject, including ones
			// declared by the runtime subclass; a missing method or an exception thrown by it is
			// printed and ignored.
			Method m = getInstance().getClass().getMethod(methodName,
					JSONObject.class);
			m.invoke(getInstance(), param_json);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onActivityResultQuadaNia(int requestCode, int resultCode,
			Intent data) {
		ZTGiantCommonUtils.ZTLog.i("onActivityResult", " 方法 onActivityResult 被调用");
	}

	public void onNewIntentQuadaNia(Intent intent) {
		ZTGiantCommonUtils.ZTLog.i("onNewIntent", " 方法 onNewIntent 被调用");

	}

	public void quitQuadaNia() {
		ZTGiantCommonUtils.ZTLog.i("quit", " 方法 quit 被调用");
		// 统一处理quit
		ZTMessage msg = new ZTMessage();
		msg.errcode = 0;
		// Code 4 with errcode 0 is queued for the listener on the main thread.
		sendMessage(4, msg);
	}

	/**
	 * 扫码登录，默认不支持，回调失败
	 */
	 public void scanCodeLogin()
	 {
		 ZTMessage ztmsg = new ZTMessage();
		 ztmsg.errcode = -1;
		 // Reports code 25 with errcode -1 through the singleton's handler, so it reaches the
		 // singleton's listener.
		 getInstance().sendMessage(25, ztmsg);
	 }
	 
	 public GiantUserInfo getLoginUserInfo()
	 {
		 // Returns an empty object when not logged in; otherwise every field comes from shared
		 // preferences, not from the user info store.
		 GiantUserInfo mGiantUserInfo = new GiantUserInfo();
		 if(isLogined())
		 {
			 try
			 {
				 mGiantUserInfo.setAccid(ZTSharedPrefs.getString(mActivity, "covert_accid"));
				 mGiantUserInfo.setChannel(getPlatform()+"");
				 mGiantUserInfo.setSign(ZTSharedPrefs.getString(mActivity, "sign"));
				 mGiantUserInfo.setToken(ZTSharedPrefs.getString(mActivity, "token"));
				 mGiantUserInfo.setEntity(ZTSharedPrefs.getString(mActivity, "giant_entity"));
			 }
			 catch(Exception e)
			 {}
		 }
		 return mGiantUserInfo;
		 
	 }

	private Context applicationContext;
	
	public final void enableDebugMode() {
		// Sets both flags, whereas a config.log value sets only isPrintLog, so getDebugMode can be
		// true while isDebugMode is false.
		isPrintLog = true;
		mDebugMode = true;
	}
	
	public final boolean getDebugMode() {
		return isPrintLog;
	}

	public static synchronized boolean newInstance(Activity activity) {
		// The user info store is rebuilt on every call, dropping earlier values before the
		// properties file is loaded; if the file can't be read, the IOException is printed and the
		// store stays empty.
		newUserInfoInstance();
		try {
			Properties pro = new Properties();
			InputStream inputStream = activity.getAssets().open("ztsdk_config.properties");
			try {
				pro.load(inputStream);
			} finally {
				inputStream.close();
			}
			mInstanceUserInfo.putAll(pro);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The lib is constructed only once; later calls reuse it and only rebind the activity.
		if (mInstanceLib == null) {
			Object obj;
			try {
				Constructor<?> constructor = Class.forName(mInstanceUserInfo.get("config.sdk.class")).getDeclaredConstructor();
				// setAccessible lets a subclass with a non-public no-argument constructor still be
				// created.
				constructor.setAccessible(true);
				obj = constructor.newInstance();
				// A configured class that is not an IZTLibBase leaves the instance null, so this
				// method returns false.
				if (obj instanceof IZTLibBase) {
					mInstanceLib = (IZTLibBase) obj;
				}
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		if (mInstanceLib != null) {
			mInstanceLib.mActivity = activity;
			mInstanceLib.mGameActivity = activity;

		}
		return (mInstanceLib != null);
	}

	private static void newUserInfoInstance() {
		Object obj;
		try {
			// The declared constructor is used so a non-public one can be reached; on failure the
			// previous store, or null, is kept.
			Constructor<?> constructor = ZTUserInfo.class.getDeclaredConstructor();
			constructor.setAccessible(true);
			obj = constructor.newInstance();
			
			if (obj instanceof ZTUserInfo) {
				mInstanceUserInfo = (ZTUserInfo)obj;
			}
			
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
	}
	
	public static synchronized void delInstance() {
		mInstanceLib = null;
		mInstanceUserInfo = null;
		mInstancePayInfo = null;
	}

	public static IZTLibBase getInstance() {
		return mInstanceLib;
	}

	public static ZTUserInfo getUserInfo() {
		return mInstanceUserInfo;
	}

	public static ZTPayInfo getPayInfo() {
		return mInstancePayInfo;
	}

	public void setActivity(Activity activity) {
		mActivity = activity;
		mLoginActivity = activity;
	}

	public boolean isLandscape() {
		return mIsLandScape;
	}

	public final Context getContext() {
		return mActivity;
	}

	public final String getAppName() {
		return mAppName;
	}

	/**
	 * Can be called from any thread; the message is handled later on the main thread by
	 * libBaseHandler.
	 */
	public final void sendMessage(int what, ZTMessage data) {
		Message msg = libBaseHandler.obtainMessage();
		msg.what = what;
		msg.obj = data;
		libBaseHandler.sendMessage(msg);
	}

	public Handler getBaseHandler()
	{
		return libBaseHandler;
	}
	
	/**
	 * super.dispatchMessage runs first so Runnables posted through this handler still execute;
	 * those messages carry no ZTMessage and never reach the listener.
	 */
	private Handler libBaseHandler = new Handler(Looper.getMainLooper()) {
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			if (mListener != null && msg.obj instanceof ZTMessage) {
				ZTMessage data = (ZTMessage) msg.obj;
				// 成功时附带设备信息
				if (data.errcode == 0
						&& 1 == msg.what) {

					try {
						data.put("mobile_type", URLEncoder.encode(
								ZTDeviceInfo.getInstance().getDeviceModel(), "UTF-8"));
						data.put("imei", ZTDeviceInfo.getInstance()
								.getDeviceId());
						data.put("ip",ZTDeviceInfo.getInstance().getAppIp());
						data.put("mac",ZTDeviceInfo.getInstance().getAppMac());

					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}else if (data.errcode == 0 && 3 == msg.what) {
						// 支付成功时附带订单号
						try {
							// With no current pay info this throws, the exception is printed, and
							// the listener is still called without an order id.
							data.put("order_id",mInstancePayInfo.getOrderId());
						} catch (Exception e) {
							e.printStackTrace();
						}
					
					
				}

				ZTGiantCommonUtils.ZTLog.i("libBaseHandler","dispatchMessage" + ", what:" + msg.what + ", errcode: "+data.errcode);
				if(data.getJson_obj() !=null)
				{
					ZTGiantCommonUtils.ZTLog.i("libBaseHandler","message: " + data.getJson_obj().toString());
				}
				
				mListener.onFinished(msg.what, data.errcode,
						data.getJson_obj());	
				
			}
		}

	};
	
	private synchronized boolean isPaying() {
		// Returns the previous value and always leaves the flag true: the first call returns
		// false, and each later call returns true until clearPaying.
		boolean ret = payIng;
		if (!payIng) {
			payIng = true;
		}

		return ret;
	}

	/**
	 * Shares the object lock with isPaying, so a reset can't interleave with a test-and-set.
	 */
	public synchronized void clearPaying() {
		payIng = false;
	}

	private boolean payIng = false;

	public boolean isDebugMode() {
		return mDebugMode;
	}

	public void queryTencentGamePoint() {
		// NA
	}

	public void noticeQuadaNiaService() {

	}

	// return true已调用，false 没调用
	public boolean createOrderQuadaNia(ZTPayInfo payInfo) {
		boolean ret = false;
		Log.d("giant", "createOrderQuadaNia");
		ZTGiantCommonUtils.ZTLog.i("createOrderQuadaNia(ZTPayInfo payInfo)","开始调用创建订单方法");
		if (isLogined()
				&& !isPaying()) {
			mInstancePayInfo = payInfo;
			this.covertPayParams(payInfo);
			this.mGameListener.payQuadaNia(mActivity, mInstancePayInfo, this,
					new ZTPayIntf() {
						public void payStart() {
						}

						public void payEnd(int payResult) {
							if (payResult == 0) {
								noticeQuadaNiaService();
							}
						}
					});
			ret = true;
		}
		return ret;
	}

	public boolean isDisplayGameDialog() {
		return false;
	}

	public void reclaimMemory() {
		ActivityManager am = (ActivityManager) mActivity
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfoList = am
				.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo processItem : processInfoList) {
			// Larger importance values mean less important processes, so only processes ranked
			// below service level have their packages killed.
			if (processItem.importance > ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE) {
				String[] packageList = processItem.pkgList;
				for (String item : packageList) {
					am.killBackgroundProcesses(item);
				}
			}
		}

	}

	public void saveZoneId(String openId, String gameId, String zoneId) {
		ZTBaseUtils.saveZoneId(mActivity, openId, gameId, zoneId);
	}

	public void getZoneIdforServices(String openId, String gameId,
			ZTNetCallBack iCallBack) {
		ZTBaseUtils.getZoneIdforServices(mActivity, openId, gameId, iCallBack);
	}

	@Deprecated
	public void setUidAndRoleId(String uid, String roleId) {
	}
	
	public void bindMobileQuadaNia()
	{
		Log.d("giant", "bind mobile quadania");
	}

	/*
	 * 获取玩家是否加入QQ群
	 */
	public void isHasJoinQQGroup() {
		// getUserInfo is static; it reads the game_id stored by initQuadaNia.
		String gameid = this.getUserInfo().get("game_id");
		int channelid = this.getPlatform();
		ZTBaseUtils.isHasJoinQQGroup(gameid, channelid);
	}

	/*
	 * 打开QQ群
	 */
	public void joinQQGroup() {
		ZTBaseUtils.joinQQGroup(mActivity);
	}

	public void realNameRegisterQuadaNia() {
		
	}
	
	public void antiAddictionQueryQuadaNia() {
		
	}
	
	public interface ZTNetCallBack {
		public void callBack(Bundle data);
	}

	public ZTNetCallBack mICallBack;

	public void setmICallBack(ZTNetCallBack mICallBack) {
		this.mICallBack = mICallBack;
	}

	public void openBBSZTGame(String gameid, String channelid) {
		ZTBaseUtils.openBBSZTGame(mActivity, gameid, channelid, isLogined());
	}

	public void payNotify(String amount, String order, String description) {
		
	}

	public void isHasWaiGua(String gameid, int channelid) {
		ZTBaseUtils.isHasWaiGua(mActivity,gameid, channelid);
	}
	/**
	 * Fills only blank fields, reading from payInfo but writing to mInstancePayInfo; callers
	 * assign payInfo to mInstancePayInfo first, so both name the same order.
	 */
	private void covertPayParams( ZTPayInfo payInfo) {
		
		 
		if (TextUtils.isEmpty(payInfo.getAdapter())) {
			mInstancePayInfo.setAdapter(getAdapter());
		}
		if (TextUtils.isEmpty(payInfo.getChannelId())) {
			mInstancePayInfo.setChannelId(getPlatform() + "");
		}
		if (TextUtils.isEmpty(payInfo.getServerName())) {
			mInstancePayInfo.setServerName(this.getUserInfo().get("zoneName"));
		}
		if (TextUtils.isEmpty(payInfo.getZoneId())) {
			// For example an order with zone id "" takes the zoneId last stored by a login, role
			// or setZoneId call.
			mInstancePayInfo.setZoneId(this.getUserInfo().get("zoneId"));
		}
		if (TextUtils.isEmpty(payInfo.getCharName())) {
			mInstancePayInfo.setCharName(this.getUserInfo().get("charname"));
		}

		if (TextUtils.isEmpty(payInfo.getGameId())) {
			mInstancePayInfo.setGameId(this.getUserInfo().get("game_id"));
		}
		if (TextUtils.isEmpty(payInfo.getOpenid())) {
			mInstancePayInfo.setOpenid(this.getUserInfo().get("accid"));
		}

		if(TextUtils.isEmpty(payInfo.getAccount()))
		{
			// If the last login type was "network", the network account is used; otherwise the
			// stored account is used only when it is non-empty, and the account is left blank
			// otherwise.
			if(ZTSharedPrefs.getString(mActivity, "lastlogintype").equals("network"))
				mInstancePayInfo.setAccount(ZTSharedPrefs.getString(mActivity, "networkaccount"));
			else if(!"".equals(ZTSharedPrefs.getString(mActivity, "account")))
				mInstancePayInfo.setAccount(ZTSharedPrefs.getString(mActivity, "account"));
		}
	}
}
