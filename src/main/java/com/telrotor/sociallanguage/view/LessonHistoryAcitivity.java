/*
 * Shows the sentences of a lesson the user recorded and plays each sentence's audio when its row
 * is tapped. onCreateContent reads the intent extras and calls loadLessonData. The lesson reply in
 * onSuccess then sends two more requests: one for the standard lesson configuration, which builds
 * the rows, and one for the audio files. handleProgress closes the progress dialog once both
 * replies have arrived or once an error has been seen. Playback state lives in mState,
 * mCurrentSentence and mSelectedView, which the row listener, the playback handler and the pause
 * and resume callbacks all read and change.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.service.param.UserLessonParam;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.FileVO;
import com.telrotor.sociallanguage.vo.LearnedLesson;
import com.telrotor.sociallanguage.vo.PublishedLesson;
import com.telrotor.sociallanguage.vo.SentenceData;
import com.telrotor.sociallanguage.vo.StandardLessonData;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 *   语言课学习历史界面
 *
 */
public class LessonHistoryAcitivity extends BaseActivity {
	
	/**
	 * Request tags. onSuccess and onError switch on the tag carried back by each response to know
	 * which request it answers.
	 */
	private static final int CMD_LOAD_LESSON = 0;
	
	private static final int CMD_STANDARD_CONF = 1;
	
	private static final int CMD_LEARN_AUDIO = 2;
	
	private static final int STATE_IDEL = 0;//空闲状态
	private static final int STATE_PLAYING = 1;//播放中
	private static final int STATE_RECORDING = 2;//录制中
	
	private LinearLayout mSentenceLayout = null;
	
	private String mLearnId = null;
	
	private UserLessonIntro mLessonIntro;
	
	private UnitData mUnitData;
	
	private UserProfile mUserProfile;
	
	private Button mRecordAgainBtn = null;
	
	/**
	 * True when the screen shows the user's own lesson. It decides which extras are read, which
	 * category is requested, whether the reply is a PublishedLesson or a LearnedLesson, and
	 * whether the record-again button is shown.
	 */
	private boolean mIsMe = false;
	
	private ProgressDialog mProgress = null;
	
	private Dialog mDialog = null;
	
	/**
	 * Set by any failed request. From then on handleProgress closes the dialog at once instead of
	 * waiting for the second reply.
	 */
	private boolean mIsError = false;
	
	private LearnedLesson mUserLesson = null;//用户学习的课程
	
	private PublishedLesson mPublishedLesson = null;
	//课程数据配置
	private StandardLessonData mLessonData = null;
	
	/**
	 * Keyed by request tag (CMD_STANDARD_CONF, CMD_LEARN_AUDIO). A repeated reply overwrites its
	 * own key, so the dialog only closes after two different requests have finished.
	 */
	private Map<Integer, Boolean> mProgressMap = new HashMap<Integer, Boolean>();//处理表
	
	private List<Integer> tagList = new ArrayList<Integer>();
	
	private int mState = STATE_IDEL;
	
	/**
	 * Index used both for the row in mSentenceLayout and for the path in mAudioPaths, so row i
	 * plays audio i.
	 */
	private int mCurrentSentence = 0;
	
	/**
	 * Remembers across onPause and onResume that playback was stopped by the pause.
	 */
	private boolean mResumePlay = false;
	
	private View mSelectedView = null;
	
