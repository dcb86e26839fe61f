package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls always take the set duration, whatever duration the caller asks for.
 * Put into a ViewPager (its private mScroller) to make page changes take a fixed time.
 */
public class FixedSpeedScroller extends Scroller {

	private int mDuration = 250;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	/**
	 * @param duration scroll time in milliseconds
	 */
	public void setDuration(int duration) {
		mDuration = duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, mDuration);
	}
}
