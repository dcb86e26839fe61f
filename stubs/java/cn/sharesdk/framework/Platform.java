// Stand-in for cn.sharesdk.framework.Platform (ShareSDK), which can't be had. No third-party
// service is reached: authorising gives this device's local identity on the platform (user id
// "<platform>_<local id>", a fresh token and secret, a nickname, no picture), stored in the
// platform's PlatformDb, so the app's own third-party login runs against its backend.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.UUID;

public abstract class Platform {

	public static final int ACTION_USER_INFOR = 8;

	private static final String TAG = "ShareSDK";

	private final Context mContext;
	private final PlatformDb mDb;
	private PlatformActionListener mListener;

	protected Platform(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mDb = new PlatformDb(mContext, getName(), getVersion());
	}

	public abstract String getName();

	/** The version in the name of the platform's PlatformDb preferences. */
	protected abstract int getVersion();

	public PlatformDb getDb() {
		return mDb;
	}

	/** Whether an account is authorised. */
	public boolean isValid() {
		return mDb.getToken().length() > 0 && mDb.getUserId().length() > 0;
	}

	public void removeAccount() {
		mDb.clear();
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		mListener = listener;
	}

	/** Single sign-on through the platform's own app; there is none here, so nothing changes. */
	public void SSOSetting(boolean disabled) {
		Log.d(TAG, getName() + " SSO disabled: " + disabled);
	}

	/**
	 * Reports the authorised user's info to the listener (ACTION_USER_INFOR), authorising first
	 * when no account is. Only the own account is known, so account is not looked at.
	 */
	public void showUser(String account) {
		if (!isValid()) {
			authorizeLocally();
		}
		HashMap<String, Object> res = new HashMap<String, Object>();
		res.put("id", mDb.getUserId());
		res.put(PlatformDb.KEY_NICKNAME, mDb.get(PlatformDb.KEY_NICKNAME));
		res.put(PlatformDb.KEY_ICON, mDb.get(PlatformDb.KEY_ICON));
		res.put(PlatformDb.KEY_GENDER, mDb.get(PlatformDb.KEY_GENDER));
		if (mListener != null) {
			mListener.onComplete(this, ACTION_USER_INFOR, res);
		}
	}

	private void authorizeLocally() {
		String localId = ShareSDK.localId(mContext);
		mDb.put(PlatformDb.KEY_USER_ID, getName().toLowerCase() + "_" + localId);
		mDb.put(PlatformDb.KEY_TOKEN, UUID.randomUUID().toString());
		mDb.put(PlatformDb.KEY_SECRET, UUID.randomUUID().toString());
		mDb.put(PlatformDb.KEY_NICKNAME, getName() + " " + localId.substring(0, 6));
		mDb.put(PlatformDb.KEY_ICON, "");
		mDb.put(PlatformDb.KEY_GENDER, "2");
		Log.d(TAG, getName() + " authorised " + mDb.getUserId());
	}
}
