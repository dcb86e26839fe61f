/*
 * Static accessors over Android SharedPreferences. Most settings live in the private "config"
 * file: push flag and id, login identity, password, user id, third-party source, session, tutorial
 * flags, chat token, unread count and server types. Third-party login data is read from per-source
 * files chosen by getShareSDK. Each setting follows one pattern: a put writes the value, a get
 * returns it with a fixed default, and a clear removes the key so the next get falls back to that
 * default. Every write ends with commit(), which writes to disk on the calling thread.
 */
package com.telrotor.sociallanguage.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

public class SharedPreferenceMD {
	
	/**
	 * Name of the app's own preference file used by getConfig.
	 */
	public static String NAME_CONFIG = "config";
	/**
	 * Per-source files that this class only reads, never writes.
	 */
	public static String NAME_SHARE_SDK_QQ="cn_sharesdk_weibodb_QQ_2";
	public static String NAME_SHARE_SDK_WEIBO="cn_sharesdk_weibodb_SinaWeibo_1";
	public static String NAME_SHARE_SDK_WECHAT="cn_sharesdk_weibodb_Wechat_1";
	public static String NAME_SHARE_SDK_FACEBOOK="cn_sharesdk_weibodb_Facebook_2";
	public static String NAME_SHARE_SDK_TWITTER="cn_sharesdk_weibodb_Twitter_2";
	
	
	/**
	 * Key names shared by each getter, setter and clear; changing one leaves data stored under the
	 * old name unreachable.
	 */
	public static String KEY_PUSH = "push_enabled";
	public static String KEY_PUSH_ID = "push_id";
	public static String KEY_IDENTITY = "identity";
	public static String KEY_PASSWORD = "password";
	public static String KEY_USER_ID = "user_id";
	public static String KEY_SESSION = "session";
	public static String kEY_THIRD_PARTY = "third_party";
	public static String KEY_TUTORIAL_LANGUAGE = "tutorial_language";
	public static String KEY_TUTORIAL_LM = "tutorial_learning_map";
	public static String KEY_TUTORIAL_QUIZ = "tutorial_quiz";
	public static String KEY_TUTORIAL_PUBLISH_UNIT = "tutorial_publish_unit";
	public static String KEY_TUTORIAL_PUBLISH_LESSON = "tutorial_publish_lesson";
	public static String KEY_REGISTER_PROFILE = "register_profile";
	public static String KEY_CHAT_TOKEN = "chat_token";
	public static String KEY_FEEDS_UNREAD = "feeds_unread";
	public static String KEY_SERVER_TYPE = "server_type";
	public static String KEY_SERVER_PUSH_TYPE = "push_server_type";
	
	public static String KEY_SHARE_NICKNAME = "nickname";
	public static String KEY_SHARE_GENDER = "gender";
	public static String KEY_SHARE_ICON = "icon";
	public static String KEY_SHARE_TOKEN = "token";
	public static String KEY_SHARE_SECRET = "secret";
	// weibo means openID
	public static String KEY_SHARE_OPEN_ID = "weibo";
	
	
	
	public static SharedPreferences getConfig() {
		Controller ctl = Controller.getInstance();
		// Looked up afresh on each call; Android caches preference instances by name, so repeated
		// lookups return the same store.
		SharedPreferences configPreferences = ctl.getSharedPreferences(NAME_CONFIG, Context.MODE_PRIVATE);
		return configPreferences;
	}
	
	public static SharedPreferences getShareSDK(String from) {
		Controller ctl = Controller.getInstance();
		SharedPreferences configPreferences = null;
		// Exact, case-sensitive match on the source string. Any unlisted value returns null, and a
		// null source throws NullPointerException at equals.
		if(from.equals("QQ")){
			configPreferences = ctl.getSharedPreferences(NAME_SHARE_SDK_QQ, Context.MODE_PRIVATE);
		}else if(from.equals("SinaWeibo")){
			configPreferences = ctl.getSharedPreferences(NAME_SHARE_SDK_WEIBO, Context.MODE_PRIVATE);
		}else if(from.equals("Wechat")){
			configPreferences = ctl.getSharedPreferences(NAME_SHARE_SDK_WECHAT, Context.MODE_PRIVATE);
		}else if(from.equals("Facebook")){
			configPreferences = ctl.getSharedPreferences(NAME_SHARE_SDK_FACEBOOK, Context.MODE_PRIVATE);
		}else if(from.equals("Twitter")){
			configPreferences = ctl.getSharedPreferences(NAME_SHARE_SDK_TWITTER, Context.MODE_PRIVATE);
		}
		
		
		return configPreferences;
	}
	
	
	public static boolean getPushEnabled() {
		SharedPreferences configPreferences = getConfig();
		// Defaults to true when the key was never written or has been cleared.
		boolean enabled = configPreferences.getBoolean(KEY_PUSH, true);
		return enabled;
	}
	
