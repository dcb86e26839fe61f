// Stand-in for cn.sharesdk.framework.ShareSDK (ShareSDK), which can't be had: hands out the
// platforms by name; see Platform for what authorising does here.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.twitter.Twitter;
import cn.sharesdk.wechat.friends.Wechat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class ShareSDK {

	private static Context sContext;
	private static final Map<String, Platform> sPlatforms = new HashMap<String, Platform>();

	public static synchronized void initSDK(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized void stopSDK(Context context) {
		sPlatforms.clear();
	}

	/** The platform called name; initSDK must have run. */
	public static Platform getPlatform(String name) {
		return getPlatform(sContext, name);
	}

	/** The platform called name (Facebook.NAME, ...), or null for an unknown name. */
	public static synchronized Platform getPlatform(Context context, String name) {
		Platform platform = sPlatforms.get(name);
		if (platform == null) {
			if (Facebook.NAME.equals(name)) {
				platform = new Facebook(context);
			} else if (Twitter.NAME.equals(name)) {
				platform = new Twitter(context);
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo(context);
			} else if (Wechat.NAME.equals(name)) {
				platform = new Wechat(context);
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ(context);
			} else {
				return null;
			}
			sPlatforms.put(name, platform);
		}
		return platform;
	}

	/** This installation's id, made once and kept: the local identity on every platform. */
	static synchronized String localId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("cn_sharesdk_local", Context.MODE_PRIVATE);
		String id = prefs.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("id", id).commit();
		}
		return id;
	}
}
