/*
 * Feeds LanguagePageFragment pages to a ViewPager from a list of LanguageProfile entries.
 * setLanguages swaps in the list and notifies the pager. Because getItemPosition returns
 * POSITION_NONE, every page is torn down and instantiated again on each change.
 * FragmentPagerAdapter reuses a fragment it already holds for that position, so instantiateItem
 * pushes the current language onto it.
 */
package com.telrotor.sociallanguage.view;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.telrotor.sociallanguage.vo.LanguageProfile;

import java.util.ArrayList;

public class LanguagePagerAdapter extends FragmentPagerAdapter {
  private ArrayList<LanguageProfile> mLanguages = null;

  public LanguagePagerAdapter(FragmentManager fm) {
    super(fm);
  }

  public void setLanguages(ArrayList<LanguageProfile> languages) {
    this.mLanguages = languages;
    this.notifyDataSetChanged();
  }

  @Override
  public Fragment getItem(int position) {
    LanguagePageFragment fragment = null;
    // A null list or a position past its end gives a null fragment.
    if (mLanguages != null && mLanguages.size() > position) {
      String language = mLanguages.get(position).getLanguage();
      fragment = LanguagePageFragment.newInstance(language);
    }
    return fragment;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    LanguagePageFragment fragment = (LanguagePageFragment) super
        .instantiateItem(container, position);
    // A reused fragment skips getItem, so this call is what updates it after the list changes.
    if (mLanguages != null && mLanguages.size() > position) {
      String language = mLanguages.get(position).getLanguage();
      fragment.setLanguage(language);
    }
    return fragment;
  }

  @Override
  public int getCount() {
    // Reports zero pages until setLanguages has supplied a list.
    return mLanguages != null ? mLanguages.size() : 0;
  }

  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }
}
