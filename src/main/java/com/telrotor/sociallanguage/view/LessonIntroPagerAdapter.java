/*
 * Feeds a ViewPager with one LessonIntroPageFragment per lesson in the list given to setLessons.
 * When setLessons calls notifyDataSetChanged, getItemPosition finds each live fragment's lesson by
 * id in the new list and refreshes it through update. It then returns the base class result,
 * POSITION_UNCHANGED, so existing pages are updated rather than rebuilt.
 */
package com.telrotor.sociallanguage.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.StandardLessonIntro;
import com.telrotor.sociallanguage.vo.UnitData;

import java.util.ArrayList;
import java.util.List;

public class LessonIntroPagerAdapter extends FragmentPagerAdapter{
	
	private List<AbstractLesson> mLessons = null;
	
	private UnitData mUnitData = null;
	
	public LessonIntroPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public void setLessons(ArrayList<AbstractLesson> lessons, UnitData unitData) {
		mLessons = lessons;
		mUnitData = unitData;
		notifyDataSetChanged();
	}
	
	@Override
	public Fragment getItem(int position) {
		LessonIntroPageFragment fragment = null;
		if ( mLessons != null ) {
			// Each lesson is cast to StandardLessonIntro, so the list must hold only that type.
			StandardLessonIntro lesson = (StandardLessonIntro)mLessons.get(position);
			fragment = LessonIntroPageFragment.newInstance(lesson, mUnitData);
		}
		return fragment;
	}
	
	@Override
	public int getItemPosition(Object object) {
		if ( object instanceof LessonIntroPageFragment ) {
			StandardLessonIntro li = ((LessonIntroPageFragment)object).getLessonIntro();
			if ( li != null ) {
				for( AbstractLesson lesson : mLessons ) {
					if( lesson instanceof StandardLessonIntro ) {
						if( ((StandardLessonIntro) lesson).getId().equals(li.getId())) {
							((LessonIntroPageFragment)object).update((StandardLessonIntro)lesson);
							break;
						}
					} 
				}
			}
		}
		return super.getItemPosition(object);
	}

	@Override
	public int getCount() {
		// No list means no pages.
		return mLessons != null ? mLessons.size() : 0;
	}

}
