/*
 * A screen where the user rates and records a spoken comment on another user's recorded lesson,
 * and can replay that lesson sentence by sentence. onCreateContent reads the learn id, lesson id,
 * profile and optional drift bottle from the intent extras. It then issues asynchronous commands
 * whose replies come back to onSuccess or onError, routed by the Integer tag set on each Request.
 * The learn reply starts two more audio downloads. Player and recorder events all come back
 * through mRecognizeHandler, and mState (idle, playing or recording) decides what each button
 * press does. Leaving without a successful comment discards the passed-in bottle.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sl.recAndAmr.RecognizerManager;
import com.telrotor.sociallanguage.command.param.SubmitCommentParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.service.param.UserLessonParam;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.view.base.RecordButton;
import com.telrotor.sociallanguage.vo.DriftBottle;
import com.telrotor.sociallanguage.vo.FileVO;
import com.telrotor.sociallanguage.vo.LearnedLesson;
import com.telrotor.sociallanguage.vo.SentenceData;
import com.telrotor.sociallanguage.vo.StandardLessonData;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class CommentActivity extends BaseActivity {
	/**
	 * Request tags; onSuccess and onError switch on these to route each reply, so each must stay
	 * distinct.
	 */
	private static final int CMD_LOAD_LEARN = 0;
	private static final int CMD_STANDARD_CONF = 1;
	private static final int CMD_LEARN_AUDIO = 2;
	private static final int CMD_COMMENT_AUDIO = 4;
	private static final int CMD_LOAD_PROFILE = 5;
	private static final int CMD_SUBMIT_COMMENT = 6;
	private static final int CMD_DISCARD = 7;
	
	private UserProfile mUserProfile = null;
	private String mLearnId = null;
	private String mLessonId = null;
	
	private LearnedLesson mUserLesson = null;
	private StandardLessonData mLessonData = null;
	/**
	 * Local file path of the already submitted comment audio, filled from the CMD_COMMENT_AUDIO
	 * reply and played by the play button.
	 */
	private String mCommentNativePath = null;
	/**
	 * Local paths of the sentence recordings, in lesson order; an index here is the same as
	 * mCurrentSentence and the child index of the matching row in mSentenceLayout.
	 */
	private List<String> mAudioPaths = null;
	/**
	 * Path of the user's new recording, parsed from recorder messages; once non-null it enables
	 * replay and, together with a rating, sending.
	 */
	private String mRecordPath = null;
	/**
	 * -1 means no sentence is current; set to 0 when the learn audio arrives and advanced by
	 * playNext.
	 */
	private int mCurrentSentence = -1;
	
	private TextView mSendBtn = null;

	private AQuery aq = null;
	private MaskImageView mAvatar = null;
	private TextView mNicknameText = null;
	private ImageView mGenderIcon = null; 
	private TextView mAgeText = null;
	private TextView mCityText = null;
	private LinearLayout mSentenceLayout = null;
	private RatingBar mRatingBar = null;
	private TextView mRecordHintText = null;
	private RecordButton mRecordBtn = null;
	private ImageButton mPlayBtn = null;
	private ImageButton mReplayBtn = null;

	private ProgressDialog mProgress = null;
	private Dialog mDialog = null;
	
	private boolean mIsDriftingBottle = false;
	private DriftBottle mNewBottle = null;
	
	/**
	 * These flags let each of the three load replies, which can arrive in any order, decide
	 * whether it is the last one and may close the shared progress dialog.
	 */
	private boolean mIsError = false;
	private boolean mStandardSuccess = false;
	private boolean mAudioSuccess = false;
	private boolean mCommentSuccess = false;
	/**
	 * Set when the learn reply arrives, even if its data is null.
	 */
	private boolean mLearnLoaded = false;
	
	private CoinDialog mCoinDialog = null;
	/**
	 * OK on the coin award dialog leaves the screen the same way the back button does.
	 */
	private OnClickListener mOnAwardOKClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * Once set by any manual selection, it stays true for the rest of the activity and stops
	 * automatic advance to the next sentence.
	 */
	private boolean mManualPlay = false;
	
	/**
	 * True while the existing comment or the user's own recording is playing rather than a lesson
	 * sentence.
	 */
	private boolean mIsPlayingComment = false;
	
	private static final int STATE_IDEL = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_RECORDING = 2;
	
	private int mState = STATE_IDEL;
	
	/**
	 * Recording limit passed to the recognizer in startRecord.
	 */
	private static final int RECORD_TIME_OUT = 10000;
	
	private View mSelectedView = null;
	
	/**
	 * The row's child index is used as the sentence index, so the row order must match the order
	 * of mAudioPaths.
	 */
	private OnClickListener mOnItemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mManualPlay = true;
			mCurrentSentence = mSentenceLayout.indexOfChild(v);
			
			// Clicking the playing row again stops it; clicking another row switches playback.
			// With no previous click, every row is cleared, because automatic playback may have
			// selected one.
			if ((mState == STATE_PLAYING) && (!mIsPlayingComment)) {
				if(mSelectedView == v){
					v.setSelected(false);
					stopPlay();
				}else{
					if(mSelectedView != null){
						mSelectedView.setSelected(false);
					}else{
						for(int i = 0; i < mSentenceLayout.getChildCount(); i++){
							mSentenceLayout.getChildAt(i).setSelected(false);
						}
					}
					stopPlay();
					v.setSelected(true);
					startPlay();
				}
			}else if((mState == STATE_PLAYING) && mIsPlayingComment){
				stopPlay();
				mIsPlayingComment = false;
				v.setSelected(true);
				startPlay();
			}else if((mState == STATE_IDEL)){
				if(mSelectedView != null){
					mSelectedView.setSelected(false);
				}
				mIsPlayingComment = false;
				startPlay();
				v.setSelected(mState == STATE_PLAYING);
			}
			
			mSelectedView = v;
		}
	};

	/**
	 * Created on the main thread in a field initializer, so it runs there; msg.obj carries a
	 * RecAmrResultData whose code names the event and whose level holds its details.
	 */
	private Handler mRecognizeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			RecAmrResultData data = (RecAmrResultData)msg.obj;
			if(data != null){
				String code = data.code;
				String level = data.level;
				Logger.d(tag, "RecognizeHandler code: " + code + ", level: " + level);
				
				// Playback ended. Outside manual mode the next sentence starts, so sentences play
				// in order until playNext passes the end, where startPlay does nothing.
				if(code == "playbackFinished"){
					mState = STATE_IDEL;
					if((mCurrentSentence >= 0) && (mCurrentSentence < mSentenceLayout.getChildCount())){
						View view = mSentenceLayout.getChildAt(mCurrentSentence);
						view.setSelected(false);
					}
					if(!mManualPlay){
						playNext();
					}
					
					if(mIsPlayingComment){
						mReplayBtn.setSelected(false);
						mPlayBtn.setSelected(false);
					}
				}else if(code == "recognized"){
					Logger.d("handleMessage", level);
					
					// level is pipe-separated, and here the path is the fourth field:
					// "a|b|c|/r.amr" gives "/r.amr". With fewer fields, the previous path is kept.
					String[] levelArray = level.split("\\|");
					if (levelArray.length >= 4) {
						mRecordPath = levelArray[3];
					}
					
					// The recognizer reported the result itself, so only the button and the UI are
					// reset and the engine is not stopped again.
					stopRecord(true, false);
				}else if(code == "recorded"){ //就录音时软件不识别，那么识别返回"recorded"级别
					Logger.d("handleMessage", level);
					
					// In this message the path is the second field.
					String[] levelArray = level.split("\\|");
					if(levelArray != null && levelArray.length >= 2){
						mRecordPath = levelArray[1];
					}
					
					stopRecord(true, false);
					
					// The new recording is played back at once. The sampling rate is derived from
					// its file name, and null is passed instead of mRecognizeHandler for this
					// playback.
					String audioPath = mRecordPath;
					String fileName = audioPath.substring(audioPath.lastIndexOf("/")+1);
					int rate = RecognizeUtil.getAudioSamplingRate(fileName);
					AudioPlayManager.getInstance().playSound(mRecordPath, rate, CommentActivity.this, null);
					mState = STATE_PLAYING;
				}else if(code == "volume"){
					// level is an integer volume. Its square root matches the sqrt(5000) maximum
					// set in onCreateContent, so 2500 shows as 50 out of about 70.7.
					int volume = Integer.parseInt(level);
					mRecordBtn.setVolume(Math.sqrt(volume));
				}
			}
		}
	};
	
	/**
	 * Submits the learn id, the recording path and the rating cast to int, so 3.5 stars is sent as
	 * 3; the reply arrives under CMD_SUBMIT_COMMENT.
	 */
	private OnClickListener mOnSendClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			String content = getResources().getString(R.string.uploading_comment);
			progress.setMessage(content);
			progress.show();
			
			Request request = new Request();

			SubmitCommentParam param = new SubmitCommentParam();
			param.learnId = mLearnId;
			param.commentNativePath = mRecordPath;
			param.score = (int)mRatingBar.getRating();
			
			request.setTag(Integer.valueOf(CMD_SUBMIT_COMMENT));
			request.setData(param);
			doCommand(CommandID.SUBMIT_COMMENT, request);
		}
	};
	
	/**
	 * Idle starts recording, playing stops playback and then records, and recording stops both the
	 * recording and the engine.
	 */
	private OnClickListener mOnRecordClickListenner = new OnClickListener() {
		@Override
		public void onClick(View button) {
			switch(mState) {
				case STATE_IDEL:
					startRecord();
				break;
				
				case STATE_PLAYING:
					stopPlay();
					startRecord();
				break;
				
				case STATE_RECORDING:
					stopRecord(false, true);
				break;
			}
			
			// The toggle comes after the switch, so the button shows as selected while recording.
			// That is why stopRecord is called here with unSelectBtn false.
			button.setSelected(!button.isSelected());
		}
	};
	
	/**
	 * The button's selected state is the toggle: unselected starts the existing comment, selected
	 * stops it.
	 */
	private OnClickListener mOnPlayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mCommentNativePath != null){
				String audioPath = mCommentNativePath;
				if(!mPlayBtn.isSelected()){
					mManualPlay = true;
					
					if(mState == STATE_PLAYING){
						stopPlay();
					}
					mPlayBtn.setSelected(true);
					String fileName = audioPath.substring(audioPath.lastIndexOf("/")+1);
					int rate = RecognizeUtil.getAudioSamplingRate(fileName);
					AudioPlayManager.getInstance().playSound(audioPath, rate, CommentActivity.this, mRecognizeHandler);

					mState = STATE_PLAYING;
					mIsPlayingComment = true;
				}else{
					mPlayBtn.setSelected(false);
					stopPlay();
				}
			}
		}
	};
	
	private OnClickListener mOnReplayClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mManualPlay = true;
			
			String audioPath;
			
			// The user's own recording is preferred over the existing comment; if neither exists,
			// or the button is already selected, playback is stopped instead.
			if(mRecordPath != null){
				audioPath = mRecordPath;
			}else{
				audioPath = mCommentNativePath;
			}
			
			if((audioPath != null) && (!mReplayBtn.isSelected())){
				if(mState == STATE_PLAYING){
					stopPlay();
				}
				
				mReplayBtn.setSelected(true);
				String fileName = audioPath.substring(audioPath.lastIndexOf("/")+1);
				int rate = RecognizeUtil.getAudioSamplingRate(fileName);
				AudioPlayManager.getInstance().playSound(audioPath, rate, CommentActivity.this, mRecognizeHandler);
				
				mState = STATE_PLAYING;
				mIsPlayingComment = true;
			}else{
				mReplayBtn.setSelected(false);
				stopPlay();
			}
		}
	};
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag,"onCreateContent");
		
		setContentView(R.layout.comment);
		// Volume keys adjust the music stream, which the sentence and comment audio use.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Intent intent = getIntent();
		// The extras bundle must be present; all screen inputs come from it.
		Bundle bundle = intent.getExtras();
		mLearnId = bundle.getString("learnId");
		mLessonId = bundle.getString("lessonId");
		mUserProfile = (UserProfile)bundle.getSerializable("userProfile");
		mIsDriftingBottle = bundle.getBoolean("isDriftingBottle");
		mNewBottle = (DriftBottle)bundle.getSerializable("newBottle");
		
		TextView nicknameText = (TextView)findViewById(R.id.comment_nickname);
		// Caps the nickname width at the screen width minus 182 dp converted to pixels.
		int nameMaxWidth = DeviceUtil.screenWidth() - DeviceUtil.dip2px(182.0F);
		nicknameText.setMaxWidth(nameMaxWidth);
		
		aq = new AQuery(this);
		
		mAvatar = (MaskImageView)findViewById(R.id.comment_avatar);
		mNicknameText = (TextView)findViewById(R.id.comment_nickname);
		mGenderIcon = (ImageView)findViewById(R.id.comment_gender_icon); 
		mAgeText = (TextView)findViewById(R.id.comment_age);
		mCityText = (TextView)findViewById(R.id.comment_city);
		mSentenceLayout = (LinearLayout)findViewById(R.id.comment_sentence_layout);
		
		mRatingBar = (RatingBar)findViewById(R.id.comment_rating_bar);
		mRatingBar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				updateSendBtn();
			}
		});
		mRecordHintText = (TextView)findViewById(R.id.comment_record_hint);
		mRecordBtn = (RecordButton)findViewById(R.id.comment_record_btn);
		mRecordBtn.setMaxVolume(Math.sqrt(5000));
		mRecordBtn.setVolume(0.0);
		mRecordBtn.setOnClickListener(mOnRecordClickListenner);
		
		mPlayBtn = (ImageButton)findViewById(R.id.comment_play_btn);
		mPlayBtn.setOnClickListener(mOnPlayClickListener);
		mReplayBtn = (ImageButton)findViewById(R.id.comment_replay_btn);
		mReplayBtn.setOnClickListener(mOnReplayClickListener);

		mProgress = new ProgressDialog(this);
		
		// Shows the profile passed in right away; the CMD_LOAD_PROFILE reply later refreshes it.
		updateProfile();
		
		// Views are bound before these loads start, because their replies update the views.
		loadProfile();
		loadLearnData();
		loadStandardLesssonConfig();
	}
	
	@Override
	protected void onDestroy() {
		// Releases the bitmaps the record button cached.
		mRecordBtn.clearBitmapCache();
		super.onDestroy();
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		
		if(mIsDriftingBottle){
			actionTitleText.setText(R.string.drift_bottle);
		}else{
			if(mUserProfile != null){
				// A temporary title; the CMD_STANDARD_CONF reply replaces it with the lesson name
				// unless this is a drift bottle.
				actionTitleText.setText(mUserProfile.getNickname());
			}
		}
		
		actionRightBtn.setText(R.string.comment_send);
		actionRightBtn.setOnClickListener(mOnSendClickListener);
		actionRightBtn.setVisibility(View.VISIBLE);
		actionRightBtn.setEnabled(true);
		mSendBtn = actionRightBtn;
		
		updateSendBtn();
		
		actionBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	private void updateProfile(){
		if(mUserProfile != null){
			String url = mUserProfile.getAvatar();
			AQuery aq2 = aq.id(mAvatar);
			// The avatar is loaded with memory and file caching enabled, and the callback sets the
			// bitmap directly on the view.
			aq2.image(url, true, true, 0, 0, new BitmapAjaxCallback() {
	            @Override
	            protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
	                iv.setImageBitmap(bm);
	            }
	        });
			
			mNicknameText.setText(mUserProfile.getNickname());
			
			int dob = mUserProfile.getDob();
			// A dob of zero or below leaves the age text unchanged.
			if(dob > 0){
				int age = StringUtil.dob2Age(dob);
				mAgeText.setText("" + age);
			}
			
			int gender = mUserProfile.getGender();
			// Any gender value other than 1 shows the female icon.
			if (gender == 1) {
				mGenderIcon.setImageResource(R.drawable.icon_gender_male);
			} else {
				mGenderIcon.setImageResource(R.drawable.icon_gender_female);
			}
			
			String city = mUserProfile.getCity();
			String country = mUserProfile.getCountry();
			
			// Builds "Country, City", or only whichever one is non-empty, or an empty string.
			String location = "";
			if (!StringUtil.isEmpty(country)){
				location += country;
				if(!StringUtil.isEmpty(city)){ 
					location += ", " + city;
				}
			}else if(!StringUtil.isEmpty(city)) {
				location += city;
			}
			
			mCityText.setText(location);
		}
	}

	/**
	 * Reuses existing rows and inflates only the missing ones; rows beyond the sentence count are
	 * never removed.
	 */
	private void updateSentenceList(){
		if((mLessonData != null) && (mLessonData.getSentences() != null)){
			ArrayList<SentenceData> sentences = mLessonData.getSentences();
			
			for(int i = 0;i < sentences.size();i++){
				SentenceData data = sentences.get(i);
				
				View view = null;
				if(mSentenceLayout.getChildCount() <= i){
					LayoutInflater inflater = LayoutInflater.from(this);
					view = inflater.inflate(R.layout.comment_item_layout, null);
					view.setOnClickListener(mOnItemClickListener);
					mSentenceLayout.addView(view);
				}else{
					view = mSentenceLayout.getChildAt(i);
				}
	
				String sentence = data.getOriginal();
				sentence = StringUtil.formatSentence(sentence);
	
				TextView textView = (TextView)view.findViewById(R.id.comment_item_text);
				textView.setText(sentence);
				
				Resources res = getResources();
				// Even indexes get white and odd ones gray, so rows alternate.
				if(i % 2 == 0){
					view.setBackgroundColor(res.getColor(R.color.comment_item_color_white));
				}else{
					view.setBackgroundColor(res.getColor(R.color.comment_item_color_gray));
				}
				
				// Restores the highlight when the list is rebuilt during playback.
				if(mState == STATE_PLAYING && i == mCurrentSentence){
					view.setSelected(true);
				}
			}
		}
	}
	
	/**
	 * A score above zero means the lesson is already commented: the rating becomes read-only and
	 * the play button replaces the record button.
	 */
	private void updateComment(){
		if(mUserLesson != null){
			int score = mUserLesson.getScore();
			if(score > 0){
				mRatingBar.setIsIndicator(true);
				mRatingBar.setRating(score);
				
				mRecordBtn.setVisibility(View.GONE);
				mPlayBtn.setVisibility(View.VISIBLE);
				
				mRecordHintText.setText(R.string.comment_your_comment);
			}else{
				mRatingBar.setIsIndicator(false);
				
				mRecordBtn.setVisibility(View.VISIBLE);
				mPlayBtn.setVisibility(View.GONE);
				
				mRecordHintText.setText(R.string.comment_record);
			}
			
			if(mRecordPath != null){
				mReplayBtn.setVisibility(View.VISIBLE);
			}else{
				mReplayBtn.setVisibility(View.GONE);
			}
			
			updateSendBtn();
		}
	}
	
	/**
	 * Sending is disabled after an error, before the lesson loads, or when the lesson already has
	 * both a comment URL and a score. Otherwise it is enabled only when the rating is above zero
	 * and a recording exists.
	 */
	private void updateSendBtn(){
		if(mSendBtn != null){
			if(mIsError){
				mSendBtn.setEnabled(false);
			}else{
				if(mUserLesson == null){
					mSendBtn.setEnabled(false);
				}else{
					if(mUserLesson.getCommentURL() != null && mUserLesson.getScore() > 0){
						mSendBtn.setEnabled(false);
					}else{
						if((mRatingBar.getRating() > 0) && (mRecordPath != null)){
							mSendBtn.setEnabled(true);
						}else{
							mSendBtn.setEnabled(false);
						}
					}
				}
			}
		}
	}
	
	private void loadStandardLesssonConfig(){
		// Uses the loaded lesson's own id when present, otherwise the lessonId extra.
		if((mUserLesson != null) || (mLessonId != null)){
			String content = getResources().getString(R.string.loading_lesson_data);
			progress.setMessage(content);
			progress.show();
			
			Request request = new Request();
			request.setTag(Integer.valueOf(CMD_STANDARD_CONF));
			
			String lessonId = (mUserLesson == null) ? mLessonId : mUserLesson.getLessonId();
			request.setData(lessonId);
			doCommand(CommandID.STANDARD_LESSON, request);
		}
	}
	
	/**
	 * Runs without the progress dialog, so a slow profile does not block the screen.
	 */
	private void loadProfile(){
		if(mUserProfile != null){
			String userId = mUserProfile.getUserId();
			Request request = new Request();
			request.setTag(Integer.valueOf(CMD_LOAD_PROFILE));
			request.setData(userId);
			doCommand(CommandID.USER_PROFILE, request);
		}
	}

	private void loadLearnData(){
		if(mLearnId != null){
			String content = getResources().getString(R.string.loading_lesson_data);
			progress.setMessage(content);
			progress.show();
			
			Request request = new Request();
			request.setTag(Integer.valueOf(CMD_LOAD_LEARN));
			UserLessonParam param = new UserLessonParam();
			param.learnId = mLearnId;
			param.category = "LEARNLESSON";
			// forceRemote asks for fresh learn data rather than a stored copy.
			param.forceRemote = true;
			
			request.setData(param);
			doCommand(CommandID.USER_LESSON, request);
		}
	}
	
	/**
	 * Sends the URL of each sentence file, or an empty list if there are none; the reply holds
	 * local paths in the same order.
	 */
	private void loadLearnAudios(){
		if(mUserLesson != null){
			Request request = new Request();
			request.setTag(Integer.valueOf(CMD_LEARN_AUDIO));
			
			ArrayList<FileVO> sentences = mUserLesson.getSentenceList();
			List<String> audioFiles = new ArrayList<String>();
			if(sentences != null){
				for(FileVO file : sentences){
					audioFiles.add(file.url);
				}
			}
			
			request.setData(audioFiles);
			doCommand(CommandID.LOAD_AUDIO_FILES, request);
		}
	}

	private void loadCommentAudio(){
		// Only runs when the comment URL is non-empty.
		if((mUserLesson != null) && (mUserLesson.getCommentURL() != null) && (mUserLesson.getCommentURL().length() > 0)){
			Request request = new Request();
			request.setTag(Integer.valueOf(CMD_COMMENT_AUDIO));
			
			List<String> audioFiles = new ArrayList<String>();
			audioFiles.add(mUserLesson.getCommentURL());
			
			request.setData(audioFiles);
			doCommand(CommandID.LOAD_AUDIO_FILES, request);
		}
	}

	@Override
	public void onError(Response response) {
		super.onError(response);

		// The progress dialog is closed for any failed command, but only learn and submit failures
		// show a message.
		progress.dismiss();
		
		int tag = ((Integer)response.getTag()).intValue();
		switch (tag) {
			case CMD_LOAD_LEARN:
			{
				// mIsError makes every later updateSendBtn call disable sending.
				mIsError = true;
				
				// No dialog is shown on an activity that is already finishing.
				if(!isFinishing()){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.load_user_lesson_error)
					       .setPositiveButton(R.string.ok, null);
					mDialog = builder.create();
					mDialog.show();
				}
				break;
			}

			case CMD_SUBMIT_COMMENT:{
				mIsError = true;
				
				if(!isFinishing()){
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.upload_error)
					       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onBackPressed();
								}
							});
					mDialog = builder.create();
					mDialog.show();
				}
				break;
			}
		}
	}

	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		
		int tag = ((Integer)response.getTag()).intValue();

		switch (tag) {
			case CMD_LOAD_LEARN:
				// Closes the dialog only if the other two loads have already finished.
				if(mStandardSuccess && mAudioSuccess){
					progress.dismiss();
				}
				
				mLearnLoaded = true;
				mUserLesson = (LearnedLesson)response.getData();
				if(mUserLesson != null){
					updateComment();
					loadLearnAudios();
					loadCommentAudio();
				}else if(mStandardSuccess){
					progress.dismiss();
				}
				break;
			
			case CMD_STANDARD_CONF:
				// Closes the dialog when no learn load was started, or when the learn reply came
				// and there is either no lesson or its audio has arrived.
				if(mLearnId == null || (mLearnLoaded && (mUserLesson == null || mAudioSuccess))){
					progress.dismiss();
				}
				
				mLessonData = (StandardLessonData)response.getData();
				
				if(actionTitleText != null){
					if(mIsDriftingBottle){
						actionTitleText.setText(R.string.drift_bottle);
					}else if(mLessonData != null){
						actionTitleText.setText(mLessonData.getName());
					}
				}
				
				updateSentenceList();
				mStandardSuccess = true;
				
				// Highlights row 0 if the audio came first; startPlay does nothing until
				// mAudioPaths exists.
				if(mAudioPaths != null && mSentenceLayout.getChildCount() > 0){
					mSentenceLayout.getChildAt(0).setSelected(true);
				}
				startPlay();
				break;

			case CMD_LEARN_AUDIO:
				if(mStandardSuccess && mUserLesson != null){
					progress.dismiss();
				}
				
				mAudioPaths = (List)response.getData();
				mAudioSuccess = true;
				
				if(mAudioPaths != null){
					mCurrentSentence = 0;
					if(mSentenceLayout.getChildCount() > 0){
						mSentenceLayout.getChildAt(0).setSelected(true);
					}
					// Playback waits until the lesson config has arrived; otherwise the
					// CMD_STANDARD_CONF reply starts it.
					if(mStandardSuccess){
						startPlay();
					}
				}
				
				break;

			case CMD_COMMENT_AUDIO:
			{
				List<String> paths = (List)response.getData();
				if(paths != null){
					// Only one URL was requested, so the first path is the comment audio.
					mCommentNativePath = paths.get(0);
				}
				updateComment();
				break;
			}
				
			case CMD_LOAD_PROFILE:
				mUserProfile = (UserProfile)response.getData();
				updateProfile();
				break;

			case CMD_SUBMIT_COMMENT:
				progress.dismiss();
				// Marks the comment as sent, so onBackPressed will not discard the bottle.
				mCommentSuccess = true;
				
				int coin = 0;
				if(response.getData() != null){
					coin = ((Integer)response.getData()).intValue();
				}
				
				// A positive coin reward shows the award dialog; otherwise a non-cancelable OK
				// dialog appears. Either one leads back through onBackPressed.
				if(coin > 0){
					showCoinDialog(coin);
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage(R.string.comment_send_ok)
					       .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onBackPressed();
								}
							});
					mDialog = builder.create();
					mDialog.setCancelable(false);
					mDialog.show();
				}
				
				break;
		}
	}

	private void showCoinDialog(int coin){
		// Created once and reused; the texts are refreshed on every call, so coin 5 shows "+5".
		if(mCoinDialog == null){
			mCoinDialog = new CoinDialog(this);
			mCoinDialog.setOnOKListener(mOnAwardOKClick);
		}

		String title = getResources().getString(R.string.award_comment_title);
		String content = getResources().getString(R.string.award_comment, "" + coin);
		mCoinDialog.setCoin("+" + coin);
		mCoinDialog.setContent(content);
		mCoinDialog.setTitle(title);
		if(!mCoinDialog.isShowing()){
			mCoinDialog.show();
		}
	}
	
	private void startPlay(){
		// Does nothing, and leaves mState unchanged, when the audio is missing or the index is out
		// of range; the end of automatic playback depends on this.
		if((mAudioPaths != null) && (mCurrentSentence >= 0) && (mCurrentSentence < mAudioPaths.size())){
			String audioPath = mAudioPaths.get(mCurrentSentence);
			
			String fileName = audioPath.substring(audioPath.lastIndexOf("/")+1);
			int rate = RecognizeUtil.getAudioSamplingRate(fileName);
			AudioPlayManager.getInstance().playSound(audioPath, rate, this, mRecognizeHandler);
			
			mState = STATE_PLAYING;
		}
	}
	
	private void playNext(){
		// Moves past the last row at the end; startPlay then finds the index out of range and
		// playback stops.
		mCurrentSentence ++;
		
		if(mCurrentSentence < mSentenceLayout.getChildCount()){
			mSentenceLayout.getChildAt(mCurrentSentence).setSelected(true);
		}
		
		startPlay();
	}

	private void stopPlay(){
		// Resets the highlight, both play buttons and mState, whatever was playing.
		if((mSentenceLayout.getChildCount() > mCurrentSentence) && (mCurrentSentence >= 0)){
			mSentenceLayout.getChildAt(mCurrentSentence).setSelected(false);
		}
		
		mReplayBtn.setSelected(false);
		mPlayBtn.setSelected(false);
		
		AudioPlayManager.getInstance().stopPlayback();
		mState = STATE_IDEL;
	}
	
	/**
	 * unSelectBtn resets the record button; stopRecogEngine is false when the engine has already
	 * finished on its own.
	 */
	private void stopRecord(boolean unSelectBtn, boolean stopRecogEngine){
		if(unSelectBtn){
			mRecordBtn.setSelected(false);
		}
		
		if(stopRecogEngine){
			RecognizerManager.getInstance().stop();
		}
		
		mReplayBtn.setEnabled(true);
		mReplayBtn.setVisibility(View.VISIBLE);
		
		updateSendBtn();
		
		mState = STATE_IDEL;
	}
	
	private void startRecord(){
		RecognizerManager.getInstance().startRecordWithoutRecognize(RECORD_TIME_OUT, mRecognizeHandler);
		
		mState = STATE_RECORDING;
		
		// Replay stays disabled until stopRecord enables it again.
		mReplayBtn.setEnabled(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		// Only playback is stopped here; a recording in progress is left running.
		if(mState == STATE_PLAYING){
			stopPlay();
		}
		
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		if(mState == STATE_PLAYING){
			stopPlay();
		}else if(mState == STATE_RECORDING){
			stopRecord(true, true);
		}
		
		// Without a successful comment the drift bottle is discarded as the user leaves.
		if(!mCommentSuccess){
			throwBottle();
		}
		
		super.onBackPressed();
	}
	
	private void throwBottle(){
		// Does nothing when no new bottle was passed in the extras.
		if(mNewBottle != null){
			Request request = new Request();
			request.setTag(CMD_DISCARD);
			
			String id = mNewBottle.getBottleId();
			
			request.setData(id);
			doCommand(CommandID.SUBMIT_DRIFT_DISCARD, request);
		}
	}
}
