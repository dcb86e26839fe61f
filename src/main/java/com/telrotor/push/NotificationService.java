/*
 * Keeps one background DealerThread running for push delivery and turns its messages into
 * app-local broadcasts. onCreate registers receivers for connectivity, screen on/off and the
 * PUSH_NOTIFY action, and onDestroy unregisters them. Each onStartCommand stops the current thread
 * (unless isManuelStop is set) and then, on a worker thread, starts a new DealerThread from the
 * intent's url/port/deviceID extras, saving them to the "config" preferences. When the system
 * restarts the sticky service with a null intent, reCreateThread rebuilds the thread from those
 * saved preferences. The DealerThread gets two handlers that turn JSON messages into PUSH_FRONT or
 * PUSH_NOTIFY broadcasts.
 */
package com.telrotor.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.telrotor.sl.ane.push.PushUtil;
import com.telrotor.sl.ane.push.receiver.MyNetStateBroadcastReceiver;
import com.telrotor.sl.ane.push.receiver.MyPushNotifyReceiver;
import com.telrotor.sl.ane.push.receiver.MyScreenStateBroadcastReceiver;
import com.telrotor.sl.ane.push.util.SLLogUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class NotificationService extends Service {

	private static final String TAG = "NotificationService";
	
	/**
	 * Both receivers are registered in onCreate and must stay non-null until onDestroy unregisters
	 * them.
	 */
	private MyNetStateBroadcastReceiver		_netStateBroadcastReceiver;
	private MyScreenStateBroadcastReceiver 	_screenStateReceiver;
	
	
	/**
	 * Listens for the PUSH_NOTIFY broadcasts that pushNotifyHandler sends.
	 */
	private MyPushNotifyReceiver 			mNotifyReceiver = null;
	
	
	/**
	 * Connection settings from the last start intent that carried extras; also written to the
	 * "config" preferences so a restart can reuse them.
	 */
	private String _url							= "";
	private String _port						= "";
	private String _deviceID					= "";
	
	public DealerThread dealerThread;
	/**
	 * Static start guard: 0 means no DealerThread has been created since the last reset. It is set
	 * to 1 right before a thread is built, so _onStartCommand and reCreateThread create at most
	 * one thread until onStartCommand or onDestroy resets it to 0.
	 */
	private static int _dealerTreadCount		= 0;
	
    /**
     * When true, onStartCommand leaves the running DealerThread alone, and _onStartCommand then
     * only logs that a thread already exists.
     */
    public static boolean isManuelStop			= false;
	
    
    /**
     * Created at field initialisation, so it runs on the main thread, where Android creates
     * services. The message text must be a JSON object with string fields "payload" and "alert";
     * if either is absent, get returns null and the following getAsString throws.
     */
    private Handler pushFrontHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			
			String message = msg.obj.toString();
			
			JsonObject pushMessage = null;
			JsonElement pushPayload = null;
			JsonElement pushTitle=null;
			
			
			// Example: {"payload":"Hi","alert":"Sale"} becomes extras title="Hi" and
			// content="Sale".
			pushMessage = new JsonParser().parse(message).getAsJsonObject();
			
			pushTitle = pushMessage.get("payload");
			String strTitle = pushTitle.getAsString();
			
			pushPayload = pushMessage.get("alert");
			String strPayload = pushPayload.getAsString();
			
			SLLogUtil.d(TAG,"send push_front intent===");
			
			Intent data = new Intent();
			data.setAction("PUSH_FRONT");
			// Setting the package limits delivery to receivers inside this app.
			data.setPackage(getPackageName());
			data.putExtra("title", strTitle);
			data.putExtra("content", strPayload);
			
			sendBroadcast(data);

		}
    };
    
    /**
     * Parses messages the same way as pushFrontHandler, but broadcasts PUSH_NOTIFY, which
     * mNotifyReceiver registered in onCreate picks up.
     */
    private Handler pushNotifyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			
			String message = msg.obj.toString();
			
			JsonObject pushMessage = null;
			JsonElement pushPayload = null;
			JsonElement pushTitle=null;
			
			
			pushMessage = new JsonParser().parse(message).getAsJsonObject();
			
			pushTitle = pushMessage.get("payload");
			String strTitle = pushTitle.getAsString();
			
			pushPayload = pushMessage.get("alert");
			String strPayload = pushPayload.getAsString();
			
			SLLogUtil.d(TAG,"send push_notify intent===");

			Intent data = new Intent();
			data.setAction("PUSH_NOTIFY");
			data.setPackage(getPackageName());
			data.putExtra("title", strTitle);
			data.putExtra("content", strPayload);
			sendBroadcast(data);
		}
    };
    
	@Override
	public void onCreate() {
		SLLogUtil.d(TAG, "onCreate");
		
		IntentFilter netstateFilter = new IntentFilter();
		netstateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		_netStateBroadcastReceiver = new MyNetStateBroadcastReceiver();
		registerReceiver(_netStateBroadcastReceiver, netstateFilter);
		
		
		
		IntentFilter screenStateFilter = new IntentFilter();
		screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenStateFilter.addAction(Intent.ACTION_SCREEN_ON);
		_screenStateReceiver = new MyScreenStateBroadcastReceiver();
		registerReceiver(_screenStateReceiver, screenStateFilter);

		SLLogUtil.d(TAG,"null == mNotifyReceiver init");
		mNotifyReceiver = new MyPushNotifyReceiver(getApplication());
		// From API 26 onward, the receiver is registered with RECEIVER_NOT_EXPORTED, so only
		// broadcasts from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver(mNotifyReceiver, new IntentFilter("PUSH_NOTIFY"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mNotifyReceiver, new IntentFilter("PUSH_NOTIFY"));
		}

		super.onCreate();
	}

	/**
	 * Under the service lock, any old thread is stopped and the guard is reset, so that
	 * _onStartCommand sees dealerThread == null and builds a thread with the new settings.
	 * START_STICKY makes the system recreate the service after it is killed, calling this again
	 * with a null intent.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		SLLogUtil.d(TAG,"onStartCommand, flags:" + flags + ", startId:" + startId + ", Intent: " + intent);
		synchronized (this) {
		if(dealerThread == null || isManuelStop){
			
		}else{
			dealerThread.stopAll(true);
			dealerThread = null;
			_dealerTreadCount = 0;
		}
		}
		
		// The startup work runs off the main thread. Because _onStartCommand is synchronized on
		// the service, overlapping starts run one after another.
		new Thread(new Runnable()
		{
			@Override
			public void run() {
				_onStartCommand(intent, flags, startId);
			}
		}).start();
		
		super.onStartCommand(intent, flags, startId);
    	return START_STICKY;
	}

	/**
	 * Returns -1 when a thread already exists, and 1 when it took the intent or restart path or
	 * caught an Error.
	 */
	private synchronized int _onStartCommand(Intent intent, int flags, int startId) {
		
		SLLogUtil.d(TAG, "_onStartCommand, flags:" + flags + ", startId:" + startId);
		
		try {
			int ret = -1;
			if(dealerThread == null) {
		        if (intent != null) {
		        	SLLogUtil.d(TAG, "_onStartCommand, intent != null");
		        	ret = 1;
		    		// The intent is expected to carry extras with the string keys url, port and
		    		// deviceID.
		    		Bundle extras = intent.getExtras();
		    		
		    		_url = extras.getString("url");
		    		_port = extras.getString("port");
		    		_deviceID = extras.getString("deviceID");
		    		
		    		SharedPreferences configPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
		    		SharedPreferences.Editor configEditor = configPreferences.edit();
		    		configEditor.putString("url", _url);
		    		configEditor.putString("port", _port);
		    		configEditor.putString("deviceID", _deviceID);
		    		// commit writes synchronously, so the settings are stored before the thread
		    		// starts and are there for reCreateThread after a restart.
		    		configEditor.commit();
		    		
		    		if(_dealerTreadCount == 0) {
		    			_dealerTreadCount++;

		    			dealerThread = new DealerThread(this.getApplicationContext(), _url, _port, _deviceID, false, pushFrontHandler, pushNotifyHandler);
		    			dealerThread.start();
		    		}
		    	} else {
		    		SLLogUtil.d(TAG, "_onStartCommand, intent == null==============================");
		    		ret = 1;
		    		// A null intent means a sticky restart, so the settings come from the
		    		// preferences instead of from extras.
		    		NotificationService.this.reCreateThread();
		    	}				
			} else {
	    		SLLogUtil.d(TAG, "_onStartCommand, already has dealerThread==============================");
	    	}
			return ret;
		} catch (Error e) {
			SLLogUtil.d(TAG,"onStartCommand,e: " + e.toString());
			return 1;
		}	
	}
	
	/**
	 * Builds a DealerThread from the saved "config" preferences, using fixed defaults for url and
	 * port when they are absent. It does nothing while the guard is already 1.
	 */
	public synchronized void reCreateThread() {
	
		SLLogUtil.d(TAG, "reCreateThread, _dealerTreadCount: " + _dealerTreadCount);
		
		if(_dealerTreadCount == 0) {
			_dealerTreadCount++;
			
			SharedPreferences configPreferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);
			String url = configPreferences.getString("url", "203.0.113.10");
			String port = configPreferences.getString("port", "8812");
			// The device-ID fallback is computed even when a saved deviceID exists.
			String defaultDeviceID = PushUtil.getDeviceId(getApplicationContext());
			String deviceID = configPreferences.getString("deviceID", defaultDeviceID);
			
			dealerThread = new DealerThread(this.getApplicationContext(), url, port, deviceID, false, pushFrontHandler, pushNotifyHandler);
			dealerThread.start();
		}
	}
	
	@Override
	public void onDestroy() {
		SLLogUtil.d(TAG,"Service destroyed!");
		
		// Unregistering requires that onCreate registered all three receivers.
		this.unregisterReceiver(_netStateBroadcastReceiver);
		this.unregisterReceiver(_screenStateReceiver);
		this.unregisterReceiver(mNotifyReceiver);

		if(_screenStateReceiver != null) {
			_screenStateReceiver.onDestroy();
		}
		
		if(dealerThread != null){
			dealerThread.stopAll(true);
			dealerThread = null;
		}
		
		// The guard is static, so it is reset here; otherwise a later service instance would skip
		// starting its thread.
		_dealerTreadCount = 0;
	
		super.onDestroy();
	}

	/**
	 * Returns null, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
