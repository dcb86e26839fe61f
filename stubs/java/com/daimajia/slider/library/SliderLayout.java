// Stand-in for com.daimajia.slider.library.SliderLayout (AndroidImageSlider), which can't be had:
// a ViewPager over the added slider views, optionally endless, with a "page / count" indicator.
package com.daimajia.slider.library;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the added slides in a ViewPager, repeating them ENDLESS_COPIES times for endless
 * paging, and shows the current position as text.
 */
public class SliderLayout extends FrameLayout {

	/** Page transitions; only the plain slide is offered. */
	public enum Transformer {
		Default
	}

	public enum PresetIndicators {
		Center_Bottom(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

		final int gravity;

		PresetIndicators(int gravity) {
			this.gravity = gravity;
		}
	}

	/** In endless mode the pager holds this many copies of the slides and starts in the middle. */
	private static final int ENDLESS_COPIES = 200;

	private final List<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
	private final ViewPager mPager;
	private final TextView mIndicator;
	private boolean mInfinite = true;

	private final PagerAdapter mAdapter = new PagerAdapter() {
		@Override
		public int getCount() {
			return isEndless() ? mSliders.size() * ENDLESS_COPIES : mSliders.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = mSliders.get(position % mSliders.size()).getView();
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	};

	public SliderLayout(Context context) {
		this(context, null);
	}

	public SliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new ViewPager(context);
		mPager.setAdapter(mAdapter);
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndicator();
			}
		});
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new TextView(context);
		mIndicator.setTextColor(Color.WHITE);
		mIndicator.setVisibility(GONE);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mIndicator.setPadding(pad, pad, pad, pad);
		addView(mIndicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	private boolean isEndless() {
		return mInfinite && mSliders.size() > 1;
	}

	/** false: the pages stop at the first and the last slide; true (the default): they go round. */
	public void setInfinitable(boolean infinite) {
		mInfinite = infinite;
		mAdapter.notifyDataSetChanged();
		setCurrentPosition(0);
	}

	public void addSlider(BaseSliderView slider) {
		int current = getCurrentPosition();
		mSliders.add(slider);
		mAdapter.notifyDataSetChanged();
		setCurrentPosition(current);
	}

	public void setPresetTransformer(Transformer transformer) {
		// The transformer argument is ignored and no page animation is set, unlike the library,
		// which applies the named transition.
		mPager.setPageTransformer(false, null);
	}

	public void setPresetIndicator(PresetIndicators indicator) {
		((LayoutParams) mIndicator.getLayoutParams()).gravity = indicator.gravity;
		// The indicator here is a "current / total" text, unlike the library's row of dots.
		mIndicator.setVisibility(VISIBLE);
		mIndicator.requestLayout();
		showIndicator();
	}

	private int getCurrentPosition() {
		return mSliders.isEmpty() ? 0 : mPager.getCurrentItem() % mSliders.size();
	}

	public void setCurrentPosition(int position) {
		if (mSliders.isEmpty()) {
			return;
		}
		int page = Math.max(0, Math.min(position, mSliders.size() - 1));
		if (isEndless()) {
			page += mSliders.size() * (ENDLESS_COPIES / 2);
		}
		mPager.setCurrentItem(page, false);
		showIndicator();
	}

	private void showIndicator() {
		mIndicator.setText(mSliders.isEmpty() ? "" : (getCurrentPosition() + 1) + " / " + mSliders.size());
	}
}