	public static void putPushEnabled(boolean enabled) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putBoolean(KEY_PUSH, enabled);
		// commit returns whether the write succeeded; the result is ignored here.
		configEditor.commit();
	}
	
	public static void clearPushEnabled() {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		// The key is removed rather than set to false, so the next getPushEnabled returns the
		// default true.
		configEditor.remove(KEY_PUSH);
		configEditor.commit();
	}
	
	public static String getPushId() {
		SharedPreferences config = getConfig();
		// Null when no push id has been stored.
		return config.getString(KEY_PUSH_ID, null);
	}
	
	public static void putPushId(String pushId) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(KEY_PUSH_ID, pushId);
		configEditor.commit();
	}

	public static String getLoginIdentity() {
		SharedPreferences config = getConfig();
		// Null when no identity has been stored.
		return config.getString(KEY_IDENTITY, null);
	}
	
	public static void putIdentity(String identity) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(KEY_IDENTITY, identity);
		configEditor.commit();
	}
	
	public static void clearIdentity() {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(KEY_IDENTITY);
		configEditor.commit();
	}
	
	public static String getPassword() {
		SharedPreferences config = getConfig();
		// Null when no password is stored; ModelUtil.isLogin treats that as not logged in unless a
		// third-party source exists.
		return config.getString(KEY_PASSWORD, null);
	}

	public static void putPassword(String pswd) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(KEY_PASSWORD, pswd);
		configEditor.commit();
	}
	
	public static void clearPassword() {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(KEY_PASSWORD);
		configEditor.commit();
	}
	
	public static String getUserId() {
		SharedPreferences config = getConfig();
		// Defaults to an empty string, which ModelUtil treats as no stored id.
		return config.getString(KEY_USER_ID, "");
	}
	
	public static void putUserId(String userId) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(KEY_USER_ID, userId);
		configEditor.commit();
	}
	
	public static void clearUserId() {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(KEY_USER_ID);
		configEditor.commit();
	}
	
	public static String getThirdParty() {
		SharedPreferences config = getConfig();
		// Defaults to an empty string, which ModelUtil.isLogin reads as no third-party login.
		return config.getString(kEY_THIRD_PARTY, "");
	}
	
	public static void putThirdParty(String thirdParty) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(kEY_THIRD_PARTY, thirdParty);
		configEditor.commit();
	}
	
	public static void clearThirdParty() {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(kEY_THIRD_PARTY);
		configEditor.commit();
	}
	
	public static UserProfile getThirdPartyData(String from) {
		// The source string picks which per-source file is read.
		SharedPreferences config = getShareSDK(from);
		UserProfile userProfile = new UserProfile();
		
		String url = config.getString(KEY_SHARE_ICON, "");
		if(from.equals("QQ")){
			// For this source, everything after the icon URL's last '/' is replaced by "5":
			// "a/b/40" becomes "a/b/5". A URL with no '/' becomes just "5", since lastIndexOf
			// returns -1 and the kept prefix is empty.
			url=url.substring(0, url.lastIndexOf('/')+1)+"5";
			userProfile.setAvatar(url);
		}else{
			userProfile.setAvatar(config.getString(KEY_SHARE_ICON, ""));
		}
		
		
		
		userProfile.setNickname(config.getString(KEY_SHARE_NICKNAME, ""));
		
		// A stored gender of "0" maps to 1; any other value, including a missing one, maps to 0.
		if(config.getString(KEY_SHARE_GENDER, "").equals("0")){
			userProfile.setGender(1);
		}else{
			userProfile.setGender(0);
		}
		
		return userProfile;
	}
	public static String getThirdPartytoken(String from) {
		SharedPreferences config = getShareSDK(from);
		// Token, secret and open ID each default to an empty string when the source file lacks
		// them.
		return config.getString(KEY_SHARE_TOKEN, "");
	}
	public static String getThirdPartysecret(String from) {
		SharedPreferences config = getShareSDK(from);
		return config.getString(KEY_SHARE_SECRET, "");
	}
	public static String getThirdPartyOpenID(String from) {
		SharedPreferences config = getShareSDK(from);
		// The open ID is stored under the key "weibo" in every source's file.
		return config.getString(KEY_SHARE_OPEN_ID, "");
	}
	
	
	public static String getSession() {
		SharedPreferences config = getConfig();
		// Empty string when no session is stored.
		return config.getString(KEY_SESSION, "");
	}
	
	public static void putSession(String session) {
		// A null or empty session is ignored, so an existing stored session is kept; clearSession
		// is the only way to remove it.
		if(!StringUtil.isEmpty(session)){
			SharedPreferences config = getConfig();
			SharedPreferences.Editor configEditor = config.edit();
			configEditor.putString(KEY_SESSION, session);
			configEditor.commit();
		}
		
	}
	
	public static void clearSession() {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(KEY_SESSION);
		configEditor.commit();
	}
	
	//tutorials flag
	public static String getTutorialLanguage() {
		SharedPreferences config = getConfig();
		// Null until a language is stored, which tells "never chosen" apart from any saved value.
		return config.getString(KEY_TUTORIAL_LANGUAGE, null);
	}
	
	public static void putTutorialLanguage(String language) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(KEY_TUTORIAL_LANGUAGE, language);
		configEditor.commit();
	}
	
	public static boolean getTutorialLM() {
		SharedPreferences config = getConfig();
		// Tutorial flags default to false until they are set.
		return config.getBoolean(KEY_TUTORIAL_LM, false);
	}
	
	public static void putTutorialLM(boolean value) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putBoolean(KEY_TUTORIAL_LM, value);
		configEditor.commit();
	}
	
	public static boolean getTutorialQuiz() {
		SharedPreferences config = getConfig();
		return config.getBoolean(KEY_TUTORIAL_QUIZ, false);
	}
	
	public static void putTutorialQuiz(boolean value) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putBoolean(KEY_TUTORIAL_QUIZ, value);
		configEditor.commit();
	}
	
	public static boolean getTutorialPublishUnit() {
		SharedPreferences config = getConfig();
		return config.getBoolean(KEY_TUTORIAL_PUBLISH_UNIT, false);
	}
	
	public static void putTutorialPublishUnit(boolean value) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putBoolean(KEY_TUTORIAL_PUBLISH_UNIT, value);
		configEditor.commit();
	}
	
	public static boolean getTutorialPublishLesson() {
		SharedPreferences config = getConfig();
		return config.getBoolean(KEY_TUTORIAL_PUBLISH_LESSON, false);
	}
	
	public static void putTutorialPublishLesson(boolean value) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putBoolean(KEY_TUTORIAL_PUBLISH_LESSON, value);
		configEditor.commit();
	}
	
	
	//flag of state, which needs do some initializing after registering
	public static boolean getRegisterProfileSuccess() {
		SharedPreferences config = getConfig();
		// Defaults to true when nothing was stored; only an explicit false marks the
		// post-registration work as pending.
		return config.getBoolean(KEY_REGISTER_PROFILE, true);
	}
	
	public static void putRegisterProfileSuccess(boolean value) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putBoolean(KEY_REGISTER_PROFILE, value);
		configEditor.commit();
	}
	
	
	//chat token
	public static String getChatToken() {
		SharedPreferences config = getConfig();
		// Empty string when no chat token is stored.
		return config.getString(KEY_CHAT_TOKEN, "");
	}
	
	public static void putChatToken(String token) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(KEY_CHAT_TOKEN, token);
		configEditor.commit();
	}
	
	public static void clearChatToken() {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(KEY_CHAT_TOKEN);
		configEditor.commit();
	}
	
	public static int getFeedsUnread() {
		SharedPreferences config = getConfig();
		// Zero when no unread count is stored.
		return config.getInt(KEY_FEEDS_UNREAD, 0);
	}
	
	public static void putFeedsUnread(int unreadNum) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putInt(KEY_FEEDS_UNREAD, unreadNum);
		configEditor.commit();
	}
	
	public static void clearFeedsUnread() {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.remove(KEY_FEEDS_UNREAD);
		configEditor.commit();
	}
	
	public static String[] getServerType() {
		SharedPreferences config = getConfig();
		// Two-element array: index 0 holds the server type and index 1 the push server type, each
		// empty when unset.
		String [] array = {config.getString(KEY_SERVER_TYPE, ""),config.getString(KEY_SERVER_PUSH_TYPE, "")};
		return array;
	}
	
	public static void putServerType(String server,String pushServer) {
		SharedPreferences config = getConfig();
		SharedPreferences.Editor configEditor = config.edit();
		configEditor.putString(KEY_SERVER_TYPE, server);
		configEditor.putString(KEY_SERVER_PUSH_TYPE, pushServer);
		// Both values go in one commit, so they are saved together.
		configEditor.commit();
	}
}
