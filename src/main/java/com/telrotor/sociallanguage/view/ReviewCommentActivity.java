/*
 * Shows another user's review of one lesson (star score, feedback audio and a like toggle) above
 * that user's profile card. onCreateContent reads the "learnId" and "userProfile" extras and draws
 * the profile it was given. It then sends three requests: language summary, fresh profile and
 * comment. onSuccess routes each response by its tag into the shared fields, then redraws through
 * updateProfile or updateComment. A loaded comment triggers a download of its audio, and the play
 * button is enabled only once the local path is known. Pressing OK submits a like if the button is
 * selected, then leaves the screen.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sociallanguage.command.param.LikeParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.vo.Comment;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class ReviewCommentActivity extends BaseActivity {

	/**
	 * Request tags; onSuccess and onError switch on them to tell which command a response belongs
	 * to.
	 */
	private static final int CMD_LOAD_COMMNET = 0;
	private static final int CMD_LOAD_LANGUAGE = 1;
	private static final int CMD_SUBMIT_LIKE = 3;
	private static final int CMD_COMMENT_AUDIO = 4;
	private static final int CMD_LOAD_PROFILE = 5;

	private AQuery aq = null;
	private MaskImageView mAvatar = null;
	private TextView mNicknameText = null;
	private TextView mLikeNumText = null;
	private Button mAgeBtn = null;
	private TextView mCityText = null;
	private TextView mRatingTitle = null;
	private RatingBar mRatingBar = null;
	private TextView mFeedbackText = null;
	private ImageButton mPlayBtn = null;
	private ImageView mLikeIcon = null;
	private TextView mLikeText = null;
	private ImageButton mLikeBtn = null;
	private Button mHistoryBtn = null;

	private UserProfile mUserProfile = null;
	private String mLearnId = null;
	private Comment mComment = null;
	private String mCommentNativePath = null;
	private Dialog mDialog = null;
	/**
	 * Kept apart from mUserProfile so the like count survives when CMD_LOAD_PROFILE replaces the
	 * profile object.
	 */
	private ArrayList<LanguageProfile> mTeachLans = null;
	
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();

		actionTitleText.setText(R.string.review_comment_title);

		actionRightBtn.setText(R.string.ok);
		actionRightBtn.setVisibility(View.VISIBLE);
		actionRightBtn.setEnabled(true);

		actionRightBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The like request is sent before leaving, and only when the like button is
				// selected.
				submitLike();
				onBackPressed();
			}
		});
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		setContentView(R.layout.review_comment);
		// Makes the hardware volume keys control the media stream that comment playback uses.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mLearnId = bundle.getString("learnId");
		mUserProfile = (UserProfile) bundle.getSerializable("userProfile");

		/*
		 * init
		 */
		aq = new AQuery(this);
		mAvatar = (MaskImageView) findViewById(R.id.review_comment_avatar);
		mNicknameText = (TextView) findViewById(R.id.review_comment_nickname);
		
		mLikeIcon = (ImageView) findViewById(R.id.review_comment_like_icon);
		mLikeNumText = (TextView) findViewById(R.id.review_comment_like_num);
		mAgeBtn = (Button) findViewById(R.id.review_comment_age_gender);
				
		mCityText = (TextView) findViewById(R.id.review_comment_city);
		mRatingTitle = (TextView) findViewById(R.id.review_comment_lesson);
		mRatingBar = (RatingBar) findViewById(R.id.review_comment_rating_bar);
		// Read-only: the rating bar only shows the reviewer's score.
		mRatingBar.setIsIndicator(true);
		mFeedbackText = (TextView) findViewById(R.id.review_comment_feedback);
		mPlayBtn = (ImageButton) findViewById(R.id.review_comment_play_btn);
		mPlayBtn.setEnabled(false);
		mPlayBtn.setOnClickListener(mOnPlayClickListener);
		
		mLikeText = (TextView) findViewById(R.id.review_comment_like);
		mLikeBtn = (ImageButton) findViewById(R.id.review_comment_like_btn);
		mLikeBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLikeBtn.setSelected(!mLikeBtn.isSelected());
			}
		});
		
		mHistoryBtn = (Button) findViewById(R.id.review_comment_history_btn);
		mHistoryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Playback is stopped first so the comment audio doesn't keep playing behind the
				// history screen.
				stopPlay();
				Intent in = new Intent(ReviewCommentActivity.this, LessonHistoryAcitivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("isMe", false);
				bundle.putString("learnId", mLearnId);
				in.putExtras(bundle);
				startActivity(in);
			}
		});
		
		/*
		 * update ui
		 */
		updateProfile();
		
		/*
		 * load language
		 */
		loadLanguageSummary();

		/*
		 * load user profile
		 */
		loadProfile();
		
		/*
		 * load comment
		 */
		loadComment();
	}
	
	/**
	 * Does nothing without a profile, and can run several times: on create, after the language
	 * summary and after the fresh profile.
	 */
	private void updateProfile(){
		if (mUserProfile != null) {
			/*
			 * avatar
			 */
			String avatar = mUserProfile.getAvatar();
			((AQuery) aq.id(mAvatar)).image(avatar, true, true, 0, 0,
					new BitmapAjaxCallback() {
						@Override
						protected void callback(String url, ImageView iv,
								Bitmap bm, AjaxStatus status) {
							iv.setImageBitmap(bm);
						}
					});

			mNicknameText.setText(mUserProfile.getNickname());
			
			if(mTeachLans!=null){
				// Shows the highest like count among the teaching languages, starting from 0. For
				// likes 3, 7 and 5 it shows 7; an empty list shows 0. When no summary has arrived
				// yet, the count is hidden.
				int maxLike = 0;
				for(LanguageProfile languageProfile : mTeachLans){
					int like = languageProfile.getLikeNum();
					if(like>maxLike){
						maxLike = like;
					}
				}
				
				mLikeIcon.setVisibility(View.VISIBLE);
				mLikeNumText.setVisibility(View.VISIBLE);
				mLikeNumText.setText(""+maxLike);
			}
			else{
				mLikeIcon.setVisibility(View.GONE);
				mLikeNumText.setVisibility(View.GONE);
			}
			
			/*
			 * age
			 */
			int dob = mUserProfile.getDob();
			// A dob of 0 or less leaves the age text as set in the layout.
			if(dob>0){
				int age = StringUtil.dob2Age(dob);
				mAgeBtn.setText(""+age);
			}
			
			/*
			 * gender
			 */
			int gender = mUserProfile.getGender();
			// Only 0 selects the female icon and red background; every other value gets male and
			// blue.
			if(gender==0){
				mAgeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_user_profile_gender_female, 0);
				mAgeBtn.setBackgroundResource(R.drawable.btn_gender_bg_red);
			}
			else{
				mAgeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_user_profile_gender_male, 0);
				mAgeBtn.setBackgroundResource(R.drawable.btn_gender_bg_blue);
			}
			
			/*
			 * city
			 */
			String city = mUserProfile.getCity();
			String country = mUserProfile.getCountry();
			String location = "";
			// Country comes first, then city, e.g. "France" and "Paris" give "France, Paris". Only
			// one of them gives that one alone, and neither gives an empty string.
			if(!StringUtil.isEmpty(country)){
				location += country;
				if(!StringUtil.isEmpty(city)){
					location = location + ", " + city;
				}
			}
			else if(!StringUtil.isEmpty(city)){
				location += city;
			}
			mCityText.setText(location);
		}
	}

	/**
	 * Needs both the comment and the profile, because the texts embed the nickname. It is rerun
	 * when either arrives and again after the audio download.
	 */
	private void updateComment() {
		if (mComment != null && mUserProfile != null) {
			String nickname = mUserProfile.getNickname();
			String lessonName = mComment.lessonName;
			if(lessonName==null) lessonName = "";
			String ratingStr = getResources().getString(
					R.string.review_comment_intro, nickname, lessonName);
			mRatingTitle.setText(ratingStr);

			int score = mComment.score;
			mRatingBar.setRating(score);

			String feedbackStr = getResources().getString(
					R.string.review_comment_feedback, nickname);
			mFeedbackText.setText(feedbackStr);

			/*
			 * comment audio
			 */
			String commentURL = mComment.commentURL;
			// Enabled only after CMD_COMMENT_AUDIO has stored a local file; the remote URL alone
			// is not playable here.
			if (mCommentNativePath != null) {
				mPlayBtn.setEnabled(true);
			} else {
				mPlayBtn.setEnabled(false);
			}

			String likeStr = getResources().getString(
					R.string.review_comment_like, nickname);
			mLikeText.setText(likeStr);
			mLikeBtn.setSelected(mComment.isLike);
			// A comment already liked shows as selected and locked, so it can't be unliked from
			// this screen.
			mLikeBtn.setEnabled(mComment.isLike?false:true);
		}
	}

	private void submitLike() {
		if (mLikeBtn.isSelected()) {
			Request request = new Request();
			request.setTag(CMD_SUBMIT_LIKE);
			LikeParam param = new LikeParam();
			param.like = true;
			param.learnId = mLearnId;
			request.setData(param);
			doCommand(CommandID.SUBMIT_LIKE, request);
		}
	}

	private void loadLanguageSummary() {
		if (mUserProfile != null) {
			String userId = mUserProfile.getUserId();
			Request request = new Request();
			request.setTag(CMD_LOAD_LANGUAGE);
			request.setData(userId);
			doCommand(CommandID.USER_LANGUAGE_SUMMARY, request);
		}
	}

	private void loadProfile() {
		if (mUserProfile != null) {
			String userId = mUserProfile.getUserId();
			Request request = new Request();
			request.setTag(CMD_LOAD_PROFILE);
			request.setData(userId);
			doCommand(CommandID.USER_PROFILE, request);
		}
	}

	private void loadComment() {
		if (mLearnId != null) {
			Request request = new Request();
			request.setTag(CMD_LOAD_COMMNET);
			request.setData(mLearnId);
			doCommand(CommandID.LOAD_COMMENT, request);
		}
	}

	/**
	 * Skips the request when the comment has no audio URL or an empty one, so the play button
	 * stays disabled.
	 */
	private void loadCommentAudio() {
		if (mComment != null && mComment.commentURL != null
				&& mComment.commentURL.length() > 0) {
			Request request = new Request();
			request.setTag(CMD_COMMENT_AUDIO);
			List<String> audioFiles = new ArrayList<String>();
			audioFiles.add(mComment.commentURL);
			request.setData(audioFiles);
			doCommand(CommandID.LOAD_AUDIO_FILES, request);
		}
	}

	@Override
	public void onError(Response response) {
		super.onError(response);
		// Only a failed comment load gets a dialog; other failures are left to
		// BaseActivity.onError.
		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_LOAD_COMMNET: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.load_user_lesson_error)
					.setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
		}
			break;
		}
	}

	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_LOAD_PROFILE: {
			// Replaces the intent's profile with the server copy and redraws both sections, since
			// the comment texts use the nickname.
			mUserProfile = (UserProfile) response.getData();
			updateProfile();
			updateComment();
		}
			break;
		case CMD_LOAD_LANGUAGE: {
			UserLanguageSummary summary = (UserLanguageSummary) response
					.getData();
			// The summary is used only if both language lists are present; otherwise the profile
			// keeps its old lists and the like count stays hidden.
			if (summary != null && summary.learnLanguages != null
					&& summary.teachLanguages != null) {
				if (mUserProfile != null) {
					mUserProfile.setLearnLanguages(summary.learnLanguages);
					mUserProfile.setTeachLanguages(summary.teachLanguages);
				}
				
				mTeachLans = summary.teachLanguages;
				updateProfile();
			}

		}
			break;
		case CMD_LOAD_COMMNET: {
			// A null result shows an error dialog. A comment goes on to fetch its audio.
			mComment = (Comment) response.getData();
			if (mComment != null) {
				updateComment();
				loadCommentAudio();
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(R.string.load_comment_error).setPositiveButton(
						R.string.ok, null);
				mDialog = builder.create();
				mDialog.show();
			}
		}
			break;
		case CMD_COMMENT_AUDIO: {
			List<String> paths = (List<String>) response.getData();
			if (paths != null) {
				// Only one URL was sent, so the first path is the comment's audio. A null list
				// keeps the path null and updateComment keeps play disabled.
				mCommentNativePath = paths.get(0);
			}
			updateComment();
		}
			break;
		}

	}

	private View.OnClickListener mOnPlayClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Tapping the play button while it shows playing, or when there is no file, stops
			// playback instead.
			if (mCommentNativePath != null && !mPlayBtn.isSelected()) {
				if (mState == STATE_PLAYING) {
					stopPlay();
				}

				mPlayBtn.setSelected(true);
				// The sampling rate comes from the file name alone, e.g. "/x/y/b.amr" is looked up
				// as "b.amr".
				String fileName = mCommentNativePath.substring(mCommentNativePath.lastIndexOf("/")+1);
				int samplingRate = RecognizeUtil.getAudioSamplingRate(fileName);
				AudioPlayManager.getInstance().playSound(mCommentNativePath,
						samplingRate,
						ReviewCommentActivity.this, mRecognizeHandler);
				mState = STATE_PLAYING;
			} else {
				mPlayBtn.setSelected(false);
				stopPlay();
			}
		}
	};

	private static final int STATE_IDEL = 0;
	private static final int STATE_PLAYING = 1;
	private int mState = STATE_IDEL;

	private void stopPlay() {
		AudioPlayManager.getInstance().stopPlayback();
		mState = STATE_IDEL;
	}

	/**
	 * Created while the activity is constructed, so it handles playback messages on the UI thread.
	 * Only "playbackFinished" resets the button.
	 */
	private Handler mRecognizeHandler = new Handler() {
		public void handleMessage(Message msg) {
			RecAmrResultData data = (RecAmrResultData) msg.obj;
			if (data != null) {
				String code = data.code;
				String level = data.level;
				if ("playbackFinished".equals(code)) {
					mState = STATE_IDEL;
					mPlayBtn.setSelected(false);
				}
			}
		}
	};

	@Override
	public void onBackPressed() {
		// Stops audio on every exit path, including the OK button, which calls this.
		stopPlay();
		super.onBackPressed();
	}

}
