/*
 * Runs the version-4 login and order-creation requests. The public convertAccount and payQuadaNia
 * build RequestParams from device data, user info, the promoter id, the ad id and caller input.
 * Each then hands off to a private overload of the same name, which sends an HTTP GET and handles
 * the reply. On a network error, an overload switches domain through DomainUtil and calls itself
 * again with count + 1, until count reaches DomainUtil.maxLoginDomain. Both flows share mProgress,
 * and every response path closes it through dismiss before it reports the outcome.
 */
package com.quadania.mobileappsdk.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.text.TextUtils;

import com.quadania.mobileappsdk.common.DomainUtil;
import com.quadania.mobileappsdk.common.IZTLibBase;
import com.quadania.mobileappsdk.common.ZTConsts;
import com.quadania.mobileappsdk.common.ZTDeviceInfo;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils;
import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;
import com.quadania.mobileappsdk.common.ZTMessage;
import com.quadania.mobileappsdk.common.ZTPayInfo;
import com.quadania.mobileappsdk.common.ZTProgressUtil;
import com.quadania.mobileappsdk.common.ZTPromoterUtils;
import com.quadania.mobileappsdk.common.ZTSharedPrefs;
import com.quadania.mobileappsdk.http.AsyncHttpClient;
import com.quadania.mobileappsdk.http.RequestParams;
import com.quadania.mobileappsdk.http.ZTNewAsyncHttpResponseHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class QuadaNia4 implements QuadaNiaListener {
	/**
	 * Holds the dialog last shown by either the login or the pay flow; dismiss closes it and sets
	 * it back to null.
	 */
	private ProgressDialog mProgress;
	
	@Override
	public int getCurrentVersion() {
		// Identifies this handler as protocol version 4, which matches the V4 config constants
		// used to build both URLs.
		return 4;
	}

	/*
	 * 服务器地址 ，支付
	 */
	@Override
	public String getPayUrl() {
		// Read afresh on every attempt, including retries, because each request calls this method
		// again.
		return ZTConsts.Config.CONFIG_V4_CREATE_ORDER_URL
				+ "/service/create";
	}

	/*
	 * 服务器地址 ，登陆
	 */
	@Override
	public String getConvertUrl() {
		return ZTConsts.Config.CONFIG_V4_LOGIN_URL
				+ "/service/v2/login";
	}

	@Override
	public void convertAccount(final Activity mActivity,
			final IZTLibBase ztBase, HashMap<String, Object> extraMap,
			HashMap<String, Boolean> controlSuccessMap,
			final ZTConvertSimple listener) {
		ZTLog.d("convertAccount", "开始登陆。。。");
		RequestParams params = new RequestParams();
		// The adapter is sent only when it is non-empty, so a blank adapter leaves the parameter
		// out.
		if (!TextUtils.isEmpty(IZTLibBase.getInstance().getAdapter())) {
			params.put("adapter", IZTLibBase.getInstance().getAdapter());
		}
		// Concatenating with "" turns the platform value into its string form for the request.
		params.put("channel_id", IZTLibBase.getInstance().getPlatform() + "");
		params.put("game_id", IZTLibBase.getUserInfo().get("game_id"));
		params.put("verify_type", "offline_sign,http_token");
		params.put("os_type", "android");
		params.put("device_type", ZTDeviceInfo.getInstance().getDeviceModel());
		params.put("device_udid", ZTDeviceInfo.getInstance().getDeviceId());
		String adId = IZTLibBase.getUserInfo().get("config.ad_id");
		// The value returned by getInstance is not kept; the promoter id is read through the
		// static calls after init, and it is sent only when non-empty.
		ZTPromoterUtils.getInstance();
		ZTPromoterUtils.init();
		String promoterId = ZTPromoterUtils.getPromoterId();
		if (!TextUtils.isEmpty(promoterId)) {
			params.put("promoter_id", promoterId);
		}
		// Unlike the promoter id, the ad id is sent whenever it is non-null, even when it is
		// empty.
		if (adId != null) {
			params.put("ad_id", adId);
		}

		// Caller extras are added after the fixed fields, each one converted to text with + "".
		if (extraMap != null && extraMap.size() > 0) {
			Iterator<String> it = extraMap.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				// Null values and values whose text form is empty are dropped.
				if (extraMap.get(key) != null && !TextUtils.isEmpty((extraMap.get(key)) + "")) {
					params.put(key, extraMap.get(key) + "");
				}
			}
		}

		ZTLog.d("convertAccount", "请求参数：" + params.toString());

		// The dialog is shown only when the map is non-null and lacks "isVisiableProgress", so a
		// null map shows none. If show throws, the exception is swallowed and login goes on
		// without a dialog.
		if (null != controlSuccessMap
				&& !controlSuccessMap.containsKey("isVisiableProgress")) {
			try {
				ZTLog.d("convertAccount ", " mProgress 是否在主线程： "
						+ (Thread.currentThread() == Looper.getMainLooper()
								.getThread()));
				mProgress = ZTProgressUtil.show(mActivity, "", "登录中...");
				ZTLog.d("convertAccount ", " mProgress success ");
			} catch (Exception e) {
				ZTLog.d("convertAccount ", " mProgress exception");
			}
		}
		// The first attempt starts at count 1. Retries run through the private overload, which
		// shows no dialog of its own.
		convertAccount(mActivity, ztBase, extraMap, controlSuccessMap,
				listener, params, 1);
	}

	/**
	 * 
	 * @param count
	 *            用于尝试故障域名的计数器
	 */
	private void convertAccount(final Activity mActivity,
			final IZTLibBase ztBase, final HashMap<String, Object> extraMap,
			final HashMap<String, Boolean> controlSuccessMap,
			final ZTConvertSimple listener, final RequestParams params,
			final int count) {
		// A new client is created for each attempt, so a retry shares no client state with the
		// earlier request.
		final AsyncHttpClient client = new AsyncHttpClient();
		ZTLog.d("convertAccount", "url: " + getConvertUrl());

		client.get(getConvertUrl(), params,
				new ZTNewAsyncHttpResponseHandler(mActivity) {
					@Override
					public void onSuccess(int statusCode, String content) {
						QuadaNia4.this.dismiss(mActivity);

						try {
							ZTLog.i("convertAccount", "网络返回数据：" + content);
							JSONObject jsonObject = new JSONObject(content);
							// A reply without "code" keeps -1 and takes the failure branch.
							int code = -1;
							if (jsonObject.has("code")) {
								code = jsonObject.getInt("code");
							}

							if (code == 0) {
								// The parsed openid and token are saved into user info as "accid"
								// and "token" before any message is built.
								ZTSDK sdk = ParseJson.parseJson4(jsonObject);
								IZTLibBase.getUserInfo().set("accid",
										sdk.openid);
								IZTLibBase.getUserInfo().set("token", sdk.token);
								// Having the "account" key in controlSuccessMap skips saving the
								// account to shared preferences; a null map has no keys.
								if (null == controlSuccessMap || !controlSuccessMap.containsKey("account")) {
									ZTLog.d("convertAccount",
											"convertAccount accout put value...");
									ZTSharedPrefs.putPair(mActivity, "account",
											sdk.account);
								}
								ZTMessage msg = new ZTMessage();
								msg.errcode = 0;
								msg.put("action", "login");
								msg.put("channel", IZTLibBase.getInstance()
										.getPlatform());
								msg.put("accid", sdk.openid);
								// The message's "account" field is always this fixed text;
								// sdk.account is used only for shared preferences and "viewName".
								msg.put("account", "默认账号");
								msg.put("token", sdk.token);
								if (jsonObject.has("entity")) {
									JSONObject entity = jsonObject
											.getJSONObject("entity");
									msg.put("entity", entity);
								}
								if (jsonObject.has("sign")) {
									String sign = jsonObject.getString("sign");
									msg.put("sign", sign);
								}

								/* gaplay */
								String gaplay = IZTLibBase.getUserInfo().get(
										"gaplaySignSwitch");
								// gaplaySign and viewName are added only when the user-info switch
								// is exactly "1" and the reply has a "gaplaySign" key.
								if (!TextUtils.isEmpty(gaplay)
										&& gaplay.equals("1")
										&& jsonObject.has("gaplaySign")) {
									String gaplaySign = jsonObject
											.optString("gaplaySign");
									msg.put("gaplaySign", gaplaySign);
									msg.put("viewName", sdk.account);
								}

								// The device model is URL-encoded as UTF-8; if encoding throws,
								// "mobile_type" is simply left out of the message.
								try {
									msg.put("mobile_type", URLEncoder.encode(
											ZTDeviceInfo.getInstance()
													.getDeviceModel(), "UTF-8"));
								} catch (Exception e) {
								}
								msg.put("imei", ZTDeviceInfo.getInstance()
										.getDeviceId());
								msg.put("ip", ZTDeviceInfo.getInstance()
										.getAppIp());
								msg.put("mac", ZTDeviceInfo.getInstance()
										.getAppMac());

								// With "send_message" present, the message is attached to sdk for
								// the listener and no message 1 is sent. Otherwise the listener
								// runs first, then message 1 is sent.
								if (null != controlSuccessMap && controlSuccessMap
										.containsKey("send_message")) {
									sdk.message = msg;
									if (null != listener) {
										listener.onSuccess(sdk, ztBase);
									}
								} else {
									if (null != listener) {
										listener.onSuccess(sdk, ztBase);
									}
									ztBase.sendMessage(1, msg);
								}
								ZTLog.e("convertAccount",
										"登陆成功，发送ZTGAME_LOGIN成功信息 ");
							} else {
								// A non-zero code goes to the int overload of onSuccess, not to
								// onFailure, and no message is sent.
								if (null != listener) {
									listener.onSuccess(code, ztBase);
								}
								ZTLog.e("convertAccount",
										"登陆失败，发送ZTGAME_LOGIN失败信息： "
												+ jsonObject.toString());
							}
						} catch (JSONException e) {
							// Malformed JSON, or a missing field that the parser reads with a get
							// call, is reported through onFailure along with the raw response
							// text.
							e.printStackTrace();
							ZTLog.e("convertAccount", "登陆异常： " + e.getMessage());
							if (null != listener) {
								listener.onFailure(e, content, ztBase);
							}
						}

					}

					/**
					 * 此方法是重写父类的方法，用于登录接口遍历所有域名
					 */
					@Override
					public void onNetErrorResponse(Throwable e, String content) {
						QuadaNia4.this.dismiss(mActivity);
						// For example, with maxLoginDomain = 3 the requests run with count 1, 2
						// and 3, so there are two domain switches before onFailure.
						if (count < DomainUtil.maxLoginDomain) {
							DomainUtil.getInstance().switchLogindomain();
							convertAccount(mActivity, ztBase, extraMap,
									controlSuccessMap, listener, params,
									count + 1);
						} else {// 接口尝试了所有域名后都访问失败
							if (null != listener) {
								listener.onFailure(e, content, ztBase);
							}
							ZTLog.e("convertAccount onNetErrorResponse", "登陆失败");
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// A non-network failure is not retried on another domain.
						QuadaNia4.this.dismiss(mActivity);
						if (null != listener) {
							listener.onFailure(error, content, ztBase);
						}
						ZTLog.e("convertAccount", "登陆失败");

					}
				});
	}

	@Override
	public void payQuadaNia(final Activity mActivity, ZTPayInfo payInfo,
			final IZTLibBase libBase, final ZTPayIntf payIntf) {
		RequestParams params = new RequestParams();
		params.put("adapter", payInfo.getAdapter());
		params.put("channel_id", payInfo.getChannelId());
		params.put("openid", payInfo.getOpenid());
		params.put("os_type", "android");
		params.put("server_name", payInfo.getServerName());
		params.put("character", payInfo.getCharName());
		if (payInfo.getToken() != null) {
			params.put("vendor_access_token", payInfo.getToken());
		}
		params.put("game_id", payInfo.getGameId());
		params.put("zone_id", payInfo.getZoneId());
		// uid repeats the openid under a second name.
		params.put("uid", payInfo.getOpenid());// only for v4
		params.put("account", payInfo.getAccount());

		// The amount is divided by 100 as a float, so 650 becomes "6.5" and 100 becomes "1.0".
		params.put("amount", String.valueOf(payInfo.getAmount() / 100f));
		params.put("product_name", payInfo.getProductName());
		params.put("product_id", payInfo.getProductId());
		params.put("extra", payInfo.getExtra());
		params.put("ip", ZTDeviceInfo.getInstance().getAppIp());
		params.put("mac", ZTDeviceInfo.getInstance().getAppMac());
		params.put("imei", ZTDeviceInfo.getInstance().getDeviceId());
		ZTPromoterUtils.getInstance();
		ZTPromoterUtils.init();
		String promoterId = ZTPromoterUtils.getPromoterId();
		if (null != promoterId && !"".equals(promoterId))
			params.put("promoter_id", promoterId);
		String adId = IZTLibBase.getUserInfo().get("config.ad_id");
		if (adId != null) {
			params.put("ad_id", adId);
		}
		// 渠道可选实现的下单前处理
		Method method = null;
		// getMethod finds only a public PreOrder(RequestParams) on the instance's runtime class,
		// which may add to or change params. If it is absent, this step is skipped.
		try {
			method = IZTLibBase.getInstance().getClass()
					.getMethod("PreOrder", RequestParams.class);
		} catch (NoSuchMethodException e) {
		}
		if (null != method) {
			// Errors raised by PreOrder are printed and the order request still goes ahead.
			try {
				method.invoke(IZTLibBase.getInstance(), params);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		}
		// payStart is called once, before the first attempt, and not again on retries.
		payIntf.payStart();
		payQuadaNia(mActivity, libBase, payIntf, params, 1);
	}

	private void payQuadaNia(final Activity mActivity, final IZTLibBase libBase,
			final ZTPayIntf payIntf, final RequestParams params, final int count) {
		final AsyncHttpClient client = new AsyncHttpClient();
		// Each attempt, including each retry, shows a new dialog, unlike the login retries.
		mProgress = ZTProgressUtil.show(mActivity, "", "前往充值,请稍等...");
		ZTLog.i("payQuadaNia(ZTPayInfo payInfo)", "支付参数: " + getPayUrl() + "?"
				+ params.toString());
		client.get(getPayUrl(), params,
				new ZTNewAsyncHttpResponseHandler(mActivity) {
					@Override
					public void onFailure(Throwable e, String response) {

						QuadaNia4.this.dismiss(mActivity);
						// failure clears the paying state and sends message 3 with errcode -1;
						// this path is not retried.
						failure();
					}

					private void failure() {
						libBase.clearPaying();
						ZTMessage msg = new ZTMessage();
						msg.errcode = -1;
						libBase.sendMessage(3, msg);
					}

					@Override
					public void onNetErrorResponse(Throwable e, String content) {
						ZTLog.e("onNetErrorResponse", "网络无法访问：" + content);
						QuadaNia4.this.dismiss(mActivity);
						// Pay retries use the same maxLoginDomain limit but switch through
						// switchPayDomain.
						if (count < DomainUtil.maxLoginDomain) {
							DomainUtil.getInstance().switchPayDomain();
							payQuadaNia(mActivity, libBase, payIntf, params,
									count + 1);
						} else {// 接口尝试了所有域名后都访问失败
							failure();
							ZTLog.e("payQuadaNia onNetErrorResponse", "支付失败");
						}
					}

					// onSuccess
					@Override
					public void onSuccess(int statusCode, String content) {
						ZTLog.i("payQuadaNia(ZTPayInfo payInfo)", "网络返回数据: "
								+ content);
						QuadaNia4.this.dismiss(mActivity);
						// The paying state is cleared as soon as any reply arrives, before the
						// body is parsed.
						IZTLibBase.getInstance().clearPaying();

						try {
							JSONObject jsonObject = new JSONObject(content);
							int code = -1;
							if (jsonObject.has("code")) {
								code = jsonObject.getInt("code");
							}

							// A non-zero code fails the payment as message 3 with errcode -1.
							if (code == 0) { // 支付请求成功
								// The optional "extra" object is stored on the shared pay info for
								// later steps.
								if (jsonObject.has("extra")) {
									IZTLibBase.getPayInfo().setJsonExtra(
											jsonObject.getJSONObject("extra"));
								}
								// getString throws when "order_id" is missing, which leads to the
								// catch block's alert and failure; an empty id gets its own alert
								// below.
								final String order_id = jsonObject
										.getString("order_id");
								if (order_id == null
										|| order_id.length() == 0) {
									ZTGiantCommonUtils.showDialogAlert(mActivity,
											"错误", "创建订单失败");
									failure();
								} else {
									IZTLibBase.getPayInfo()
											.setOrderId(order_id);
									// Posting to the base handler sends message 19 with the order
									// id, then payEnd(0), on that handler's thread.
									libBase.getBaseHandler().post(
											new Runnable() {
												@Override
												public void run() {
													// 调用SDK处理
													ZTMessage msg = new ZTMessage();
													msg.errcode = 0;
													msg.put("order_id", order_id);
													libBase.sendMessage(19,
															msg);
													payIntf.payEnd(0);
												}
											});
								}
							} else {
								failure();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							ZTGiantCommonUtils.showDialogAlert(mActivity, "错误",
									"Json解析失败");
							failure();
						}

					}

				});
	}

	// 关闭Progress
	private void dismiss(Activity mActivity) {
		// If the activity is gone or finishing, nothing is closed and mProgress keeps its
		// reference. If dismiss throws, the field is not set to null.
		if (null != mProgress && null != mActivity
				&& !mActivity.isFinishing()) {
			try {
				mProgress.dismiss();
				mProgress = null;
			} catch (Exception e) {
			}
		}
	}

}
