/*
 * Builds the pages of another user's profile screen: profile, lessons and contacts at positions 0
 * to 2, each given the profile with isMe false. The length of the titles array sets the page
 * count.
 */
package com.telrotor.sociallanguage.view;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telrotor.sociallanguage.vo.UserProfile;

public class UserProfilePagerAdapter extends FragmentPagerAdapter {
	
	public static final int PROFILE = 0;
	public static final int LESSON = 1;
	public static final int CONTACTS = 2;

	private String[] mPagerTitles = null;
	private UserProfile mUserProfile = null;
	private Handler mPagerHandler = null;

	public UserProfilePagerAdapter(FragmentManager fm, String[] pagerTitles, UserProfile userProfile) {
		super(fm);
		mPagerTitles = pagerTitles;
		mUserProfile = userProfile;
	}
	
	/**
	 * The handler is passed only to the profile page when getItem creates it, so it must be set
	 * before that page is built.
	 */
	public void setPagerHandler(Handler pagerHandler) {
		mPagerHandler = pagerHandler;
	}

	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		switch (position) {
		case PROFILE:
			fragment = new UserProfileFragment(mUserProfile, false);
			((UserProfileFragment) fragment).setPagerHanderl(mPagerHandler);
			break;

		case LESSON:
			fragment = new UserProfileLessonFragment(mUserProfile, false);
			break;

		case CONTACTS:
			fragment = new UserProfileContactsFragment(mUserProfile);
			break;
		default:
			break;
		}
		return fragment;
	}

	@Override
	public int getCount() {
		return mPagerTitles.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mPagerTitles[position];
	}
}
