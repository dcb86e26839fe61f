/*
 * Restarts NotificationService on a broadcast unless push was switched off. It rebuilds the
 * service intent from the config preferences, falling back to PushUtil's production host, port,
 * module and device id.
 */
package com.telrotor.sl.ane.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.telrotor.push.NotificationService;
import com.telrotor.sl.ane.push.PushUtil;

public class MyRestartReceiver extends BroadcastReceiver{
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences configPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		// A missing push_enabled key counts as on here, unlike MainActivity, which treats it as
		// off.
		boolean enabled = configPreferences.getBoolean("push_enabled", true);
		
		if ( enabled )
		{
			String url = configPreferences.getString("url", PushUtil.PUSH_ANDROID_IP_PRODUCT);
			String port = configPreferences.getString("port", PushUtil.PUSH_ANDROID_PORT);
			String moudle = configPreferences.getString("moudle", PushUtil.PUSH_ANDROID_MODULE);
	        String defaultDeviceID = PushUtil.getDeviceId( context );
	        String deviceID = configPreferences.getString("deviceID", defaultDeviceID);	
			
	        // The extra keys match those PushServiceController sets, including moudle.
	        Intent serviceIntent = new Intent(context, NotificationService.class);//com.telrotor.push.NotificationService	
	
			serviceIntent.putExtra("url", url); //host
			serviceIntent.putExtra("port", port); //port
			serviceIntent.putExtra("moudle", moudle);//module
			serviceIntent.putExtra("deviceID", deviceID);//deviceID 
		
			context.startService(serviceIntent);
		}
	}
}
