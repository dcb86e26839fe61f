package com.telrotor.sociallanguage.model;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.List;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/**
 * Facade over the chat service. After every connect it sends the local broadcast
 * RONG_IM_CONNECTION with boolean extra "success"; unread changes go out as TYPE_CHAT_UNREAD with
 * int extra "chat_unread".
 */
public class ChatMD {
	private static final String TAG = "ChatMD";

	private static final String APP_KEY_PRODUCT = "sociallanguage-product";
	private static final String APP_KEY_TEST = "sociallanguage-test";

	private static Context mContext = null;
	private static String mToken = null;

	public static void init(Context context) {
		mContext = context;
		RongIM.init(context, APP_KEY_PRODUCT);
	}

	public static void changeToTestKey() {
		RongIM.init(mContext, APP_KEY_TEST);
	}

	public static void changeToProductKey() {
		RongIM.init(mContext, APP_KEY_PRODUCT);
	}

	/**
	 * A null or empty token fails the connect, which is reported like any other failure.
	 */
	public static void connect(final String token) {
		Logger.d(TAG, "connect");
		RongIM.connect(token, new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
				mToken = token;
				RongIM.getInstance().getRongIMClient().setOnReceiveMessageListener(
						new RongIMClient.OnReceiveMessageListener() {
							@Override
							public void onReceived(String senderUserId, RongIMClient.MessageContent content) {
								sendRefreshUnreadNumBroadcast();
							}
						});
				sendConnectionBroadcast(true);
			}

			@Override
			public void onError(RongIMClient.ErrorCode errorCode) {
				Logger.d(TAG, "connect failed: " + errorCode);
				sendConnectionBroadcast(false);
			}
		});
	}

	public static void disconnect(boolean receivePush) {
		RongIM rongIM = RongIM.getInstance();
		if (rongIM != null) {
			rongIM.disconnect(receivePush);
		}
		mToken = null;
	}

	/**
	 * The token of the current connection, else the one the commands stored.
	 */
	public static String getToken() {
		if (mToken != null && mToken.length() > 0) {
			return mToken;
		}
		return SharedPreferenceMD.getChatToken();
	}

	public static List<RongIMClient.Conversation> getConversationList() {
		RongIMClient client = getClient();
		return client == null ? null : client.getConversationList();
	}

	public static void clearConversationList() {
		RongIMClient client = getClient();
		if (client != null) {
			client.clearConversations();
		}
	}

	/**
	 * The chat service asks nothing of the friends (the conversation screen gets its title from
	 * the caller), so nothing is kept.
	 */
	public static void setFriends(List<UserProfile> friends) {
	}

	public static void deleteFriend(String userId) {
		RongIMClient client = getClient();
		if (client != null) {
			client.removeConversation(userId);
		}
		sendRefreshUnreadNumBroadcast();
	}

	public static void clearMessageUnread(String userId) {
		RongIMClient client = getClient();
		if (client != null) {
			client.clearMessagesUnreadStatus(userId);
		}
		sendRefreshUnreadNumBroadcast();
	}

	public static void sendRefreshUnreadNumBroadcast() {
		RongIMClient client = getClient();
		Intent intent = new Intent(BroadcastUtil.TYPE_CHAT_UNREAD);
		intent.putExtra("chat_unread", client == null ? 0 : client.getTotalUnreadCount());
		sendBroadcast(intent);
	}

	private static void sendConnectionBroadcast(boolean success) {
		Intent intent = new Intent(BroadcastUtil.RONG_IM_CONNECTION);
		intent.putExtra("success", success);
		sendBroadcast(intent);
	}

	private static void sendBroadcast(Intent intent) {
		if (mContext != null) {
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
		}
	}

	private static RongIMClient getClient() {
		RongIM rongIM = RongIM.getInstance();
		return rongIM == null ? null : rongIM.getRongIMClient();
	}
}
