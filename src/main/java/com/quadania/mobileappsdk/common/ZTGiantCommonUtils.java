/*
 * Static helpers for the SDK's account screens. getMD5Str returns an MD5 hex digest of a string.
 * The login, registration, phone registration and password-change checks each stop at the first
 * broken rule, tell the user, and return false. Messages to the user go through ZTToast or
 * showDialogAlert, which post to the activity's UI thread so callers on any thread can use them.
 * ZTLog builds tagged lines carrying the calling thread's id. It prints them to logcat in debug
 * mode and, through writeLog, appends them to the file named by LogHTTPService.LOG_FILE in app
 * storage.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.quadania.mobileappsdk.sdk.logserver.LogHTTPService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 公共工具方法
 *
 */
public class ZTGiantCommonUtils {

	public static String TAG = ZTGiantCommonUtils.class.getSimpleName();
	
    /**
     * Hashes the UTF-8 bytes of str with MD5 and returns 32 lowercase hex characters (16 bytes,
     * two characters each). If MessageDigest has no MD5, the input string is returned as given.
     */
    public static String getMD5Str(String str) {
    	MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e){
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		if(messageDigest != null){
			// The MessageDigest class provides applications the functionality of a
	        // message digest algorithm, such as MD5 or SHA.
	        // Message digests are secure one-way hash functions that take arbitrary-sized
	        // data and output a fixed-length hash value.
			byte[] byteArray = messageDigest.digest();

			if(byteArray != null){
				StringBuilder md5StrBuff = new StringBuilder();
			    for (byte tmpObj : byteArray) {
							// Masking with 0xff stops negative bytes from sign-extending, so byte
							// -1 prints as ff rather than ffffffff. The %02x format pads 0x0a to
							// 0a so each byte is always two characters.
							md5StrBuff.append(String.format("%02x", (0x000000ff & tmpObj) ));
					}
					str = md5StrBuff.toString();
		    }
		}
    		
    	return str;
    }
	
	/**
	 * Checks network, then user name, then password, and stops at the first failure with a short
	 * toast. So with no network, an empty name is never reported.
	 */
	public static boolean loginValidate(Activity mActivity, String str_username, String str_passwd ){
       if (!ZTDeviceUtil.netIsAvailable(mActivity)) {
        	ZTToast.showShort(mActivity, "网路未连接，请检查网络");
        	return false;
        }else if (str_username == null || str_username.equals("") || str_username.length() <= 0) {
        	ZTToast.showShort(mActivity, "用户名不能为空");
            return false;
        }else if (str_passwd == null || str_passwd.equals("") || str_passwd.length() <= 0) {
        	ZTToast.showShort(mActivity, "密码不能为空");
            return false;
        }
        return true;
	}
	
	/**
	 * Unlike loginValidate, this does no network check. After the empty checks, only the
	 * password's format is tested.
	 */
	public static boolean registValidate(Activity activity, String username, String password){
		if (username == null || username.equals("") || username.length() < 0) {
        	ZTToast.showShort(activity, "输入帐号不能为空");
            return false;
		}else if (password == null || password.equals("") || password.length() < 0) {
        	ZTToast.showShort(activity, "输入密码不能为空");
            return false;
		}else{
			// Compile regular expression
			Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
			
			Matcher match_pass = patt_pass.matcher(password);
			if(!match_pass.matches()){
				ZTToast.showShort(activity, "密码格式错误，请输入数字或者字母");
	        	
	        	return false;
			}
		}
		return true;
	}
	
