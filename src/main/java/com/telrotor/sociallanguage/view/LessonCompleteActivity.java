/*
 * Shows the screen that follows a finished lesson, in three modes: a standard lesson, another
 * user's lesson, or the current user's own lesson, which is treated as a publish. onCreateContent
 * reads the intent extras, picks the layout, title and coin row for the mode, and sizes both
 * buttons. The submit button builds a SubmitLessonParam and sends SUBMIT_LESSON through doCommand,
 * while the later button finishes with RESULT_OK. onSuccess and onError handle the reply by its
 * tag. A positive coin count opens a coin dialog, zero navigates up at once, and a coin shortage
 * opens a dialog that leads to the home tab.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.param.SubmitLessonParam;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.AutoResizeTextView;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.view.base.SmartButton;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.StandardLessonIntro;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.Locale;

public class LessonCompleteActivity extends BaseActivity{
	
	/**
	 * Fractions of the screen width and height, applied to both buttons; e.g. a 1080x1920 screen
	 * gives 864x192 pixels.
	 */
	private static final float SUBMIT_BTN_WIDTH = 0.8f;
	private static final float SUBMIT_BTN_HEIGHT = 0.1f;
	/**
	 * Set on the submit request and matched in onSuccess and onError to pick out its reply.
	 */
	private static final int CMD_TAG_SUBMIT_LESSON = 0;
	
	/**
	 * When true, mLessonIntro holds a StandardLessonIntro; otherwise it holds a UserLessonIntro.
	 * The casts in this class rely on that pairing.
	 */
	private boolean mLearnStandard = false;
	private AbstractLesson mLessonIntro = null;
	private UnitData mUnitData = null;
	/**
	 * Recorded audio paths, passed unchanged into the submit request.
	 */
	private ArrayList<String> mRecordPaths = null;
	private UserProfile mUserProfile = null;
	/**
	 * Checked only in the non-standard branches and in showCoinDialog, where it is tested before
	 * mLearnStandard.
	 */
	private boolean mIsPublish = false;
	private MaskImageView mAvatarImg = null;
	private ProgressDialog mProgress = null;
	/**
	 * Created on the first coin reward and reused for later ones.
	 */
	private CoinDialog mCoinDialog = null;
	private PopUpDialog mNoCoinDialog = null;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		
		Intent activityIntent = getIntent();
		Bundle bundle = activityIntent.getExtras();
		mLessonIntro = (AbstractLesson)bundle.getSerializable("lessonIntro");
		mUnitData = (UnitData)bundle.getSerializable("unitData");
		// A missing "learnStandard" extra reads as false, which selects the user-lesson branches.
		mLearnStandard = bundle.getBoolean("learnStandard");
		mRecordPaths = (ArrayList<String>)bundle.getSerializable("recordPaths");
		mUserProfile = (UserProfile)bundle.getSerializable("userProfile");
		String myUserId = ModelUtil.getMyUserId();
		
		// The lesson belongs to the current user, so this screen completes a publish
		if(mUserProfile != null && myUserId.equals(mUserProfile.getUserId())) {
			mIsPublish = true;
		}
		
		
		int screenHeight = DeviceUtil.screenHeight(this);
		int screenWidth = DeviceUtil.screenWidth(this);
		
		SmartButton submitBtn = null;
		SmartButton againBtn = null;
		
		// Every branch below must assign both submitBtn and againBtn, because their sizing after
		// the branch dereferences them.
		if(mLearnStandard) {
			setContentView(R.layout.lesson_complete);
			submitBtn = (SmartButton)findViewById(R.id.lesson_complete_submit_btn);
			againBtn = (SmartButton)findViewById(R.id.lesson_complete_later_btn);
			TextView title = (TextView)findViewById(R.id.lesson_complete_title);
			
			String lessonName = ((StandardLessonIntro)mLessonIntro).getName();
			String unitName = mUnitData.getName();
			// getLocaleTitle fills the lesson name and the unit name into the
			// lesson_complete_title string.
			title.setText(getLocaleTitle(lessonName, unitName));
			
			ImageView img = (ImageView)findViewById(R.id.lesson_complete_img);
			// Only en_US and zh_CN set an image background; any other language, or null unit data,
			// leaves the layout's default.
			if(mUnitData != null && "en_US".equals(mUnitData.getLanguage())) {
				img.setBackgroundResource(R.drawable.lesson_complete_en);
			} else if(mUnitData != null && "zh_CN".equals(mUnitData.getLanguage())) {
				img.setBackgroundResource(R.drawable.lesson_complete);
			}
			
			View coinView = findViewById(R.id.lesson_complete_coin_layout);
			TextView coinText = (TextView)findViewById(R.id.lesson_complete_coin_text);
			int price = ((StandardLessonIntro)mLessonIntro).getPrice();
			// Shows the price as coins spent; a price of 5 gives "-5". A zero or negative price
			// hides the coin row.
			if(price > 0) {
				coinView.setVisibility(View.VISIBLE);
				coinText.setText("-" + price);
			} else {
				coinView.setVisibility(View.GONE);
			}
		} else {
			if(!mIsPublish) {
				// Another user's lesson: shows their avatar, their nickname and the lesson's coin
				// cost.
				setContentView(R.layout.user_lesson_complete);
				
				submitBtn = (SmartButton)findViewById(R.id.user_lesson_complete_submit_btn);
				againBtn = (SmartButton)findViewById(R.id.user_lesson_complete_later_btn);
				TextView title = (TextView)findViewById(R.id.user_lesson_complete_text);
				
				mAvatarImg = (MaskImageView)findViewById(R.id.user_lesson_complete_avatar);

				if(mUserProfile != null) {
					String avatar = mUserProfile.getAvatar();
					AQuery aq = new AQuery(this);
					// Loads the avatar asynchronously through AQuery with memory and file caching,
					// and sets whatever bitmap the callback receives.
					aq.id(mAvatarImg).image(avatar, true, true, 0,0,new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
							iv.setImageBitmap(bm);
						}
					});
				}
				
				String defaultName = getResources().getString(R.string.user_lesson_name_default);
				String name = "";
				if(mUserProfile != null) {
					name = mUserProfile.getNickname();
				}
				// A null profile or an empty nickname falls back to the default name string before
				// it is formatted into the text.
				if(StringUtil.isEmpty(name)) {
					name = defaultName;
				}
				String content = getResources().getString(R.string.user_lesson_complete_text, name);
				title.setText(content);
				
				View coinView = findViewById(R.id.user_lesson_complete_coin_layout);
				TextView coinText = (TextView)findViewById(R.id.user_lesson_complete_coin_text);
				int price = ((UserLessonIntro)mLessonIntro).getPrice();
				if(price > 0) {
					coinView.setVisibility(View.VISIBLE);
					coinText.setText("-" + price);
				} else {
					coinView.setVisibility(View.GONE);
				}
			} else {
				// Publishing the user's own lesson reuses the standard layout but hides its image.
				// The price is shown as coins earned; a price of 5 gives "+5" and the
				// publish_complete_coin text.
				setContentView(R.layout.lesson_complete);
				submitBtn = (SmartButton)findViewById(R.id.lesson_complete_submit_btn);
				againBtn = (SmartButton)findViewById(R.id.lesson_complete_later_btn);
				
				ImageView img = (ImageView)findViewById(R.id.lesson_complete_img);
				img.setVisibility(View.GONE);
				AutoResizeTextView textView = (AutoResizeTextView)findViewById(R.id.lesson_complete_text);
				TextView coinText = (TextView)findViewById(R.id.lesson_complete_coin_text);
				View coinView = findViewById(R.id.lesson_complete_coin_layout);
				int price = ((UserLessonIntro)mLessonIntro).getPrice();
				if(price > 0) {
					String content = getResources().getString(R.string.publish_complete_coin, "" + price);
					textView.setText(content);
					
					coinView.setVisibility(View.VISIBLE);
					coinText.setText("+" + price);
				} else {
					textView.setText(R.string.publish_complete);
					coinView.setVisibility(View.GONE);
				}
				
				// Only the label changes here; a click still runs mLaterClickListenner, which
				// finishes with RESULT_OK.
				againBtn.setText(R.string.publish_record_again);
			}
			
		}
		
		// Both buttons get the same size from the current screen dimensions.
		int submitWidth = (int)(screenWidth * SUBMIT_BTN_WIDTH);
		int submitHeight = (int)(screenHeight * SUBMIT_BTN_HEIGHT);
		
		submitBtn.setWidth(submitWidth);
		submitBtn.setHeight(submitHeight);
		submitBtn.setOnClickListener(mSubmitClickListenner);
		
		againBtn.setWidth(submitWidth);
		againBtn.setHeight(submitHeight);
		againBtn.setOnClickListener(mLaterClickListenner);
		
		mProgress = new ProgressDialog(this);
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		// Hides the action bar after the base class has built it.
		CompatUtil.hidActionBar(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Shows an uploading message, fills SubmitLessonParam according to the mode and sends it. The
	 * reply comes back in onSuccess or onError under CMD_TAG_SUBMIT_LESSON.
	 */
	private View.OnClickListener mSubmitClickListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			String content = getResources().getString(R.string.uploading_audio); 
			progress.setMessage(content);
			progress.show();
			Request request = new Request();
			request.setTag(CMD_TAG_SUBMIT_LESSON);
			
			SubmitLessonParam param = new SubmitLessonParam();
			param.learnedAudioPaths = mRecordPaths;
			
			if(mLearnStandard) {
				StandardLessonIntro lessonIntro = (StandardLessonIntro)mLessonIntro;
				param.lessonId = lessonIntro.getId();
				// Language and unit id are sent only when unit data exists; otherwise they are
				// left unset.
				if(mUnitData != null) {
					param.language = mUnitData.getLanguage();
					param.unitId = mUnitData.getId();
				}
				// Standard lessons are sent with owner "OFFICIAL" and category LEARNLESSON.
				param.ownerId = "OFFICIAL";
				param.category = "LEARNLESSON";
			} else {
				if(!mIsPublish) {
					// Learning another user's lesson sends their user id as owner, plus the
					// publish id. This path dereferences both mUserProfile and mUnitData.
					UserLessonIntro lessonIntro = (UserLessonIntro)mLessonIntro;
					param.language = lessonIntro.getLanguage();
					param.lessonId = lessonIntro.getLessonId();
					param.ownerId = mUserProfile.getUserId();
					param.publishId = lessonIntro.getPublishId();
					param.category = "LEARNLESSON";
					param.unitId = mUnitData.getId();
				} else {
					// A publish sends no owner or publish id, and its category is PUBLISHLESSON.
					UserLessonIntro lessonIntro = (UserLessonIntro)mLessonIntro;
					param.language = lessonIntro.getLanguage();
					param.lessonId = lessonIntro.getLessonId();
					param.unitId = mUnitData.getId();
					param.category = "PUBLISHLESSON";
				}
			}
			
			request.setData(param);
			doCommand(CommandID.SUBMIT_LESSON, request);
		}
	};
	
	/**
	 * Leaves without submitting and returns RESULT_OK with an empty intent to the caller.
	 */
	private View.OnClickListener mLaterClickListenner = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	/**
	 * Formats the lesson_complete_title resource with the lesson name first and the unit name
	 * second; the Locale value is not used in the result.
	 */
	private String getLocaleTitle(String lessonName, String unitName) {
		Locale locale = Locale.getDefault();
		String title = getResources().getString(R.string.lesson_complete_title, lessonName, unitName);
		return title;
	}

	/**
	 * After the base handling, routes the reply by its Integer tag. For the submit tag, the reply
	 * data is an Integer coin count.
	 */
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer)response.getTag();
		switch(tag) {
			case CMD_TAG_SUBMIT_LESSON:
				if(progress != null) {
					progress.dismiss();
				}
				int coin = (Integer)response.getData();
				// A count of 3, for example, opens the coin dialog; a count of 0 navigates up
				// straight away.
				if(coin > 0) {
					showCoinDialog(coin);
				} else {
					navigateViewBack();
				}
				break;
			default:
				if(progress != null) {
					progress.dismiss();
				}
		}
	}
	
	/**
	 * Title, text and coin sign follow the mode. A publish shows "+coin" as earned, and any
	 * learned lesson shows "-coin" as spent. The publish case is tested first.
	 */
	private void showCoinDialog(int coin) {
		if(mCoinDialog == null) {
			mCoinDialog = new CoinDialog(this);
			mCoinDialog.setOnOKListener(mOnAwardOKClick);
		}
		
		String title = null;
		String content = null;
		if(mIsPublish) {
			title = getResources().getString(R.string.award_publish_title);
			content = getResources().getString(R.string.award_publish_content);
			mCoinDialog.setCoin("+" + coin);
		} else if(mLearnStandard) {
			title = getResources().getString(R.string.award_learn_lm_title);
			content = getResources().getString(R.string.award_learn_lm);
			mCoinDialog.setCoin("-" + coin);
		} else {
			title = getResources().getString(R.string.award_learn_user_title);
			content = getResources().getString(R.string.award_learn_user);
			mCoinDialog.setCoin("-" + coin);
		}
		
		mCoinDialog.setContent(content);
		mCoinDialog.setTitle(title);
		
		// Shows the dialog only if it is not already visible, since the same instance is reused.
		if(!mCoinDialog.isShowing()) {
			mCoinDialog.show();
		}
	}
	
	/**
	 * For a standard lesson, navigates up to UnitDetailActivity with the lesson as an extra, then
	 * broadcasts LM_LEARN_FINISH locally. For a user lesson, navigates up to
	 * UserLessonListActivity.
	 */
	private void navigateViewBack() {
		if(mLearnStandard) {
			Intent upIntent = new Intent(this, UnitDetailActivity.class);
			upIntent.putExtra("lessonIntro", mLessonIntro);
	        NavUtils.navigateUpTo(this, upIntent);
	        Intent broadcastIntent = new Intent(BroadcastUtil.LM_LEARN_FINISH);
	        LocalBroadcastManager.getInstance(Controller.getInstance()).sendBroadcast(broadcastIntent);
		} else {
			Intent upIntent = new Intent(this, UserLessonListActivity.class);
	        NavUtils.navigateUpTo(this, upIntent);
		}
	}
	
	/**
	 * OK on the coin dialog leaves the screen the same way as a zero-coin success.
	 */
	private View.OnClickListener mOnAwardOKClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			navigateViewBack();
		}
	};
	
	/**
	 * OK on the coin-shortage dialog navigates up to TabHomeActivity with action TYPE_NAVIGATE_ME,
	 * then sends the same intent as a local broadcast.
	 */
	private View.OnClickListener mOnCoinOKClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent upIntent = new Intent(LessonCompleteActivity.this, TabHomeActivity.class);
			upIntent.setAction(BroadcastUtil.TYPE_NAVIGATE_ME);
			NavUtils.navigateUpTo(LessonCompleteActivity.this, upIntent);
			LocalBroadcastManager.getInstance(LessonCompleteActivity.this).sendBroadcast(upIntent);
		}
	};
	
	/**
	 * Dismisses progress on every failure. For the submit tag, HTTP_ERROR gives a network toast
	 * and COIN_NOT_ENOUGH opens the shortage dialog; SERVER_ERROR and any other code give the
	 * upload toast. Other tags get no further handling.
	 */
	@Override
	public void onError(Response response) {
		super.onError(response);
		if(progress != null) {
			progress.dismiss();
		}
		int tag = (Integer)response.getTag();
		switch(tag) {
		case CMD_TAG_SUBMIT_LESSON:
			if(response.getResultCode() == ResultCode.HTTP_ERROR) {
				Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
			} else if(response.getResultCode() == ResultCode.SERVER_ERROR) {
				Toast.makeText(this, R.string.upload_error, Toast.LENGTH_LONG).show();
			} else if(response.getResultCode() == ResultCode.COIN_NOT_ENOUGH) {
				// Not enough coins to pay for the lesson
				showNoCoinAlert();
			} else {
				Toast.makeText(this, R.string.upload_error, Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	/**
	 * Builds a new PopUpDialog on each call, with a cancel option, and wires its OK button to
	 * mOnCoinOKClick.
	 */
	private void showNoCoinAlert() {
		mNoCoinDialog = new PopUpDialog(this);
		mNoCoinDialog.setHasCancel(true);
		String title = getResources().getString(R.string.coin_not_enough_title);
		String content = getResources().getString(R.string.coin_not_enough_content);
		mNoCoinDialog.setTitle(title);
		mNoCoinDialog.setText(content);
		
		mNoCoinDialog.setOnOKListener(mOnCoinOKClick);
		
		if(!mNoCoinDialog.isShowing()) {
			mNoCoinDialog.show();
		}
	}
}
