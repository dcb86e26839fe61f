/*
 * Shows the thumbnail image of one AdData inside a pager page. The data arrives through
 * newInstance or update and is written to the saved-state bundle under KEY_CONTENT. When the
 * fragment is recreated without data, onCreate or onCreateView reads it back. onCreateView
 * inflates the layout and starts an AQuery image load into the image view, and update repeats that
 * load for new data.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.view.BaseFragment;
import com.telrotor.sociallanguage.vo.AdData;

public class AdPagerFragment extends BaseFragment {

	private static final String KEY_CONTENT = "AdPagerFragment:ad";
	private static final float AVATAR_WIDTH = 0.36F;

	private static final int CMD_LOAD_AUDIO = 0x0;

	private static final int PLAY_BTN_WIDTH = 100;

	private AQuery aq;
	private AdData mAdData = null;
	private LinearLayout rootView = null;

	private ImageView mAvatarImg = null;

	/**
	 * Sets the data directly on the instance rather than through fragment arguments, so after
	 * recreation it survives only through onSaveInstanceState.
	 */
	public static AdPagerFragment newInstance(AdData adData) {
		AdPagerFragment f = new AdPagerFragment();
		f.mAdData = adData;
		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores only when no data is set yet, so data given through newInstance or update wins
		// over the saved copy.
		if (savedInstanceState != null && mAdData == null) {
			if(savedInstanceState.containsKey(KEY_CONTENT)) {
				mAdData = (AdData) savedInstanceState.getSerializable(KEY_CONTENT);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (savedInstanceState != null && mAdData == null) {
			if(savedInstanceState.containsKey(KEY_CONTENT)) {
				mAdData = (AdData) savedInstanceState.getSerializable(KEY_CONTENT);
			}
		}
			
		// The AQuery is built once and then reused by onCreateView and update.
		if(aq == null) {
			aq = new AQuery(getActivity());
		}
		rootView = (LinearLayout) inflater.inflate(
				R.layout.user_list_ad_pager, container, false);
		

		mAvatarImg = (ImageView) rootView.findViewById(R.id.ad_pager_img);
		
		if(mAdData != null) {
			// The two true flags turn on AQuery's memory and file caching, and the zero width and
			// fallback ask for no downsampling and no fallback image; the callback sets the loaded
			// bitmap on the view.
			String imageURL = mAdData.thumbnail;				
			((AQuery) aq.id(mAvatarImg)).image(imageURL, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(bm);
				}
			});		
		}
		
		return rootView;
	}

	/**
	 * Replaces the data and reloads the thumbnail into the image view found in onCreateView;
	 * AdPagerAdapter.setAds calls this for fragments it has already created.
	 */
	public void update(AdData profile) {
		mAdData = profile;

		if (mAdData != null) {
			if(aq == null) {
				aq = new AQuery(getActivity());
			}
			String imageURL = mAdData.thumbnail;				
			((AQuery) aq.id(mAvatarImg)).image(imageURL, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(bm);
				}
			});
		} else {
			Logger.d("UserPagerFragment", "update, mProfile is null!!!");
		}
	}
	


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current AdData, which may be null, so that onCreate or onCreateView can
		// restore it.
		outState.putSerializable(KEY_CONTENT, mAdData);
	}

	@Override
	public void onSuccess(Response response) {
		// Responses are dispatched on the integer tag of the request, and CMD_LOAD_AUDIO is the
		// only tag matched.
		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_LOAD_AUDIO: {
			
		}
			break;
		}
	}

	@Override
	public void onError(Response response) {
		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_LOAD_AUDIO:

			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
