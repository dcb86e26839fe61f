/*
 * Tracks this device's push registration id and the user's push on/off choice. init registers a
 * non-exported receiver for two actions, starts the push service, then reapplies the stored
 * enabled flag through switchPush. A registration id can arrive through the receiver or through a
 * message posted to mPushHandler. Either path overwrites the cached pushId and persists it.
 * getPushId falls back to the stored id when the cache is empty, and unregisterReceivers undoes
 * the receiver registration made by init.
 */
package com.telrotor.sociallanguage.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import com.telrotor.sl.ane.push.PushResultData;
import com.telrotor.sl.ane.push.PushServiceController;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;

public class PushMD {
	private static final String TAG = "PushMD";
	
	private static final String CODE_REGISTRATION = "reg";

	/**
	 * Created without a looper argument, so it binds to the looper of the thread that first
	 * initializes this class; that thread must have one.
	 */
	private static Handler mPushHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			PushResultData data = (PushResultData) msg.obj;
			if (data == null) {
				return;
			}

			// Only results whose code is "reg" are used, and their level field carries the id.
			if (CODE_REGISTRATION.equals(data.code)) {
				pushId = data.level;
				SharedPreferenceMD.putPushId(pushId);
			}
		}
	};

	/**
	 * Null until a registration arrives or getPushId loads the stored id.
	 */
	private static String pushId = null;
	public static String getPushId()
	{
		// A null or empty cached id triggers a reload from preferences, whose default is null.
		if (StringUtil.isEmpty(pushId)) {
			pushId = SharedPreferenceMD.getPushId();
		}
		return pushId;
	}
	
	private static BroadcastReceiver mFrontReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (intent == null || action == null) {
				return;
			}

			Logger.d(TAG, "onReceive, ================== action: "
					+ action + "===================");
			// "PUSH_FRONT" is registered in the filter but has no handling here.
			if ("PUSH_FRONT".equals(action)) {

			} else if ("GCM_REGISTERED".equals(action)) { // GCM Push
				// Extract regID from intent
				pushId = intent.getStringExtra("regID");
				Logger.d(TAG, "pushID: " + pushId);
				SharedPreferenceMD.putPushId(pushId);
			}
		}
	};

	public static void init() {
		Logger.d(TAG, "======================== init ====================");

		Controller ctl = Controller.getInstance();

		IntentFilter filter = new IntentFilter();
		filter.addAction("PUSH_FRONT");
		filter.addAction("GCM_REGISTERED");
		// Registered on the controller context and not exported, so only broadcasts from this app
		// reach it.
		CompatUtil.registerReceiverNotExported(ctl, mFrontReceiver, filter);

		// initialize Push
		PushServiceController.initPush(ctl);
		
		// Push defaults to on when no choice has been stored, so the first init enables it.
		boolean enabled = SharedPreferenceMD.getPushEnabled();
		PushMD.switchPush(enabled);

	}

	public static void unregisterReceivers() {
		Controller ctl = Controller.getInstance();
		// Must follow init: Android throws IllegalArgumentException when unregistering a receiver
		// that is not registered.
		ctl.unregisterReceiver(mFrontReceiver);
	}

	public static void switchPush(boolean on)
	{
		Controller ctl = Controller.getInstance();

		String pushURL = ServiceUtil.PUSH_SERVER_TYPE();
		String deviceID = DeviceUtil.getDeviceId();
		
		// The choice is saved before the service call, so init restores this value on the next
		// start.
		SharedPreferenceMD.putPushEnabled(on);

		PushServiceController.switchPush(ctl, pushURL, "8812",
				"SOCIALLEARNING", deviceID, on);
	}
	
	

}
