/*
 * Backs a swipe pager of featured users with one fragment per user in the current list. It
 * remembers the fragment created for each position, so a new list can refresh fragments already
 * built instead of waiting for the pager to recreate them. The audio handler must be set before
 * fragments are created, since each fragment gets it only at creation.
 */
package com.telrotor.sociallanguage.view;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.telrotor.sociallanguage.vo.UserFeaturedProflle;

import java.util.List;

public class UserPagerAdapter extends FragmentStatePagerAdapter {

    private List<UserFeaturedProflle> mUsers = null;
    /**
     * Filled by getItem with the fragment most recently built for each position, and read by
     * setUsers to push new profiles into them.
     */
    private SparseArray<UserPagerFragment> map;
    private FragmentManager fm;
    private Handler mAudioHandler;

    public UserPagerAdapter(FragmentManager fm) {
        super(fm);
        map = new SparseArray<UserPagerFragment>();
        this.fm = fm;
    }

    public void setAudioHandler(Handler mAudioHandler) {
        this.mAudioHandler = mAudioHandler;
    }

    /**
     * A null list is ignored and the previous one stays. With three users and fragments built only
     * at positions 0 and 1, those two are updated in place and position 2 gets the new profile
     * when getItem builds it.
     */
    public void setUsers(List<UserFeaturedProflle> users) {
        if (users != null) {
            mUsers = users;

            for (int i = 0; i < users.size(); i++) {
                UserPagerFragment fragment = map.get(i);
                if (fragment != null) {
                    fragment.update(mUsers.get(i));
                }
            }

            notifyDataSetChanged();
        }
    }

    public UserFeaturedProflle getUser(int position) {
        // A position at or past the end, or no list yet, gives null instead of throwing.
        return mUsers != null && mUsers.size() > position ? mUsers.get(position) : null;
    }

    @Override
    public Fragment getItem(int position) {
        // Returns null only when no list is set, but getCount is then 0, so the pager does not
        // ask.
        UserPagerFragment fragment = null;
        if (mUsers != null) {
            UserFeaturedProflle lesson = mUsers.get(position);
            fragment = UserPagerFragment.newInstance(lesson, mAudioHandler);
            map.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return super.isViewFromObject(view, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return mUsers != null ? mUsers.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof UserPagerFragment) {
            if (mUsers != null) {
            }
        }
        return super.getItemPosition(object);
    }

}