	private View.OnClickListener mOnItemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The row's position in the layout is its sentence index. While playing, tapping the
			// selected row stops playback and tapping another row switches to it; while idle, the
			// tap starts playback.
			mCurrentSentence = mSentenceLayout.indexOfChild(v);
			if ( mState == STATE_PLAYING ) {
				if (mSelectedView == v) {
					v.setSelected(false);
					stopPlay();
				}else if(mSelectedView != null ){
					// stopPlay deselects the row at mCurrentSentence, which already points at the
					// new row, so the old row has to be deselected here by hand.
					mSelectedView.setSelected(false);
					stopPlay();					
					v.setSelected(true);
					startPlay();
				} 
			} else if ( mState == STATE_IDEL ) {
				startPlay();
				// Marks the row only if startPlay really began, which needs mAudioPaths loaded and
				// an index inside it.
				v.setSelected(mState == STATE_PLAYING);
			}
			// Stored in every state, so the next tap can tell whether the same row was hit again.
			mSelectedView = v;
		}
	};
	
	/**
	 * Filled by the CMD_LEARN_AUDIO reply; while it is null, startPlay does nothing.
	 */
	private List<String> mAudioPaths = null;
	
	/**
	 * Receives playback events from AudioPlayManager, which is given this handler in startPlay.
	 * Only "playbackFinished" changes state: it returns to idle and deselects the playing row,
	 * with a bounds check because the index may not match a row. Other codes are only logged.
	 */
	private Handler mRecognizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RecAmrResultData recognizeData = (RecAmrResultData) msg.obj;
			if ( recognizeData != null ) {
				String code = recognizeData.code;
				String level = recognizeData.level;
				Logger.d(tag, "RecognizeHandler code: " + code + ", level: " + level);
				if ( "playbackFinished".equals(code) ) {
					mState = STATE_IDEL;
					if ( mCurrentSentence >= 0 && mCurrentSentence < mSentenceLayout.getChildCount() ) {
						View view = mSentenceLayout.getChildAt(mCurrentSentence);
						view.setSelected(false);
					}
				}
			}
		}
	};
	
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag,"onCreateContent");
		setContentView(R.layout.lesson_history);//添加界面	
		// Lets the hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// The intent must carry extras: "isMe" always, then "lesson", "unitData" and "userProfile"
		// for an own lesson, or "learnId" otherwise.
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		mIsMe = bundle.getBoolean("isMe");
		if ( mIsMe ) {
			mLessonIntro = (UserLessonIntro) bundle.getSerializable("lesson");
			mUnitData = (UnitData) bundle.getSerializable("unitData");
			mUserProfile = (UserProfile) bundle.getSerializable("userProfile");
		} else {
			mLearnId = bundle.getString("learnId");
		}
		mSentenceLayout = (LinearLayout) findViewById(R.id.learn_history_sentence_layout);
		mRecordAgainBtn = (Button) findViewById(R.id.learn_history_record_btn);
		mRecordAgainBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only an own lesson can be recorded again. The same three objects received in the
				// extras are passed on to LessonDetailActivity.
				if ( mIsMe ) {//me回转按钮点击事件
					Intent intent = new Intent(LessonHistoryAcitivity.this, LessonDetailActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("lesson", mLessonIntro);
					bundle.putSerializable("userProfile", mUserProfile);
					bundle.putSerializable("unitData", mUnitData);
					intent.putExtras(bundle);
					startActivity(intent);
				} 
			}
		});
		if ( !mIsMe ) {
			mRecordAgainBtn.setVisibility(View.GONE);
		}
		
		mProgress = new ProgressDialog(this);
		loadLessonData();
	}
	
	/**
	 * 加载学习内容
	 */
	private void loadLessonData() {
		String content = getResources().getString(R.string.loading_lesson_data);
		// The dialog shown here stays open until handleProgress, onError or an empty lesson reply
		// in onSuccess dismisses it.
		progress.setMessage(content);
		progress.show();
		Request request = new Request();
		request.setTag(CMD_LOAD_LESSON);
		UserLessonParam param = new UserLessonParam();
		param.learnId = mLearnId;
		// An own lesson is looked up by publishId under PUBLISHLESSON and someone else's by
		// learnId under LEARNLESSON. learnId is left null for own lessons.
		if ( mIsMe ) {
			param.category = "PUBLISHLESSON";
			param.publishId = mLessonIntro.getPublishId();
		} else {
			param.category = "LEARNLESSON";
		}
		
		request.setData(param);
		doCommand(CommandID.USER_LESSON, request);
	}
	
	@Override
	public void onError(Response response) {
		// Every failure closes the dialog and sets mIsError, but only a failed lesson load shows
		// an alert.
		super.onError(response);
		progress.dismiss();
		int tag = (Integer)response.getTag();
		mIsError = true;
		switch (tag) {
		case CMD_LOAD_LESSON:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.load_user_lesson_error).setPositiveButton(R.string.ok, null);
			mDialog = builder.create();
			mDialog.show();
			break;
		}
	}
	
	/**
	 * 加载音频资源
	 */
	private void loadLearnAudios() {
		// Runs only when the lesson object for the current mode has arrived. Example: mIsMe true
		// and mPublishedLesson null gives (true) && (false), so no request is sent.
		if( (mUserLesson != null || mIsMe) && (mPublishedLesson != null || !mIsMe) ) {
			Request request = new Request();
			request.setTag(CMD_LEARN_AUDIO);
			ArrayList<FileVO> sentences = null;
			if ( mIsMe ) {
				sentences = mPublishedLesson.getSentenceList();
			} else {
				sentences = mUserLesson.getSentenceList();
			}
			// One URL per sentence, in list order, so the returned paths line up with the sentence
			// rows by index. A null list sends an empty request.
			List<String> audioFiles = new ArrayList<String>();
			if( sentences != null ) {
				for ( FileVO file : sentences ) {
					audioFiles.add(file.url);
				}
			}
			request.setData(audioFiles);
			doCommand(CommandID.LOAD_AUDIO_FILES, request);
		}
	}
	
	/**
	 * 加载标准课配置
	 */
	private void loadStandardLesssonConfig() {
		// Same guard as loadLearnAudios. The lesson id comes from whichever lesson object matches
		// the mode.
		if( (mUserLesson != null || mIsMe) && (mPublishedLesson != null || !mIsMe) ) {
			String content = getResources().getString(R.string.loading_lesson_data);
			progress.setMessage(content);
			progress.show();
			Request request = new Request();
			request.setTag(CMD_STANDARD_CONF);
			String lessonId;
			if ( mIsMe ) {
				lessonId = mPublishedLesson.getLessonId();
			} else {
				lessonId = mUserLesson.getLessonId();
			}
			request.setData(lessonId);
			doCommand(CommandID.STANDARD_LESSON, request);
		}
		
	}
	
	/**
	 * 加载课程数据成功
	 */
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer)response.getTag();
		switch(tag) {
		case CMD_LOAD_LESSON:
			if( mIsMe ) {
				mPublishedLesson = (PublishedLesson)response.getData();
			} else {
				mUserLesson = (LearnedLesson)response.getData();
			}
			// Both follow-up requests are sent back to back. Their replies can come in either
			// order, which handleProgress allows for.
			loadStandardLesssonConfig();
			loadLearnAudios();
			// A null lesson fails both guards, so no later reply would close the dialog; it is
			// closed here instead.
			if ( response.getData() == null ) {
				progress.dismiss();
			}
			break;
		case CMD_STANDARD_CONF: {
			// Counted before the rows are built; if both replies are in, the dialog closes.
			handleProgress(CMD_STANDARD_CONF);
			mLessonData = (StandardLessonData) response.getData();
			if ( mLessonData != null ) {
				actionTitleText.setText(mLessonData.getName());
			}
			updateSentenceList();
			break;
		}
		case CMD_LEARN_AUDIO: {
			mAudioPaths = (List<String>)response.getData();
			handleProgress(CMD_LEARN_AUDIO);
			break;
		}
		}
	}
	
	/**
	 * 记录已完成的加载，两项都完成或出错时关闭进度框
	 */
	private void handleProgress(int cmd) {
		// After an error the second reply may never come, so the dialog is closed on whichever
		// reply arrives.
		if ( mIsError ) {
			progress.dismiss();
			return;
		}
		// Example: the config reply adds key 1, the size is 1 and the dialog stays; the audio
		// reply adds key 2, the size is 2 and the dialog closes. The order of arrival does not
		// matter.
		mProgressMap.put(cmd, true);
		if ( mProgressMap.size() >= 2 ) {
			progress.dismiss();
		}
	}
	/**
	 * 更新句子
	 */
	private void updateSentenceList() {
		// Existing rows are reused and only missing ones are inflated, so a repeated call does not
		// add duplicate rows.
		if( mLessonData != null && mLessonData.getSentences() != null ) {
			ArrayList<SentenceData> sentences = mLessonData.getSentences();
			for( int i = 0; i < sentences.size(); i ++ ) {
				SentenceData data = sentences.get(i);
				View view = null;
				if( mSentenceLayout.getChildCount() <= i ) {
					view = LayoutInflater.from(this).inflate(R.layout.comment_item_layout, null);
					// Each new row shares the one listener, which finds its sentence by position.
					view.setOnClickListener(mOnItemClickListener);
					mSentenceLayout.addView(view);
				} else {
					view = mSentenceLayout.getChildAt(i);
				}
				
				String sentence = StringUtil.formatSentence(data.getOriginal());
				TextView textView = (TextView) view.findViewById(R.id.comment_item_text);
				textView.setText(sentence);
				Resources res = getResources();
				// Even indexes get white and odd ones gray, giving striped rows.
				if( i % 2 == 0 ) {
					view.setBackgroundColor(res.getColor(R.color.comment_item_color_white));
				} else {
					view.setBackgroundColor(res.getColor(R.color.comment_item_color_gray));
				}
				// Keeps the playing row marked when the list is rebuilt during playback.
				if ( mState == STATE_PLAYING && i == mCurrentSentence) {
					view.setSelected(true);
				}
			}
		}
	}
	/**
	 * 停止播放
	 */
	private void stopPlay() {
		// Also called when nothing is playing, as from onBackPressed; the bounds check skips
		// deselecting when the index has no row.
		if( mSentenceLayout.getChildCount() > mCurrentSentence && mCurrentSentence >= 0) {
			mSentenceLayout.getChildAt(mCurrentSentence).setSelected(false);
		}
		AudioPlayManager.getInstance().stopPlayback();
		mState = STATE_IDEL;
	}
	/**
	 * 开始播放
	 */
	private void startPlay() {
		if ( mAudioPaths != null && mCurrentSentence >= 0 && mCurrentSentence < mAudioPaths.size() ) {
			String audioPath = mAudioPaths.get(mCurrentSentence);
			// The sampling rate is looked up from the file name, which is the text after the last
			// slash; for ".../lesson/s1.amr" that is "s1.amr".
			String fileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
			int samplingRate  = RecognizeUtil.getAudioSamplingRate(fileName);
			// Passing mRecognizeHandler routes the playbackFinished event back to this screen.
			AudioPlayManager.getInstance().playSound(audioPath, samplingRate, this, mRecognizeHandler);
			// State changes only when a path exists, so callers check mState to see whether
			// playback started.
			mState = STATE_PLAYING;
		}
	}
	
	/**
	 * 按下回退键
	 */
	@Override
	public void onBackPressed() {
		// Stops the shared player before leaving, so the sentence does not keep playing after the
		// screen closes.
		stopPlay();
		super.onBackPressed();
	}
	
	@Override
	protected void onPause() {
		// Stops playback while paused and records that it should restart on resume.
		mResumePlay = mState == STATE_PLAYING;
		if ( mResumePlay ) {
			stopPlay();
		}
		// Drops queued handler messages, so a pending playbackFinished cannot change state while
		// paused.
		mRecognizeHandler.removeCallbacksAndMessages(null);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if ( mResumePlay ) {
			mResumePlay = false;
			// Plays the same sentence again. The row is reselected only if playback started and
			// the row exists.
			startPlay();
			if ( mState == STATE_PLAYING && mCurrentSentence < mSentenceLayout.getChildCount() ) {
				mSentenceLayout.getChildAt(mCurrentSentence).setSelected(true);
			}
		}
	}
	
	
}
