/*
 * Shows a full-screen slider of images whose URLs and starting index come from the launching
 * Intent's extras under "urlList" and "position". Each URL becomes a non-looping slide scaled to
 * fit the screen. Tapping any slide, like pressing back, finishes the activity with a fade
 * transition.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.os.Bundle;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;

import java.util.ArrayList;

public class BigPhotoGallaryActivity extends BaseActivity implements BaseSliderView.OnSliderClickListener {

	private SliderLayout mDemoSlider;
	private ArrayList<String> mURLList = null;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");

		setContentView(R.layout.big_photo);

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// The extras must be present and "urlList" must hold an ArrayList of strings; when
		// "position" is absent getInt returns 0, so the first image shows.
		mURLList = (ArrayList<String>) bundle.getSerializable("urlList");
		int position = bundle.getInt("position");

		mDemoSlider = (SliderLayout) findViewById(R.id.big_photo_slider);

		if (mURLList != null) {
			mDemoSlider.setInfinitable(false);
			for (String url : mURLList) {
				DefaultSliderView sliderView = new DefaultSliderView(this);
				sliderView
						.image(url)
						.setScaleType(BaseSliderView.ScaleType.CenterInside)
						.setOnSliderClickListener(this);
				sliderView.getBundle().putString("extra", url);

				// This listener replaces the one set in the chain above, so a tap closes the
				// gallery instead of reaching onSliderClick.
				sliderView
						.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {

							@Override
							public void onSliderClick(BaseSliderView slider) {
								onBackPressed();
							}

						});

				mDemoSlider.addSlider(sliderView);
			}

			mDemoSlider
					.setPresetTransformer(SliderLayout.Transformer.Default);
			mDemoSlider
					.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
			mDemoSlider.setCurrentPosition(position);
		}

	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		CompatUtil.hidActionBar(this);
	}

	@Override
	public void onSliderClick(BaseSliderView slider) {
		Logger.d(tag, "onSliderClick");

	}
	
	@Override
	public void onBackPressed() {
		finish();
		// Called after finish() so the fade animations apply to this activity's exit.
		overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
	}
}
