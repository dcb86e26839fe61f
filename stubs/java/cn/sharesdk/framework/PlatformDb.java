// Stand-in for cn.sharesdk.framework.PlatformDb (ShareSDK), which can't be had: a platform's
// authorised account, kept in the shared preferences "cn_sharesdk_weibodb_<name>_<version>" under
// the keys the app reads back (weibo = user id, token, secret, nickname, icon, gender).
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

public class PlatformDb {

	static final String KEY_USER_ID = "weibo";
	static final String KEY_TOKEN = "token";
	static final String KEY_SECRET = "secret";
	static final String KEY_NICKNAME = "nickname";
	static final String KEY_ICON = "icon";
	static final String KEY_GENDER = "gender";

	private final SharedPreferences mPrefs;

	PlatformDb(Context context, String platformName, int version) {
		mPrefs = context.getSharedPreferences("cn_sharesdk_weibodb_" + platformName + "_" + version,
				Context.MODE_PRIVATE);
	}

	public String getUserId() {
		return mPrefs.getString(KEY_USER_ID, "");
	}

	public String getToken() {
		return mPrefs.getString(KEY_TOKEN, "");
	}

	public String getTokenSecret() {
		return mPrefs.getString(KEY_SECRET, "");
	}

	String get(String key) {
		return mPrefs.getString(key, "");
	}

	void put(String key, String value) {
		mPrefs.edit().putString(key, value).commit();
	}

	void clear() {
		mPrefs.edit().clear().commit();
	}
}
