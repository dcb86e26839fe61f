/*
 * Lets the user pick up a random drift bottle, open it to comment, or discard it. Both buttons
 * first call ModelUtil.checkUserProfile for the current user; when it returns true, a profile
 * reminder appears instead of the action. The get button shows a progress dialog and issues a load
 * command through doCommand. Its response fills mBottle and shows a DriftBottleDialog, which is
 * empty when no bottle came back or the load failed. Open passes the bottle to CommentActivity,
 * and close sends a discard command. The request tags let onSuccess and onError tell the two
 * commands apart.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.vo.DriftBottle;
import com.telrotor.sociallanguage.vo.UserProfile;

public class DriftBottleActivity extends BaseActivity {

	/**
	 * Tags set on each request and read back from each response to decide which command a callback
	 * belongs to.
	 */
	private final static int CMD_GET = 0;
	private final static int CMD_DISCARD = 1;
	
	private ImageButton mGetBottleBtn = null;
	private ImageButton mBottleHistoryBtn = null;
	/**
	 * The bottle shown in the current dialog. It is null when the load returned nothing, when it
	 * failed, or once open or close has handled it.
	 */
	private DriftBottle mBottle =null;
	
	/**
	 * Reset to null after open or close, so each showDialog builds a new dialog and no avatar,
	 * title or empty state carries over from the previous bottle.
	 */
	private DriftBottleDialog mBottleDialog = null;
	private Dialog mDialog = null;
	
	private View mBottomLayout;
	private ProfileRemindDialog mProfileDialog = null;
	private Animation mAnimationDown;
	private Animation mAnimationUp;
	private Animation mAnimationRotateStart;
	private Animation mAnimationRotateBack;

	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		setContentView(R.layout.drift_bottle);
		
		mGetBottleBtn = (ImageButton)findViewById(R.id.drift_bottle_btn);
		mGetBottleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returning true here means the profile is treated as needing completion, so the
				// reminder replaces loading.
				if (ModelUtil.checkUserProfile(ModelUtil.getMyUserId())) {
					showProfileDialog();
				} else {
					loadDrftBottle();
				}
			}
		});
		
		mBottleHistoryBtn = (ImageButton)findViewById(R.id.drift_my_bottle_btn);
		mBottleHistoryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ModelUtil.checkUserProfile(ModelUtil.getMyUserId())) {
					showProfileDialog();
				} else {				
					Intent intent = new Intent(DriftBottleActivity.this, DriftBottleHistoryActivity.class);
					startActivity(intent);
				}
			}
		});
		
		mBottomLayout = findViewById(R.id.drift_bottom_group);
		
		// Two animation pairs: the bottom group moves down and up, and the get button rotates
		// forward and back. Each animation's end listener starts its partner.
		mAnimationDown = AnimationUtils.loadAnimation(this, R.anim.drift_bottle_down);
		mAnimationUp = AnimationUtils.loadAnimation(this, R.anim.drift_bottle_up);
		
		mAnimationRotateStart = AnimationUtils.loadAnimation(this, R.anim.drift_bottle_rotate_start);
		mAnimationRotateBack = AnimationUtils.loadAnimation(this, R.anim.drift_bottle_rotate_back);
		
		// up and down animations alternate endlessly
		mAnimationUp.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mBottomLayout.startAnimation(mAnimationDown);
			}
		});
		
		mAnimationDown.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mBottomLayout.startAnimation(mAnimationUp);
			}
		});
		
		
		// rotate animations alternate endlessly
		mAnimationRotateStart.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mGetBottleBtn.startAnimation(mAnimationRotateBack);
			}
		});
		
		mAnimationRotateBack.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mGetBottleBtn.startAnimation(mAnimationRotateStart);
			}
		});
		
		// Starting one animation of each pair is enough to set both loops running.
		mBottomLayout.startAnimation(mAnimationDown);
		mGetBottleBtn.startAnimation(mAnimationRotateStart);
	}
	
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		// The call to super comes first because it sets up actionTitleText, which BaseActivity
		// provides along with progress.
		actionTitleText.setText(R.string.drift_bottle);
	}
	
	private void loadDrftBottle(){
		String str = getResources().getString(R.string.loading_drift_bottle);
		// The progress dialog stays up until onSuccess or onError handles the CMD_GET response.
		progress.setMessage(str);
		progress.show();
		
		Request request = new Request();
		request.setTag(CMD_GET);
		
		// 1091: get drift bottle command
		doCommand(CommandID.LOAD_DRIFT, request);
	}
	
	@Override
	public void onError(Response response) {
		// Only load failures get extra handling: the progress is dismissed and the dialog is shown
		// empty, because mBottle is cleared first. Discard failures get only what the superclass
		// does.
		super.onError(response);
		int tag = (Integer)response.getTag();
		if(tag == CMD_GET && !isFinishing()){
			progress.dismiss();
			mBottle = null;
			showDialog();
		}
	}
	
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer)response.getTag();
		// mBottle is set even when the screen is finishing, but the progress dialog and the bottle
		// dialog are touched only while it is not. A null result shows the empty dialog.
		if(tag == CMD_GET){			
			if(!isFinishing()){
				progress.dismiss();
			}
			mBottle = (DriftBottle)response.getData();
			if(!isFinishing()){
				showDialog();
			}
		}
	}
	
	private View.OnClickListener mOnOpenClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The comment screen receives a UserProfile that holds only the bottle owner's id,
			// plus the learn and lesson ids and the whole bottle. When the dialog is empty, its
			// button only dismisses it.
			if(mBottle != null){			
				Intent intent = new Intent(DriftBottleActivity.this, CommentActivity.class);
				Bundle bundle = new Bundle();
				UserProfile profile = new UserProfile();
				profile.setUserId(mBottle.getUserId());
				bundle.putSerializable("userProfile", profile);
				bundle.putString("learnId", mBottle.getLearnId());
				bundle.putString("lessonId", mBottle.getLessonId());
				bundle.putBoolean("isDriftingBottle", true);
				bundle.putSerializable("newBottle", mBottle);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			mBottleDialog.dismiss();
			mBottleDialog = null;
			mBottle = null;
		}
	};
	private View.OnClickListener mOnCloseClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The dialog is dismissed before any request is sent. A discard command goes out only
			// for a real bottle, and its response is handled only by the superclass callbacks.
			mBottleDialog.dismiss();
			mBottleDialog = null;
			
			if(mBottle != null){
				Request request = new Request();
				request.setTag(CMD_DISCARD);
				request.setData(mBottle.getBottleId());
				// 1092: discard drift bottle command
				doCommand(CommandID.SUBMIT_DRIFT_DISCARD, request);
				mBottle = null;
			}
		}
	};
	
	
	private void showDialog(){
		// Listeners are attached once, when the dialog is created. The setters called below store
		// their values, and the dialog applies them in its onCreate if it has not been shown yet.
		if (mBottleDialog == null) {
			mBottleDialog = new DriftBottleDialog(this);
			
			mBottleDialog.setOnOpenListener(mOnOpenClick);
			mBottleDialog.setOnCloseListener(mOnCloseClick);
		}
		
		if(mBottle != null){			
			mBottleDialog.setAvatar(mBottle.getAvatar());
			mBottleDialog.setCountry(mBottle.getCountry());
			mBottleDialog.setLanguage(mBottle.getLanguage());
		} else {
			mBottleDialog.setEmpty(true);
		}
		mBottleDialog.show();
	}
	
	private View.OnClickListener mEcitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The reminder is dismissed before the profile completion screen starts, so it is not
			// still showing when the user comes back.
			mProfileDialog.dismiss();
			Intent intent = new Intent(DriftBottleActivity.this, CompleteProfileDialogActivity.class);

			startActivity(intent);
		}
	};
	
	private void showProfileDialog() {
		// The reminder is built on first use with the Profiledialog style and then reused;
		// blurShow runs only when it is not already visible.
		if (mProfileDialog == null) {
			mProfileDialog = new ProfileRemindDialog(DriftBottleActivity.this, R.style.Profiledialog);
			mProfileDialog.setEcitOKListener(mEcitClickListener);
		}

		if (!mProfileDialog.isShowing()) {
			mProfileDialog.blurShow(this);
		}
	}
}
