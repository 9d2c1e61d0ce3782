/*
 * Creates a cancelable ProgressDialog and queues its show on the UI thread only if the activity is
 * not finishing. The dialog is returned before it appears, so callers keep it to dismiss later;
 * any failure during setup returns null.
 */
package com.quadania.mobileappsdk.common;

import android.app.Activity;
import android.app.ProgressDialog;

import com.quadania.mobileappsdk.common.ZTGiantCommonUtils.ZTLog;

public class ZTProgressUtil {
	public static ProgressDialog show(final Activity activity,String title,String message){
		ProgressDialog pd = null;
		try 
		{
	    	pd = new ProgressDialog(activity);
	    	if (pd.isShowing()) {
				pd.dismiss();
			}
	    	
	    	ZTLog.d("ProgressDialog show", " pd success--> "+pd);
	    	
	        if(title != null)
	        {
	            pd.setTitle(title);
	        }
	        pd.setMessage(message);
	        pd.setCancelable(true);	
	        
	        if(pd != null  && activity != null && !activity.isFinishing()){
	        	final ProgressDialog pd2 = pd;
	        	
	        	// show runs later on the UI thread, and an exception there is printed, not passed
	        	// back to the caller.
	        	activity.runOnUiThread(new Runnable() {
					
					public void run() {
				        	try{
				        		pd2.show();
				        	}catch(Exception e){
				        		e.printStackTrace();
				        	}
					}
				});
	        }
		}catch (Exception e) {
			ZTLog.d("ProgressDialog show", " pd Exception--> ");
			pd = null;
		}
		return pd;
}
}
