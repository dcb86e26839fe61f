/*
 * Builds one pager page for a standard lesson: its title, its image sized to three quarters of the
 * screen width, and a learn button. A lesson without a learnId first goes through a coin check
 * sent with doCommand. The reply in onSuccess either opens LessonDetailActivity or shows a dialog
 * whose OK leads to the Me tab, while a lesson with a learnId opens the detail screen directly.
 * The lesson and unit come from newInstance and survive recreation through the saved state, and
 * the adapter can swap in a newer lesson through update.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseFragment;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.CacheUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.ResourceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.StandardLessonIntro;
import com.telrotor.sociallanguage.vo.UnitData;

import java.util.ArrayList;
import java.util.List;

public class LessonIntroPageFragment extends BaseFragment {
	
	private static final int TITLE_PADDING = 10;// dip
	
	private static final int IMG_PADDING = 10;
	
	private static final float IMG_HEIGHT = 0.27f;
	
	/**
	 * Share of the screen width given to the page frame, also used as the image target width; on a
	 * 1080 px wide screen that is 810 px.
	 */
	private static final float FRAME_LAYOUT_WIDTH = 0.75f;
	
	private static final int TITLE_FONT_SIZE = 10;//dip
	
	/**
	 * Sizes in dip for the numbered sentence buttons, turned into pixels with DeviceUtil.dip2px.
	 */
	private static final int SENTENCE_NUM_ICON_PADDING = 5;//dip
	 
	private static final int SENTENCE_NUM_ICON_SIZE = 30;//dip
	
	private static final int SENTENCE_NUM_TEXT_SIZE = 5; //dip
	
	private static String TAG = "LessonIntroPageFragment";
	
	/**
	 * Tag that onSuccess uses to recognise the coin check reply.
	 */
	private static final int CMD_CHECK_COIN = 0;
	
	private StandardLessonIntro mLessonIntro = null;
	
	private UnitData mLessonUnitData = null;
	
	public AQuery aq;

	private List<Button> mSentenceIcons = null;
	
	private LinearLayout rootView = null;
	
	private Button mLearnBtn = null;
	
	private ProgressDialog mProgress = null;
	
	private PopUpDialog mCoinDialog = null;
	
	/**
	 * Sets the fields directly rather than through arguments. onSaveInstanceState keeps them so
	 * they can be restored when the system recreates the fragment.
	 */
	public static LessonIntroPageFragment newInstance(StandardLessonIntro lessonIntro,
			UnitData unitData) {
		LessonIntroPageFragment fragment = new LessonIntroPageFragment();
		fragment.mLessonIntro = lessonIntro;
		fragment.mLessonUnitData = unitData;
		return fragment;
	}
	
	public StandardLessonIntro getLessonIntro() {
		return mLessonIntro;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Both objects are saved because a recreated fragment is built without newInstance and
		// would otherwise have them null.
		outState.putSerializable("mLessonIntro", mLessonIntro);
		outState.putSerializable("mLessonUnitData", mLessonUnitData);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Created once and reused when the view is rebuilt.
		if ( aq == null ) {
			aq = new AQuery(getActivity());
		}
		
		// Each key is restored only if present, so a value from newInstance is not replaced by
		// null.
		if ( savedInstanceState != null ) {
			if ( savedInstanceState.containsKey("mLessonIntro") ) {
				mLessonIntro = (StandardLessonIntro) savedInstanceState.getSerializable("mLessonIntro");
			}
			if ( savedInstanceState.containsKey("mLessonUnitData") ) {
				mLessonUnitData  = (UnitData) savedInstanceState.getSerializable("mLessonUnitData");
			}
		}
		
		
		rootView = (LinearLayout) inflater.inflate(R.layout.unit_detail_lesson_pager, container, false);
		View frameLayout = rootView.findViewById(R.id.unit_detail_pager_frame_layout);
		int screenWidth = DeviceUtil.screenWidth(getActivity());
		int screenHeight = DeviceUtil.screenHeight(getActivity());
		// The frame gets a fixed width and the full height of the parent.
		int frameLayoutWidth = (int) (screenWidth * FRAME_LAYOUT_WIDTH);
		frameLayout.setLayoutParams(new LinearLayout.LayoutParams(frameLayoutWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		TextView text = (TextView) rootView.findViewById(R.id.unit_detail_pager_lesson_title);
		// mLessonIntro must be set by now, since it is dereferenced here before any null check.
		text.setText(mLessonIntro.getName());
		ImageView image = (ImageView) rootView.findViewById(R.id.unit_detail_pager_lesson_img);
		String imageURL = ResourceUtil.getLessonImgURL(mLessonIntro.getIcon()); 
		int i = (int) (screenHeight * IMG_HEIGHT);
		// AQuery caches the image in memory and on file and scales it toward the frame width. The
		// callback puts the loaded bitmap into the view.
		aq.id(image).image(imageURL, true, true, frameLayoutWidth, 0, new BitmapAjaxCallback() {
			
			@Override
			protected void callback(String url, ImageView iv, Bitmap bm,
					AjaxStatus status) {
				iv.setImageBitmap(bm);
			}
		});
		mLearnBtn = (Button) rootView.findViewById(R.id.unit_detail_pager_learn_btn);
		// A lesson the user has already learned has a non-empty learnId and shows "learn again".
		if ( mLessonIntro != null && !StringUtil.isEmpty(mLessonIntro.getLearnId()) ) {
			mLearnBtn.setText(R.string.learn_again);
		} else {
			mLearnBtn.setText(R.string.unit_detail_learn);
		}
		mLearnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a learnId the user pays the lesson price, so coins are checked first;
				// with one, the lesson opens at once.
				if (mLessonIntro != null && mLessonIntro.getLearnId() == null ) {
					checkCoinEnough(mLessonIntro.getPrice());
				} else {
					enterLessonDetail();
				}
			}
		});
		mProgress = new ProgressDialog(getActivity());
		return rootView;
	}
	
	/**
	 * Called by the adapter when its data changes. It refreshes only the button label; the title
	 * and image stay as built. The view must already exist, since mLearnBtn is used.
	 */
	public void update(StandardLessonIntro lessonIntro) {
		mLessonIntro = lessonIntro;
		if ( mLessonIntro != null && !StringUtil.isEmpty(mLessonIntro.getLearnId()) ) {
			mLearnBtn.setText(R.string.learn_again);
		} else {
			mLearnBtn.setText(R.string.unit_detail_learn);
		}
	}
	
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer)response.getTag();
		// The dialog is closed for every reply before it is routed by tag. A null payload does
		// nothing more.
		mProgress.dismiss();
		switch (tag) {
		case CMD_CHECK_COIN:
			if ( response.getData() != null) {
				boolean coinEnough = (Boolean) response.getData();
				if ( coinEnough ) {
					enterLessonDetail();
				} else if ( !coinEnough ) {
					showNoCoinAlert();
				}
			}
			break;
		}
	}
	
	/**
	 * Shows a dialog that an outside touch cannot close, then sends the price as request data. The
	 * reply comes back to onSuccess under CMD_CHECK_COIN.
	 */
	private void checkCoinEnough (int coin) {
		String content = getResources().getString(R.string.loading_coin);
		mProgress.setMessage(content);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();
		
		Request request = new Request();
		request.setData(coin);
		request.setTag(CMD_CHECK_COIN);
		doCommand(CommandID.CHECK_COIN, request);
	}
	
	private void showNoCoinAlert() {
		// A new dialog is built on each call, and its OK button uses mOnCoinOKClick.
		mCoinDialog = new PopUpDialog(getActivity());
		mCoinDialog.setHasCancel(true);
		String title = getResources().getString(R.string.coin_not_enough_title);
		String content = getResources().getString(R.string.coin_not_enough_content);
		mCoinDialog.setTitle(title);
		mCoinDialog.setText(content);
		mCoinDialog.setOnOKListener(mOnCoinOKClick);
		if ( !mCoinDialog.isShowing() ) {
			mCoinDialog.show();
		}
	}
	
	private View.OnClickListener mOnCoinOKClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Navigates up to TabHomeActivity with the TYPE_NAVIGATE_ME action. It also sends the
			// same intent as a local broadcast for receivers registered for that action.
			Intent intent = new Intent(getActivity(), TabHomeActivity.class);
			intent.setAction(BroadcastUtil.TYPE_NAVIGATE_ME);
			NavUtils.navigateUpTo(getActivity(), intent);
			LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
		}
	};
	
	private void enterLessonDetail() {
		// Hands the lesson and unit to LessonDetailActivity under the "lesson" and "unitData"
		// keys.
		Intent intent = new Intent(getActivity(), LessonDetailActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("lesson", mLessonIntro);
		bundle.putSerializable("unitData", mLessonUnitData);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	
	/**
	 * Adds one round numbered button per sentence, both to the given layout and to mSentenceIcons,
	 * which keeps growing across calls.
	 */
	private void creatSentenceIcons(LinearLayout linear) {
		if ( mLessonIntro != null ) {
			if ( mSentenceIcons == null ) {
				mSentenceIcons = new ArrayList<Button>();
			}
			
			int sentenceNum = mLessonIntro.getSentenceNum();
			List<String> learnedAudios = mLessonIntro.getSentenceLearned();
			for (int i = 0; i < sentenceNum; i ++ ) {
				Button button = new Button(getActivity());
				boolean learned = false;
				// Sentence i counts as learned when the learned list has an entry at i whose file
				// name, the part after the last slash, is in the temporary audio cache. Example: 3
				// sentences and one cached entry give a blue 1 and a gray 2 and 3.
				if ( learnedAudios != null &&
						i < learnedAudios.size() ) {
					String filePath = learnedAudios.get(i);
					if ( filePath != null && CacheUtil.existInTmpCache(filePath.substring(filePath.lastIndexOf("/") + 1), "audio" ))  {
						learned = true;
					}
				}
				if ( learned ) {
					button.setBackgroundResource(R.drawable.btn_round_blue);
				} else {
					button.setBackgroundResource(R.drawable.btn_round_gray);
				}
				
				int size = DeviceUtil.dip2px(SENTENCE_NUM_ICON_SIZE);
				LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(size, size);
				int margin = DeviceUtil.dip2px(SENTENCE_NUM_ICON_PADDING);
				layoutParam.rightMargin = margin;
				layoutParam.leftMargin = margin;
				
				button.setLayoutParams(layoutParam);
				button.setPadding(0, 0, 0, 0);
				button.setTextColor(Color.WHITE);
				float textSize = DeviceUtil.dip2px(SENTENCE_NUM_TEXT_SIZE);
				button.setTextSize(textSize);
				
				// Labels start at 1.
				button.setText("" + (i + 1));
				
				linear.addView(button);
				mSentenceIcons.add(button);
			}
		}
	}
}
