/*
 * In-memory holder for the signed-in user's id, session, login flag and per-language current
 * chapter. These values last only while the object lives and start empty. ModelUtil fills id and
 * session from stored preferences when they are empty. The constructor obtains the ORM
 * runtime-exception dao for UserEntireProfile from DatabaseHelper.
 */
package com.telrotor.sociallanguage.model;

import com.telrotor.sociallanguage.vo.UserEntireProfile;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.util.HashMap;
import java.util.Map;

public class MyProfileDao {
	private RuntimeExceptionDao<UserEntireProfile, Integer> mMyProfileDao = null;
	
	private UserEntireProfile mMyProfile = null;
	private String myUserId = "";
	private String session = "";
	private boolean isLogin = false;
	
	/**
	 * Keyed by language; a null language is never stored.
	 */
	Map<String, Integer> mCurrentChapterMap = new HashMap<String, Integer>();
	
	public MyProfileDao()
	{
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance();
		
		mMyProfileDao = databaseHelper.getRuntimeExceptionDao(UserEntireProfile.class);
	}
	
	//====================exposed functions====================//
	
	public String getMyUserId() {
		return myUserId;
	}

	public void setMyUserId(String mMyUserId) {
		this.myUserId = mMyUserId;
	}
	
	

	public String getSession() {
		return session;
	}

	public void setSession(String session) {
		this.session = session;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void setLogin(boolean isLogin) {
		this.isLogin = isLogin;
	}
	
	
	
	public void setCurrentChapter(String language,int chapter){
		if(language != null) {
			// A repeat call for the same language replaces the earlier chapter.
			mCurrentChapterMap.put(language, chapter);
		}
	}
	
	public int getCurrentChapter(String language){
		// Any language never set, including null, reads as chapter 1. The containsKey test keeps
		// get's null from being unboxed to int.
		return mCurrentChapterMap.containsKey(language) ? mCurrentChapterMap.get(language) : 1;
	}

	public void clearCurrentChapterCache(){
		// After clearing, every language reads as chapter 1 again.
		mCurrentChapterMap.clear();
	}
	
}
