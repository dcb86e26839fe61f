/*
 * Shows the user's own page as swipeable tabs under a tab indicator. It starts from the profile in
 * ModelUtil.getMyProfile or, when none is cached, issues a USER_PROFILE command, and onSuccess
 * later pushes the returned profile into the pager adapter. The adapter builds one fragment per
 * tab from the current profile, and on notifyDataSetChanged it updates fragments already created
 * instead of replacing them. Tabs switch through local broadcasts, a Handler given to the profile
 * fragment, or back presses, which first return to the feeds tab. A page listener tracks the last
 * settled page to run the lesson tutorial check and send tutorial-close broadcasts.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.framework.view.BaseFragmentActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.viewpagerindicator.TabPageIndicator;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人页Activity
 * 
 */
public class MeActivity extends BaseFragmentActivity {

	private UserProfile mUserProfile = null;
	private MePagerAdapter mPagerAdapter = null;
	private ViewPager mPager = null;
	/**
	 * Page the pager last settled on. It is updated only when the scroll state returns to idle, so
	 * during a drag it still names the page being left.
	 */
	private int mLastPage = 0;
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		setContentView(R.layout.me);
		
		mUserProfile = ModelUtil.getMyProfile();
		// With no cached profile the adapter is built with null, so the first fragments receive
		// null; the profile reaches them later through onSuccess.
		if(mUserProfile == null) {
			loadData();
		}
		
		String[] pagerTitles = getResources().getStringArray(R.array.me_tab_title);
		mPagerAdapter = new MePagerAdapter(getSupportFragmentManager(), pagerTitles, mUserProfile);
		
		mPager = (ViewPager)findViewById(R.id.me_pager);
		mPager.setAdapter(mPagerAdapter);
		
		TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.me_tab_indicator);
		indicator.setViewPager(mPager);
		indicator.setOnPageChangeListener(mPageListener);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.TYPE_NAVIGATE_ME_LESSON);
		filter.addAction(BroadcastUtil.TYPE_NAVIGATE_ME_FEEDS);
		// Registered here and unregistered in onDestroy, so the navigation broadcasts reach this
		// activity only while it exists.
		LocalBroadcastManager.getInstance(this).registerReceiver(mViewMsgReceiver, filter);
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		CompatUtil.hidActionBar(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mViewMsgReceiver);
	}
	
	/**
	 * Sends the stored user id as request data; onSuccess below reads a UserProfile from the
	 * response it receives and hands it to the adapter.
	 */
	private void loadData() {
		String userId = ModelUtil.getMyUserId();
		Request request = new Request();
		request.setData(userId);
		// 1021: load the profile of the given user
		doCommand(CommandID.USER_PROFILE, request);
	}
	
	class MePagerAdapter extends FragmentPagerAdapter {
		
		private String[] mPagerTitles = null;
		private UserProfile mUserProfile = null;
		private Map<Integer, Fragment> mFragmentMap = null;
		
		/**
		 * Tab positions. getCount and getPageTitle use the me_tab_title array while getItem uses
		 * these constants, so the titles must follow this order. Any position outside 0 to 3
		 * leaves getItem returning null.
		 */
		public static final int FEED = 0;
		public static final int PROFILE = 1;
		public static final int LESSON = 2;
		public static final int CONTACTS = 3;
		
		public MePagerAdapter(FragmentManager fm, String[] pagerTitles, UserProfile userProfile) {
			super(fm);
			mPagerTitles = pagerTitles;
			mUserProfile = userProfile;
			mFragmentMap = new HashMap<Integer, Fragment>();
		}

		/**
		 * notifyDataSetChanged makes the pager call getItemPosition for each live fragment, and
		 * that is where the new profile reaches fragments that already exist.
		 */
		public void setUserProfile(UserProfile userProfile) {
			mUserProfile = userProfile;
			notifyDataSetChanged();
		}
		
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			switch(position) {
			case FEED:
				fragment = new MeFeedsFragment(mUserProfile);
				break;
			case PROFILE:
				// Only the profile tab receives mPagerHandler, which lets it switch tabs by
				// sending a message with an Integer index.
				fragment = new UserProfileFragment(mUserProfile, true);
				((UserProfileFragment)fragment).setPagerHanderl(mPagerHandler);
				break;
			case LESSON:
				fragment = new UserProfileLessonFragment(mUserProfile, true);
				break;
			case CONTACTS:
				fragment = new UserProfileContactsFragment(mUserProfile);
				break;
			}
			
			return fragment;
		}
		
		@Override
		public int getItemPosition(Object object) {
			if(mUserProfile != null) {
				// MeFeedsFragment is tested in a separate if, outside the else-if chain that
				// follows.
				if(object instanceof MeFeedsFragment) {
					((MeFeedsFragment)object).update(mUserProfile);
				}
				
				if(object instanceof UserProfileFragment) {
					((UserProfileFragment)object).update(mUserProfile);
				}else if(object instanceof UserProfileLessonFragment) {
					((UserProfileLessonFragment)object).update(mUserProfile);
				}else if(object instanceof UserProfileContactsFragment) {
					((UserProfileContactsFragment)object).update(mUserProfile);
				}
			}
			return super.getItemPosition(object);
		}
		
		@Override
		public int getCount() {
			return mPagerTitles == null ? 0 : mPagerTitles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// position must lie within the titles array.
			return mPagerTitles == null ? null : mPagerTitles[position];
		}
		
	}

	public void jumpToLessonTab() {
		mPager.setCurrentItem(MePagerAdapter.LESSON);
	}
	
	public void jumpToFeedsTab() {
		mPager.setCurrentItem(MePagerAdapter.FEED);
	}
	
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		// The response data is cast to UserProfile, so it must be one.
		mUserProfile = (UserProfile)response.getData();
		mPagerAdapter.setUserProfile(mUserProfile);
	}
	
	@Override
	public void onBackPressed() {
		// From the feeds tab, or before the pager exists, the press goes to the parent activity.
		// From any other tab it returns to feeds, and leaving the lesson tab first broadcasts a
		// tutorial close.
		if(mPager == null || mPager.getCurrentItem() == MePagerAdapter.FEED) {
			getParent().onBackPressed();
		}else {
			if(mPager.getCurrentItem() == MePagerAdapter.LESSON) {
				Intent i = new Intent(BroadcastUtil.TYPE_TUTORIAL_CLOSE);
				LocalBroadcastManager.getInstance(Controller.getInstance()).sendBroadcast(i);
			}
			mPager.setCurrentItem(MePagerAdapter.FEED);
		}
		
	}
	
	public int getCurrentTab() {
		return mPager == null ? -1 : mPager.getCurrentItem();
	}
	
	private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
			Logger.d(tag, "onPageScrollStateChanged, state: " + state + ", last page: " + mLastPage);
			// When the pager settles on the lesson tab, the lesson fragment is found by the tag
			// FragmentPagerAdapter gives it and is asked to check its tutorial. The instanceof
			// test also skips a null result when that fragment hasn't been created.
			if(mPager.getCurrentItem() == MePagerAdapter.LESSON && state == ViewPager.SCROLL_STATE_IDLE) {
				// tag given by FragmentPagerAdapter to the fragment of the lesson page
				String fragmentTag = "android:switcher:" + mPager.getId() + ":" + MePagerAdapter.LESSON;
				Fragment f = getSupportFragmentManager().findFragmentByTag(fragmentTag);
				if(f instanceof UserProfileLessonFragment) {
					((UserProfileLessonFragment)f).checkTutorial();
				}
			}
			
			// mLastPage still holds the old page during a drag. Moving off the lesson page
			// therefore sends the close broadcast on each state change until idle, once the pager
			// has left the lesson page, whenever the stored flag is false.
			if(mLastPage == MePagerAdapter.LESSON && mPager.getCurrentItem() != MePagerAdapter.LESSON
					&& !SharedPreferenceMD.getTutorialPublishUnit()) {
				Intent i = new Intent(BroadcastUtil.TYPE_TUTORIAL_CLOSE);
				LocalBroadcastManager.getInstance(Controller.getInstance()).sendBroadcast(i);
			}
			
			// Recording the page only at idle keeps mLastPage on the page a drag started from.
			if(state == ViewPager.SCROLL_STATE_IDLE)
				mLastPage = mPager.getCurrentItem();
		}
		
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}
		
		@Override
		public void onPageSelected(int position) {
			Logger.d(tag, "onPageSelected, position: " + position + ", last page: " + mLastPage);
		}
	};
	
	private BroadcastReceiver mViewMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null) {
				if(action.equals(BroadcastUtil.TYPE_NAVIGATE_ME_LESSON)) {
					jumpToLessonTab();
				}else if(action.equals(BroadcastUtil.TYPE_NAVIGATE_ME_FEEDS)) {
					jumpToFeedsTab();
				}
			}
		}
	};
	
	private Handler mPagerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj must hold an Integer page index, which is unboxed here.
			int index = (Integer)msg.obj;
			mPager.setCurrentItem(index);
		}
	};
}
