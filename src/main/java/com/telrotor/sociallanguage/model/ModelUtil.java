/*
 * Static helpers for the signed-in user's id, session, login state, chapter progress and profile
 * lookups. Id and session are read first from the in-memory MyProfileDao that DatabaseHelper hands
 * out, and fall back to SharedPreferenceMD's stored config. A stored value found that way is
 * copied into the dao, so later calls skip the preference read. Profile lookups go by user id
 * through the profile dao and may yield null when no row matches.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

public class ModelUtil {
	/**
	 * get unique userId
	 */
	public static String getMyUserId()
	{
		// The dao's id starts as an empty string, so the first call reads the stored id, whose
		// default is "". That value is cached even when empty, so preferences are read again on
		// each call until a real id has been saved.
		MyProfileDao dao = DatabaseHelper.getInstance().getMyProfileDao();
		String userId = dao.getMyUserId();
		if(StringUtil.isEmpty(userId)) {
			userId = SharedPreferenceMD.getUserId();
			dao.setMyUserId(userId);
		}
		return userId;
	}
	
	public static UserProfile getMyProfile()
	{
		String userId = ModelUtil.getMyUserId();
		UserProfileDao dao = DatabaseHelper.getInstance().getProfileDao();
		// Null when the profile table has no row for this id.
		UserProfile profile = dao.searchById(userId);
		
		return profile;
	}
	
	public static String getSession()
	{
		MyProfileDao dao = DatabaseHelper.getInstance().getMyProfileDao();
		String session = dao.getSession();
		if(StringUtil.isEmpty(session)) {
			session = SharedPreferenceMD.getSession();
			// Only a non-empty stored session is copied into the dao, so an empty result is
			// re-read from preferences on every call.
			if(!StringUtil.isEmpty(session)) {
				dao.setSession(session);
			}
		}
		return session;
	}
	
	public static boolean isLogin() {
		
		String paswd = SharedPreferenceMD.getPassword();
		String from = SharedPreferenceMD.getThirdParty();
		
		// Login is decided only from preferences, not from the dao's login flag: a stored password
		// or any stored third-party source counts.
		if (!StringUtil.isEmpty(paswd) || !StringUtil.isEmpty(from)) {
			return true;
		} else {
			return false;
		}
	
	}
	
	public static int getCurrentChapter(String language) {
		MyProfileDao dao = DatabaseHelper.getInstance().getMyProfileDao();
		// A language with no recorded chapter yields 1.
		return dao.getCurrentChapter(language);
	}
	
	
	public static String getChatToken() {
		return ChatMD.getToken();
	}
	
	
	/**
	 * @return true if the profile is missing or incomplete
	 */
	public static boolean checkUserProfile(String userId){
		// Checks run in order and the first failing one returns true. For example, a profile with
		// a nickname and gender 1 but an age of 12 stops at the age check.
		UserProfile userProfile = getUserProfile(userId);
		if(userProfile!=null){
			String nickname = userProfile.getNickname();
			if(nickname==null||nickname.length()<=0)return true;
			
			int gender = userProfile.getGender();
			// Accepted gender values are 0, 1 and 2.
			if(gender<0||gender>2)return true;
			
			int age = StringUtil.dob2Age(userProfile.getDob());
			if(age<13||age>100)return true;
			
			String country = userProfile.getCountry();
			if(country==null||country.length()<=0)return true;
			
			// Only null language lists count as missing; empty lists pass.
			if(userProfile.getLearnLanguages()==null||userProfile.getTeachLanguages()==null) return true;
			
			String avatar = userProfile.getAvatar();
			if(avatar==null||avatar.length()<=0)return true;
			
			return false;
			
		}else{
			return true;
		}
		
	}
	
	public static UserProfile getUserProfile(String userId){
		UserProfileDao dao = DatabaseHelper.getInstance().getProfileDao();
		return dao.searchById(userId);
	}
}
