/*
 * Lets the user mark Chinese (zh_CN) and/or English (en_US) as learning or teaching languages.
 * Intent extras pick single or multiple selection, learn or teach, and tutorial mode, and the
 * "languages" extra preselects options. In tutorial mode, OK stores the chosen learning language
 * and opens UserListActivity. Otherwise OK submits the selection. On success it copies the
 * selection into the cached profile and database, returns the list as the RESULT_OK result and
 * finishes. Outside the tutorial, the user's profile is loaded on create so a later successful
 * submit can update it.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrotor.sociallanguage.command.param.SubmitLanguageParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.SmartButton;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;

public class SelectLanugageActivity extends BaseActivity {

	private static final int CMD_SUBMIT_LANGUAGE = 0;
	private static final int CMD_LOAD_DATA = 1;
	
	/**
	 * These three flags are overwritten from the intent extras in onCreateContent; isLearn
	 * defaults to false there when absent.
	 */
	private boolean mSingleSeletion = true;
	private boolean mIsLearn = true;
	private boolean mIsTutorial = false;

	private View mZhLayout = null;
	private ImageView mZhTagImg = null;
	private View mEnLayout = null;
	private ImageView mEnTagImg = null;
	private SmartButton mOKBtn = null;

	private ArrayList<LanguageProfile> fixedLanguages = null;
	/**
	 * Rebuilt on every OK tap in normal mode, in fixed order zh_CN then en_US, and returned to the
	 * caller on success.
	 */
	private ArrayList<String> mSelectedLanguages = null;
	private UserProfile mUserProfile = null;

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		String title = getResources().getString(R.string.language_title);
		actionTitleText.setText(title);
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");

		setContentView(R.layout.select_language);

		/*
		 * init
		 */
		Intent intent = getIntent();
		mSingleSeletion = intent.getBooleanExtra("singleSelection", true);
		mIsLearn = intent.getBooleanExtra("isLearn", false);
		mIsTutorial = intent.getBooleanExtra("isTutorial", false);
		
		fixedLanguages = (ArrayList<LanguageProfile>) intent.getExtras().getSerializable("languages");
		
		/*
		 * load data from profile
		 */ 
		if(mUserProfile==null){
			if(mIsTutorial){
				//Novice Teaching
				System.out.println("Novice Teaching");
			}else{
				loadData();
			}
		}
		
		TextView title = (TextView) findViewById(R.id.select_language_title);

		if (mIsLearn) {
			title.setText(R.string.language_want_learn);
		} else {
			title.setText(R.string.language_teach);
		}

		mZhLayout = findViewById(R.id.select_language_zh_layout);

		mZhLayout.setOnClickListener(mOnClickListener);
		mZhTagImg = (ImageView) findViewById(R.id.select_language_zh_tag);

		mEnLayout = findViewById(R.id.select_language_en_layout);
		mEnLayout.setOnClickListener(mOnClickListener);

		mEnTagImg = (ImageView) findViewById(R.id.select_language_en_tag);
		
		mProgress = new ProgressDialog(this);
		
		mOKBtn = (SmartButton) findViewById(R.id.select_language_ok);
		
		/*
		 * for tutorial
		 */
		if(mIsTutorial){
			mOKBtn.setText(R.string.language_next);
		}
		
		mOKBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mIsTutorial){
					/*
					 * Novice Teaching
					 */ 
					Intent intent = new Intent(SelectLanugageActivity.this,
							UserListActivity.class);
					// Chinese is checked first, so with both selected the tutorial uses zh_CN.
					// With neither selected the tap does nothing.
					if(mZhLayout.isSelected()){
						TutorialUtil.setLearningLanguage("zh_CN");
						intent.putExtra("language", "zh_CN");
					}else if(mEnLayout.isSelected()){
						TutorialUtil.setLearningLanguage("en_US");
						intent.putExtra("language", "en_US");
					}else{
						return;
					}
					intent.putExtra("isTutorial", true);
					startActivity(intent);
					
				}else{
					/*
					 * normal mode
					 */
					mSelectedLanguages = new ArrayList<String>();
					if(mZhLayout.isSelected()){
						mSelectedLanguages.add("zh_CN");
					}
					if(mEnLayout.isSelected()){
						mSelectedLanguages.add("en_US");
					}
					// Submits even when nothing is selected, sending an empty list.
					submitLanguages();
				}
			}
		});
		
		/*
		 * fixed language from profile
		 */
		if(fixedLanguages!=null){
			// Entries other than en_US and zh_CN are ignored. The tag images are set alongside the
			// layouts so both show the same state.
			for(LanguageProfile lp:fixedLanguages){
				if(lp.getLanguage().equals("en_US")){
					mEnLayout.setSelected(true);
					mEnTagImg.setSelected(true);
				}
				else if(lp.getLanguage().equals("zh_CN")){
					mZhLayout.setSelected(true);
					mZhTagImg.setSelected(true);
				}
			}
		}
		
	}
	
	private void loadData(){
			String userId = ModelUtil.getMyUserId();
			Request request = new Request();
			request.setData(userId);
			request.setTag(CMD_LOAD_DATA);
			doCommand(CommandID.USER_PROFILE, request);
	}

	/**
	 * The category sent depends only on mIsLearn: "LEARNING" or "TEACHING".
	 */
	private void submitLanguages() {
		String content = getResources().getString(R.string.uploading_change);
		progress.setMessage(content);
		progress.show();
		
		Request request = new Request();
		request.setTag(CMD_SUBMIT_LANGUAGE);
		SubmitLanguageParam param = new SubmitLanguageParam();
		param.category = mIsLearn ? "LEARNING" : "TEACHING";
		param.languages = mSelectedLanguages;
		request.setData(param);
		doCommand(CommandID.SUBMIT_LANGUAGE, request);
	}

	/**
	 * Any view other than mZhLayout is treated as the English option, so only the two layouts
	 * should be passed in.
	 */
	private void select(View v, boolean select) {
		v.setSelected(select);

		if (v == mZhLayout) {
			mZhTagImg.setSelected(select);
		} else {
			mEnTagImg.setSelected(select);
		}
	}

	private View.OnClickListener mOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Toggles the tapped option. In single-selection mode, turning one on clears the
			// other: with zh on, tapping en leaves only en on. Turning an option off leaves both
			// off.
			select(v, !v.isSelected());

			if (mSingleSeletion) {
				if (v == mZhLayout && v.isSelected()) {
					select(mEnLayout, false);
				} else if (v == mEnLayout && v.isSelected()) {
					select(mZhLayout, false);
				}
			}

		}
	};
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			handled = true;
			onBackPressed();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
	public void onError(Response response) {
		super.onError(response);
		// The progress dialog is dismissed for every failed request, not just submits.
		progress.dismiss();
		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_SUBMIT_LANGUAGE: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			String message = getResources().getString(
					R.string.edit_language_error);
			builder.setMessage(message).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();

		}
			break;
		case CMD_LOAD_DATA:
			System.out.println("Load UserProfile Fail");
			AlertDialog.Builder load = new AlertDialog.Builder(this);
			load.setMessage(R.string.network_error)
					.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Retry reissues the same profile request; a repeated failure shows
							// this dialog again.
							loadData();
						}
					})
					.setNegativeButton(R.string.cancel, null);

			mDialog = load.create();
			mDialog.show();
			break;
		}
	}

	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_SUBMIT_LANGUAGE: {

			// Rebuilds LanguageProfile objects from the submitted codes so the cached profile and
			// its database row match what the server accepted.
			fixedLanguages = new ArrayList<LanguageProfile>();
			for (String language : mSelectedLanguages) {
				LanguageProfile lp = new LanguageProfile();
				lp.setLanguage(language);
				fixedLanguages.add(lp);
			}
			// the profile may not have loaded yet
			if (mUserProfile != null) {
				if (mIsLearn) {
					mUserProfile.setLearnLanguages(fixedLanguages);
				} else {
					mUserProfile.setTeachLanguages(fixedLanguages);
				}

				UserProfileDao dao = DatabaseHelper.getInstance().getProfileDao();
				dao.update(mUserProfile);
			}
			progress.dismiss();
			
			Intent intent = new Intent();
			// The caller receives the codes under "languages", the same key used for the
			// preselection extra.
			intent.putStringArrayListExtra("languages", mSelectedLanguages);
			setResult(RESULT_OK, intent);
			finish();
		}
			break;
		case CMD_LOAD_DATA:
			// Only stored; nothing is redrawn, because the on-screen selection comes from the
			// "languages" extra.
			mUserProfile = (UserProfile) response.getData();
			break;
		}
	}

	private Dialog mDialog = null;
	private ProgressDialog mProgress = null;

}
