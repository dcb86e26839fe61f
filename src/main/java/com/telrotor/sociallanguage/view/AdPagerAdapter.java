/*
 * Supplies a ViewPager with one AdPagerFragment per AdData entry, and sizes the pager from the
 * current list. Each fragment built in getItem is recorded in a SparseArray by position. setAds
 * uses that record to push new data into fragments that already exist before it asks the pager to
 * refresh.
 */
package com.telrotor.sociallanguage.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.telrotor.sociallanguage.vo.AdData;

import java.util.List;

public class AdPagerAdapter extends FragmentStatePagerAdapter {

	private List<AdData> mAdList = null;
	private FragmentManager fm;
	/**
	 * Maps each position to the fragment getItem built for it; setAds reads it to refresh
	 * fragments the pager has already created.
	 */
	private SparseArray<AdPagerFragment> map = new SparseArray<AdPagerFragment>();

	public AdPagerAdapter(FragmentManager fm) {
		super(fm);
		this.fm = fm;
	}

	public void setAds(List<AdData> list) {
		if (list != null) {
			mAdList = list;
			
			// Only positions present in the new list are visited, so a fragment recorded at
			// position 5 is left untouched when the new list has 3 entries.
			for(int i=0; i<mAdList.size(); i++) {
				AdPagerFragment f = map.get(i);
				if (f != null) {
					f.update(mAdList.get(i));
				}
			}
			
			notifyDataSetChanged();
		}
	}

	public AdData getAd(int position) {
		return (mAdList != null && mAdList.size()>position) ? mAdList.get(position) : null;
	}

	@Override
	public Fragment getItem(int position) {
		AdPagerFragment f = null;
		if (mAdList != null) {
			AdData data = mAdList.get(position);
			
			f = AdPagerFragment.newInstance(data);
			map.put(position, f);
		}
		return f;
	}
	
	@Override
	public boolean isViewFromObject(View v, Object o) {
		return super.isViewFromObject(v, o);
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object obj) {
		super.destroyItem(container, position, obj);
	}

	@Override
	public int getCount() {
		return (mAdList != null) ? mAdList.size() : 0;
	}

	@Override
	public int getItemPosition(Object object) {
		return super.getItemPosition(object);
	}
	
	
}
