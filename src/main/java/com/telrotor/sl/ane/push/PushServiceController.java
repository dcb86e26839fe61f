/*
 * Starts or stops the push NotificationService and keeps one front broadcast receiver registered
 * while push is on. All state is static and shared across calls: the last context, the last
 * service intent and the receiver, which is null whenever it is not registered. Each switchPush
 * call registers the receiver if needed, starts or stops the service, sets
 * NotificationService.isManuelStop and saves the choice under push_enabled, which MainActivity and
 * MyRestartReceiver read.
 */
package com.telrotor.sl.ane.push;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;

import com.telrotor.push.NotificationService;
import com.telrotor.sl.ane.push.receiver.MyPushFrontReceiver;
import com.telrotor.sl.ane.push.util.SLLogUtil;

public class PushServiceController {
	
	private static final String TAG = "PushServiceController";
		
	private static Intent serviceIntent = null;
	
	private static MyPushFrontReceiver mFrontReceiver = null;
	
	static Context appContext = null;
		
	public static void initPush( Context context )
	{
	}
	
	public static void switchPush(Context context, String url, String port, String module, String deviceID, boolean enabled)
	{
		
		SLLogUtil.d(TAG, "switchPush: " + enabled + ", deviceID: " + deviceID + ", url: " + url + ", port: " + port + ", module: " + module);
		
		appContext = context;
		
		// Registration uses the application context, so the receiver outlives the calling
		// activity; disabling clears the field so the next enable registers again.
		if( null == mFrontReceiver )
		{
			SLLogUtil.d(TAG, "null == mFrontReceiver init");
			mFrontReceiver = new MyPushFrontReceiver();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				appContext.getApplicationContext().registerReceiver(mFrontReceiver, new IntentFilter(PushUtil.ACTION_PUSH_FRONT), Context.RECEIVER_NOT_EXPORTED);
			} else {
				appContext.getApplicationContext().registerReceiver(mFrontReceiver, new IntentFilter(PushUtil.ACTION_PUSH_FRONT));
			}
		}
		
		try{
			
		    // The deviceID argument is discarded and replaced by PushUtil's lookup.
		    deviceID = PushUtil.getDeviceId( appContext );
			
			serviceIntent = new Intent(appContext, NotificationService.class);//com.telrotor.push.NotificationService	
	
			serviceIntent.putExtra("url", url); //host
			serviceIntent.putExtra("port", port); //port
			// The extra key is spelled moudle; MyRestartReceiver uses the same spelling.
			serviceIntent.putExtra("moudle", module);//module
			serviceIntent.putExtra("deviceID", deviceID);//deviceID 
		
			if ( enabled )
			{
				NotificationService.isManuelStop = false;
				appContext.startService(serviceIntent);
			} else {
				appContext.stopService(serviceIntent);
				if( null != mFrontReceiver)
				{
					appContext.getApplicationContext().unregisterReceiver( mFrontReceiver );
					mFrontReceiver = null;
				}
				NotificationService.isManuelStop = true;
			}
			
			SharedPreferences configPreferences = appContext.getSharedPreferences("config", Context.MODE_PRIVATE);
			SharedPreferences.Editor configEditor = configPreferences.edit();
			configEditor.putBoolean("push_enabled", enabled);
			configEditor.commit();
		} catch(Throwable ex) {
			SLLogUtil.d(TAG, ex.toString() );
		}
	}
}
