// Stand-in for com.daimajia.slider.library.SliderTypes.BaseSliderView (AndroidImageSlider), which
// can't be had: one page of a SliderLayout, an image loaded by URL with android-query, a scale
// type, a click listener and a bundle for the caller's extras.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.AQuery;

public abstract class BaseSliderView {

	public interface OnSliderClickListener {
		void onSliderClick(BaseSliderView slider);
	}

	public enum ScaleType {
		CenterInside(ImageView.ScaleType.CENTER_INSIDE);

		final ImageView.ScaleType imageScaleType;

		ScaleType(ImageView.ScaleType imageScaleType) {
			this.imageScaleType = imageScaleType;
		}
	}

	private final Context mContext;
	private final Bundle mBundle = new Bundle();
	private String mUrl;
	private ScaleType mScaleType = ScaleType.CenterInside;
	private OnSliderClickListener mOnSliderClickListener;

	protected BaseSliderView(Context context) {
		mContext = context;
	}

	public BaseSliderView image(String url) {
		mUrl = url;
		return this;
	}

	public BaseSliderView setScaleType(ScaleType type) {
		mScaleType = type;
		return this;
	}

	public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
		mOnSliderClickListener = listener;
		return this;
	}

	public Bundle getBundle() {
		return mBundle;
	}

	public Context getContext() {
		return mContext;
	}

	/** Makes a new view showing this page. */
	public abstract View getView();

	/** Makes target show the image and report taps on page to the click listener. */
	protected void bindEventAndShow(View page, ImageView target) {
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnSliderClickListener != null) {
					mOnSliderClickListener.onSliderClick(BaseSliderView.this);
				}
			}
		});
		target.setScaleType(mScaleType.imageScaleType);
		if (mUrl != null) {
			new AQuery(target).id(target).image(mUrl, true, true);
		}
	}
}