	/**
	 * Same order as loginValidate: network first, then phone number and captcha, both checked only
	 * for emptiness. The number's format is not tested here.
	 */
	public static boolean registerPhoneValidate(Activity activity, String phoneNum, String captcha){
       if (!ZTDeviceUtil.netIsAvailable(activity)) {
    	   	   ZTToast.showShort(activity, "网路未连接，请检查网络");
    	   	   return false;
       }else if (phoneNum == null || phoneNum.equals("") || phoneNum.length() < 0) {
    	   	   ZTToast.showShort(activity, "手机号不能为空");
    	   	   return false;
       }else if (captcha == null || captcha.equals("") || captcha.length() < 0) {
    	   	   ZTToast.showShort(activity, "验证码不能为空");
    	   	   return false;
       }
       return true;
    }
	
	/**
	 * Reports failures in a modal dialog titled 失败 instead of a toast. The new password must pass
	 * the same 6-to-20 letters-or-digits rule as registValidate.
	 */
	public static boolean changePasswordBySMSValidate(Activity activity, String account, String code, String newPwd){
		if (account == null || account.equals("")) {
        	showDialogAlert(activity, "失败", "手机号不能为空");
            return false;
		}else if (code == null || code.equals("")) {
        	showDialogAlert(activity, "失败", "验证码不能为空");
            return false;
    	}else if (newPwd == null || newPwd.equals("")) {
	        	showDialogAlert(activity, "失败", "新密码不能为空");
	            return false;
    	}else {
			// Compile regular expression
			Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
			
			Matcher match_pass = patt_pass.matcher(newPwd);
			if(!match_pass.matches()){
	        	showDialogAlert(activity, "失败", "密码格式错误，请输入数字或者字母");
	        	
	        	return false;
			}
    	}
		return true;
	}
	
	/**
	 * Checks account, old password and new password in that order. Only the new password is
	 * format-checked, so an old password that breaks the rule still passes.
	 */
	public static boolean changePasswordValidate(Activity activity, String account, String oldPwd, String newPwd){
		if (account == null || account.equals("")) {
        	showDialogAlert(activity, "失败", "账号不能为空");
            return false;
		}else if (oldPwd == null || oldPwd.equals("")) {
        	showDialogAlert(activity, "失败", "旧密码不能为空");
            return false;
    	}else if (newPwd == null || newPwd.equals("")) {
	        	showDialogAlert(activity, "失败", "新密码不能为空");
	            return false;
    	}else {
			// Compile regular expression
			Pattern patt_pass = Pattern.compile("^[0-9a-zA-Z]{6,20}$");
			
			Matcher match_pass = patt_pass.matcher(newPwd);
			
			if(!match_pass.matches()){
	        	showDialogAlert(activity, "失败", "密码格式错误，请输入数字或者字母");
	        	return false;
			}
    	}
		return true;
	}
	
	/**
	 * Logs and returns on a null activity. Otherwise it builds and shows the dialog inside
	 * runOnUiThread, because dialogs must be created on the UI thread; the 确定 button only
	 * dismisses it.
	 */
	public static void showDialogAlert(final Activity activity, final String title, final String content){
		if (activity == null) {
			Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
			return;
		}
		activity.runOnUiThread(new Runnable() {

			public void run() {
        		Builder dialogBuilder = new Builder(activity);
        		dialogBuilder.setTitle(title);
        		dialogBuilder.setMessage(content);
        		dialogBuilder.setPositiveButton("确定",
        			new DialogInterface.OnClickListener() {
        				@Override
        				public void onClick(DialogInterface dialog, int which) {
        					dialog.dismiss();
							
        				}
        		});
				
        		dialogBuilder.create().show();
			}
		});
    }
	
	/**
	 * Like showDialogAlert, both toasts skip a null activity with a warning and post to the UI
	 * thread, so background threads may call them.
	 */
	public static class ZTToast{
		//lengthType 1 Long 0 Short

		public static void showShort(final Activity activity,final String message){
			if (activity == null) {
				Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
				return;
			}
			activity.runOnUiThread(new Runnable() {
				
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		public static void showLong(final Activity activity,final String message){
			if (activity == null) {
				Log.w("exception", "activity is null 线程id：" + Thread.currentThread().getId());
				return;
			}
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
				}
			});
		}
		
	}
	
