/*
 * Holds the push server hosts, port, module name and broadcast action names shared by the
 * controller and receivers, plus a device id lookup.
 */
package com.telrotor.sl.ane.push;

import android.content.Context;
import android.provider.Settings;

public class PushUtil {

	public static final String PUSH_ANDROID_IP_DEV = "203.0.113.10";
	public static final String PUSH_ANDROID_IP_TEST = "203.0.113.30";
	public static final String PUSH_ANDROID_IP_PRODUCT = "203.0.113.20";
	
	public static final String PUSH_ANDROID_PORT = "8812";
	public static final String PUSH_ANDROID_MODULE = "SOCIALLEARNING";
	
	//google gcm
	public static final String ACTION_PUSH_REGISTERED = "GCM_REGISTERED";
	
	//push server
	public static final String ACTION_PUSH_FRONT = "PUSH_FRONT";
	
	/**
	 * Returns "" for a null context, otherwise the platform's ANDROID_ID for this device.
	 */
	public static String getDeviceId(Context context){
		if(context == null){
			return "";
		}
		String idString = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	    
		return idString;
	}
}
