// Stand-in for io.rong.imlib.RongIMClient (RongCloud IM SDK), which can't be had. There is no chat
// server: a connected client keeps an in-memory list of private conversations, one per other
// user, with their unread counts; receive() is where an incoming message enters.
package io.rong.imlib;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

	private static final String TAG = "RongIMClient";

	public enum ErrorCode {
		NOT_INIT, TOKEN_INCORRECT
	}

	public interface ConnectCallback {
		/** userId: the connection's user; with no chat server to ask, the token stands for it. */
		void onSuccess(String userId);

		void onError(ErrorCode errorCode);
	}

	public interface OnReceiveMessageListener {
		void onReceived(String senderUserId, MessageContent content);
	}

	/** A message's content: io.rong.message.TextMessage, ImageMessage, VoiceMessage. */
	public abstract static class MessageContent {
	}

	/** A private conversation with the user targetId, as it stood when it was handed out. */
	public static class Conversation {
		private final String targetId;
		private String senderUserId;
		private long sentTime;
		private int unreadMessageCount;
		private MessageContent latestMessage;

		Conversation(String targetId) {
			this.targetId = targetId;
		}

		Conversation copy() {
			Conversation c = new Conversation(targetId);
			c.senderUserId = senderUserId;
			c.sentTime = sentTime;
			c.unreadMessageCount = unreadMessageCount;
			c.latestMessage = latestMessage;
			return c;
		}

		public String getTargetId() {
			return targetId;
		}

		/** Who sent the latest message. */
		public String getSenderUserId() {
			return senderUserId;
		}

		/** When the latest message was sent, in milliseconds since 1970. */
		public long getSentTime() {
			return sentTime;
		}

		public int getUnreadMessageCount() {
			return unreadMessageCount;
		}

		public MessageContent getLatestMessage() {
			return latestMessage;
		}
	}

	private final String mToken;
	private final Map<String, Conversation> mConversations = new LinkedHashMap<String, Conversation>();
	private OnReceiveMessageListener mListener;

	private RongIMClient(String token) {
		mToken = token;
	}

	/** Connects with token: a client, or null (and callback.onError) when the token is empty. */
	public static RongIMClient connect(String token, ConnectCallback callback) {
		if (token == null || token.length() == 0) {
			Log.d(TAG, "connect: no token");
			callback.onError(ErrorCode.TOKEN_INCORRECT);
			return null;
		}
		RongIMClient client = new RongIMClient(token);
		callback.onSuccess(token);
		return client;
	}

	public String getToken() {
		return mToken;
	}

	public synchronized void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
		mListener = listener;
	}

	/** A message from senderUserId arrives: its conversation gets it as latest and one more unread. */
	public void receive(String senderUserId, MessageContent content) {
		OnReceiveMessageListener listener;
		synchronized (this) {
			Conversation c = mConversations.get(senderUserId);
			if (c == null) {
				c = new Conversation(senderUserId);
				mConversations.put(senderUserId, c);
			}
			c.senderUserId = senderUserId;
			c.sentTime = System.currentTimeMillis();
			c.latestMessage = content;
			c.unreadMessageCount++;
			listener = mListener;
		}
		if (listener != null) {
			listener.onReceived(senderUserId, content);
		}
	}

	/** The conversations, newest first. */
	public synchronized List<Conversation> getConversationList() {
		List<Conversation> list = new ArrayList<Conversation>();
		for (Conversation c : mConversations.values()) {
			list.add(c.copy());
		}
		Collections.sort(list, new Comparator<Conversation>() {
			@Override
			public int compare(Conversation a, Conversation b) {
				return Long.compare(b.sentTime, a.sentTime);
			}
		});
		return list;
	}

	public synchronized int getTotalUnreadCount() {
		int total = 0;
		for (Conversation c : mConversations.values()) {
			total += c.unreadMessageCount;
		}
		return total;
	}

	/** Marks the conversation with targetId read; false when there is none. */
	public synchronized boolean clearMessagesUnreadStatus(String targetId) {
		Conversation c = mConversations.get(targetId);
		if (c == null) {
			return false;
		}
		c.unreadMessageCount = 0;
		return true;
	}

	public synchronized boolean removeConversation(String targetId) {
		return mConversations.remove(targetId) != null;
	}

	public synchronized void clearConversations() {
		mConversations.clear();
	}

	public synchronized void disconnect() {
		mListener = null;
		Log.d(TAG, "disconnected");
	}
}