	public static class ZTLog{
	    
		/**
		 * 页面之间的方法调用
		 * @param methodName
		 * @param logMessage
		 */
		public static void d(String methodName,String logMessage) {
			// Builds 调用方法【name】-- message 线程id：N. Any exception here, including one from
			// IZTLibBase, is caught, and only the raw message goes out under the exception tag.
			try {
		        String logStr = "";
		        logStr += "调用方法【" + methodName + "】--";
		        logStr += " "+logMessage;
		        logStr += " 线程id：" + Thread.currentThread().getId();
		        
		        if(IZTLibBase.getInstance().getDebugMode()){
		        	Log.w("giant", logStr);
		        }
		        
		        // writeLog checks debug mode itself, so the file receives a line only when logcat
		        // does too.
		        writeLog(logStr);
			}catch (Exception e) {
				Log.w("exception", logMessage+" 线程id：" + Thread.currentThread().getId());
				e.printStackTrace();
			}
	    }
		
		/**
		 * 页面内的方法调用
		 * @param message
		 */
		public static void d(String message) {
			try {
	        if(IZTLibBase.getInstance().getDebugMode()){
	        	Log.w("giant", message+" 线程id：" + Thread.currentThread().getId());
	        }
	        // The file copy gets a 调用 -- prefix that the logcat line lacks.
	        writeLog("调用 -- " + message+" 线程id：" + Thread.currentThread().getId());
			}catch (Exception e) {
				Log.w("exception", message+" 线程id：" + Thread.currentThread().getId());
				e.printStackTrace();
			}
		}
		
		/**
		 * Builds the same line as d(methodName, logMessage) but logs it at info level; e below
		 * does the same at error level.
		 */
		public static void i(String methodName,String logMessage) {
			try {
		        String logStr = "";
		        logStr += "调用方法【" + methodName + "】--";
		        logStr += " "+logMessage;
		        
		        if(IZTLibBase.getInstance().getDebugMode()){
		        	Log.i("giant", logStr + " 线程id：" + Thread.currentThread().getId());
		        }
		        
		        writeLog(logStr + " 线程id：" + Thread.currentThread().getId());
			}catch (Exception e) {
				Log.w("exception", logMessage+" 线程id：" + Thread.currentThread().getId());
				e.printStackTrace();
			}
	    }
		
		public static void e(String methodName,String logMessage) {
			try {
		        String logStr = "";
		        logStr += "调用方法【" + methodName + "】--";
		        logStr += " "+logMessage;
		        
		        if(IZTLibBase.getInstance().getDebugMode()){
		        	Log.e("giant", logStr + " 线程id：" + Thread.currentThread().getId());
		        }
		        
		        writeLog(logStr + " 线程id：" + Thread.currentThread().getId());
			}catch (Exception e) {
				Log.w("exception", logMessage+" 线程id：" + Thread.currentThread().getId());
				e.printStackTrace();
			}
	    }
		
		/**
		 * While the log is on, appends the line with its time to the log file that
		 * LogHTTPService serves.
		 */
		private static synchronized void  writeLog(String msg){
			// Being static synchronized, writeLog appends lines from several threads one whole
			// line at a time. This debug check gates the file whatever the caller did.
			if(!IZTLibBase.getInstance().getDebugMode()){
				return;
			}
			// Millisecond timestamp formatted with Locale.US, so its digits stay ASCII whatever
			// the device locale.
			String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date()) + " " + msg + "\n";
			try {
				// The true flag opens the file for append, so it grows across calls. Each line
				// opens and closes its own stream.
				FileOutputStream out = new FileOutputStream(new File(IZTLibBase.getInstance().getContext().getFilesDir(), LogHTTPService.LOG_FILE), true);
				out.write(line.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				// the line is lost, as the other ZTLog paths lose theirs
			}
		}
	}
	
}
