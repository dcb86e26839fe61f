/*
 * Turns PUSH_NOTIFY broadcasts into a system notification whose tap opens the app's
 * SplashActivity, with the title as message and an isFromPush flag. The small icon id is found by
 * reflection on the host package's R class, so the notification uses whatever drawable named icon
 * that package defines.
 */
package com.telrotor.sl.ane.push.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.telrotor.sl.ane.push.util.SLLogUtil;

public class MyPushNotifyReceiver extends BroadcastReceiver {
	
	private static final String TAG = "MyPushNotifyReceiver";

	private Context mContext;

	public MyPushNotifyReceiver(Context context) {
		mContext = context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		SLLogUtil.d("dana", "onReceive---MyPushNotifyReceiver-------");

		if (intent.getAction().equals("PUSH_NOTIFY")) {
			String title = intent.getStringExtra("title");
			String content = intent.getStringExtra("content");

			SLLogUtil.d("dana", "title:" + title + ", content:" + content);

			Intent notificationIntent = null;
			try {
				SLLogUtil.d("dana",
						"onReceive---context.getPackageName(): "
								+ context.getPackageName());
				notificationIntent = new Intent(context,
						Class.forName("com.telrotor.sociallanguage.view.SplashActivity")); // 设置要启动的
				// Activity
				notificationIntent.putExtra("message", title);
				notificationIntent.putExtra("isFromPush", true);

				// NEW_TASK is needed because a receiver context has no activity task; CLEAR_TOP
				// reuses an existing SplashActivity by clearing the activities above it.
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			// With request code 0 and FLAG_UPDATE_CURRENT, each push replaces the extras of the
			// one pending intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
					notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT); // 设置PendingIntent

			int ressourceID = getResourseIdByName(context.getPackageName(),
					"drawable", "icon");

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					context);
			mBuilder.setContentIntent(contentIntent)
					.setSmallIcon(ressourceID)// 设置通知小ICON
					.setContentTitle(title).setContentText(content)
					.setWhen(System.currentTimeMillis());

			NotificationManager nm = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);

			Notification notifi = mBuilder.build();
			
			notifi.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
			notifi.flags |= Notification.FLAG_AUTO_CANCEL;
			notifi.defaults = Notification.DEFAULT_SOUND;

			// The fixed id 23 makes each new push replace the previous notification instead of
			// adding another.
			nm.notify(23, notifi);
		}
	}

	/**
	 * Scans the nested classes of packagename.R and takes the part after $ in each name. For
	 * className drawable and name icon, it matches R$drawable and returns its static icon field.
	 * Returns 0 when no nested class matches and -1 when any lookup throws.
	 */
	public static int getResourseIdByName(String packagename, String className,
			String name) {
		int id = 0;
		try {
			for (int i = 0; i < Class.forName(packagename + ".R").getClasses().length; i++) {
				if (Class.forName(packagename + ".R").getClasses()[i].getName()
						.split("\\$")[1].equals(className)) {
					if (Class.forName(packagename + ".R").getClasses()[i] != null) {
						id = Class
								.forName(packagename + ".R").getClasses()[i]
								.getField(name)
								.getInt(Class.forName(packagename + ".R")
										.getClasses()[i]);
					}
					break;
				}
			}
		} catch (Exception e) {
			id = -1;
		}
		return id;
	}
}
