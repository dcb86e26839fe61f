/*
 * Receives PUSH_FRONT broadcasts while PushServiceController keeps it registered, and logs their
 * title and content extras; it does nothing else with them.
 */
package com.telrotor.sl.ane.push.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telrotor.sl.ane.push.PushUtil;
import com.telrotor.sl.ane.push.util.SLLogUtil;

public class MyPushFrontReceiver extends BroadcastReceiver{

	private static final String TAG = "MyPushFrontReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		SLLogUtil.d(TAG, "onReceive---MyPushFrontReceiver-------");
        
		// Other actions are ignored; a missing extra logs as null.
		if(PushUtil.ACTION_PUSH_FRONT.equals( intent.getAction() )){
			String title = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");
			
			SLLogUtil.d(TAG, "title:" + title + ", content:" + content );
		}
	}
}
