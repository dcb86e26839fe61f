// Stand-in for io.rong.imkit.RongIM (RongCloud IMKit), which can't be had: the chat service, whose
// instance exists from a successful connect to disconnect, and whose private chat is the app's
// own conversation screen, opened through the URI
// rong://<app package>/conversation/private?targetId=<id>&title=<title> (ACTION_VIEW).
package io.rong.imkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import io.rong.imlib.RongIMClient;

public class RongIM {

	private static final String TAG = "RongIM";

	private static String sAppKey;
	private static RongIM sInstance;

	private final RongIMClient mClient;

	private RongIM(RongIMClient client) {
		mClient = client;
	}

	/** Sets the app key the next connections use. */
	public static synchronized void init(Context context, String appKey) {
		sAppKey = appKey;
		Log.d(TAG, "init " + context.getPackageName() + " key " + appKey);
	}

	/**
	 * Connects with token; callback hears the outcome before this returns. Connecting again with
	 * the token already in use keeps the connection and its conversations.
	 */
	public static void connect(String token, final RongIMClient.ConnectCallback callback) {
		synchronized (RongIM.class) {
			if (sAppKey == null) {
				callback.onError(RongIMClient.ErrorCode.NOT_INIT);
				return;
			}
			if (sInstance != null && sInstance.mClient.getToken().equals(token)) {
				callback.onSuccess(token);
				return;
			}
		}
		// The instance is in place before callback hears of the success, so it can use getInstance().
		final String[] connected = new String[1];
		RongIMClient client = RongIMClient.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				connected[0] = userId;
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				callback.onError(errorCode);
			}
		});
		synchronized (RongIM.class) {
			if (client != null) {
				sInstance = new RongIM(client);
			}
		}
		if (connected[0] != null) {
			callback.onSuccess(connected[0]);
		}
	}

	/** The connected service, or null when not connected. */
	public static synchronized RongIM getInstance() {
		return sInstance;
	}

	public RongIMClient getRongIMClient() {
		return mClient;
	}

	public void disconnect(boolean receivePush) {
		synchronized (RongIM.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
		mClient.disconnect();
	}

	/** Opens the chat with the user targetId, title shown above it. */
	public void startPrivateChat(Context context, String targetId, String title) {
		Uri uri = new Uri.Builder().scheme("rong").authority(context.getPackageName())
				.appendPath("conversation").appendPath("private")
				.appendQueryParameter("targetId", targetId)
				.appendQueryParameter("title", title == null ? "" : title).build();
		Intent intent = new Intent(Intent.ACTION_VIEW, uri).setPackage(context.getPackageName());
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
