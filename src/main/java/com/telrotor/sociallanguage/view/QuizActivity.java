/*
 * Runs a timed two-choice listening quiz for one unit, passed in as a serialized UnitData extra.
 * After the quiz library loads through doCommand, questions are dealt in shuffled rounds; each
 * question's audio plays, and only when playback finishes does a progress-bar countdown start. A
 * right answer moves to the next question and the allowed time shrinks every few questions, while
 * a wrong answer or a timeout ends the run. At the end, an award request is sent and its reply
 * fills a full-screen result popup, which can restart the quiz or leave. The fields mState and
 * mAction are shared by the handlers, runnables and listeners to keep these steps in order.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NavUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.utils.CacheUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.view.base.AutoResizeTextView;
import com.telrotor.sociallanguage.view.base.SmartButton;
import com.telrotor.sociallanguage.vo.QuizAward;
import com.telrotor.sociallanguage.vo.QuizData;
import com.telrotor.sociallanguage.vo.QuizUnitData;
import com.telrotor.sociallanguage.vo.UnitData;

import java.util.ArrayList;
import java.util.List;

public class QuizActivity extends BaseActivity {

	/**
	 * Request tags that onSuccess and onError switch on to tell which command a response belongs
	 * to.
	 */
	private static final int CMD_TAG_LOAD_QUIZ_DATA = 0;
	private static final int CMD_TAG_LOAD_SERVER_CONFIG = 1;
	private static final int CMD_TAG_LOAD_QUIZ_AWARD = 2;

	/**
	 * With these values the limit starts at 3000 ms and drops 400 ms every 2 questions: step 2
	 * gives 2600, step 4 2200, step 10 1000, and step 12 would give 600 but is clamped to 800.
	 */
	private static final int COUNTER_GROUP_NUM = 2;// 每多少题提速
	private static final int COUNTER_TIME_INIT = 3000;// 初始时间
	private static final int COUNTER_TIME_MIN = 800;// 最短时间
	private static final int COUNTER_TIME_STEP = 400;// 减速时间

	//////// game state
	private static final int STATE_PLAYING = 0;// 播放语音
	/**
	 * The usual cycle is PLAYING, then WAITING_SELECT once the audio ends, then PENDING after an
	 * answer, and FINISHED once the award is requested; clicks count only in WAITING_SELECT.
	 */
	private static final int STATE_WAITING_SELECT = 1;// 等待用户选择问题选择
	private static final int STATE_PENDING = 2;// 结果反馈阶段
	private static final int STATE_FINISHED = 3;// 结束阶段

	/////// action
	private static final int ACTION_TIME_UP = 0;
	/**
	 * Records why the current question ended; mPendingTimerRunnable and showResult branch on it.
	 */
	private static final int ACTION_SELECT_WRONG = 1;
	private static final int ACTION_SELECT_RIGHT = 2;

	///// ui
	private static final float PROGRESS_WIDTH = .9f;//进度条宽度
	/**
	 * UI sizes are fractions of the screen width or height, applied in onCreateContent and
	 * initQuizResultView.
	 */
	private static final float FLASH_CARD_WIDTH = .8f;
	private static final float FLASH_CARD_HEIGHT = .6f;
	private static final float BTN_MAX_WIDTH = .75f;
	private static final float BTN_MAX_HEIGHT = .2f;
	private static final float BTN_MIN_HEIGHT = .1f;
	private static final float TEXT_MAX_WIDTH = .75f;
	private static final float TEXT_PINYIN_MAX_HEIGHT = .15f;
	private static final float TEXT_CONTENT_MAX_HEIGHT = .15f;

	// result panel
	private static final float RESULT_PANEL_WIDTH = .75f;
	private static final int RESULT_LOWER_PANEL_MARGIN = 20;
	private static final float RESULT_BTN_WIDTH = .35f;
	private static final float RESULT_BTN_HEIGHT = .1f;

	/**
	 * How long the right and wrong colouring stays visible before mPendingTimerRunnable moves on.
	 */
	private static final int PENDING_DURATION = 1000;// 等待时间，毫秒
	/**
	 * The countdown runnable repaints the progress bar at this interval, so a timeout is noticed
	 * at most about this late.
	 */
	private static final int TIMER_DELAY = 100;

	/////////// data
	private UnitData mUnitData = null;// 关卡信息
	private String mUnitId = null;// 关卡id
	private QuizUnitData mQuizUnitData = null;// 挑战信息
	private List<QuizData> mQuizLibrary = null;// 挑战原始题库
	/**
	 * Shuffled rounds of the library are appended here, and mCurrentStep indexes into it; earlier
	 * rounds stay in place so the index remains valid.
	 */
	private List<QuizData> mQuizList = null;// 挑战所要展示的题目
	/**
	 * This is zero-based and only advances on a right answer, so it equals the count of correct
	 * answers and is sent as such in getAward.
	 */
	private int mCurrentStep = 0;// 当前挑战进度

	////////// ui
	private View mRootView = null;// pop根元素
	private FrameLayout mContentBG = null;// 内容背景
	private ProgressBar mProgressBar = null;// 进度条
	private LinearLayout mPinyinLayout = null;// pinyin布局
	private LinearLayout mSentenceLayout = null;// 句子布局
	private TextView mTextPinyin = null;// pinyin拼音
	private TextView mTextSentence = null;// 句子
	private LinearLayout mOptionLayout = null;// 选项布局
	private Button mOptionBtnTop = null;// 选项按钮
	private Button mOptionBtnBottom = null;// 选项按钮
	private ProgressDialog mProgress = null;// 进度条

	// result window
	private PopupWindow mQuizResultWindow = null;
	private AutoResizeTextView mResultTitle = null;
	private TextView mResultYourScore = null;
	private TextView mResultHistoryScore = null;
	private TextView mResultAwardQuiz = null;
	private TextView mResultAwardBonus = null;

	////// content
	private String mOptWrongStr = null;// 其中一个错误选项
	private String mOptRightStr = null; // 正确选项

	/////// dialog
	private Dialog mDialog = null;// dialog

	// time counter
	private int mCounterTime = 3000;  //当前答题限时，毫秒
	/**
	 * Holds the step at which the limit last dropped; nextQuiz compares the distance from it
	 * against COUNTER_GROUP_NUM.
	 */
	private int mLastSameTimeStep = 0; //上次提速时的题目序号
	
	private long mAudioDuration = 0;
	
	/**
	 * Receives playback events for question audio, registered by startPlayAudio; it is built
	 * without a looper, so it runs on the thread that creates the activity.
	 */
	private Handler mRecognizeHandler = new Handler(){
		public void handleMessage(Message msg){
			RecAmrResultData data = (RecAmrResultData) msg.obj;
			if(data != null){
				String code = data.code;
				String level = data.level;
				Logger.d(tag, "RecognizeHandler code: " + code + ", level: " + level);
				// Only the end of question audio opens answering, so clicks made during playback
				// are ignored by mOptionClickListener.
				if("playbackFinished".equals(code)){
					mProgressBar.setMax(mCounterTime);
					mProgressBar.setProgress(0);
					mState = STATE_WAITING_SELECT;
				
					//开始计时
					mStartTime = System.currentTimeMillis();
					// The bar's max is set to the current limit first, so progress values are
					// elapsed milliseconds and the bar fills exactly at timeout.
					mTimerHandler.postDelayed(mTimerRunnable, TIMER_DELAY);
				}
			}
		}
	};
	
	private long mStartTime = 0;
	private Handler mTimerHandler = new Handler();
	/**
	 * Reposts itself every TIMER_DELAY ms until elapsed time reaches the limit. For example, with
	 * a 2600 ms limit, a tick at 2650 ms calls timeUp instead of reposting.
	 */
	private Runnable mTimerRunnable = new Runnable() {

		@Override
		public void run() {
			long now = System.currentTimeMillis();
            int time = (int) (now - mStartTime);
            if(time < mCounterTime){
            	
            	mProgressBar.setProgress(time);
            	mTimerHandler.postDelayed(this, TIMER_DELAY);
            }else{
            	timeUp();
            }
		}};
		
	//// option button selected
	private Button mSelectedBtn = null;
	private OnClickListener mOptionClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			// Outside WAITING_SELECT, for example while PENDING after an answer, further clicks do
			// nothing, so one question cannot be answered twice.
			if(mState == STATE_WAITING_SELECT){
				AudioPlayManager.getInstance().stopPlayback();
				mTimerHandler.removeCallbacks(mTimerRunnable);
				mSelectedBtn = (Button) v;
				// The button's text is compared with the right option string that refreshUIContent
				// put on one of the two buttons; both branches share showRightAnswer, which reads
				// mAction.
				if(mSelectedBtn.getText().equals(mOptRightStr)){// 如果选择的正确
					mAction = ACTION_SELECT_RIGHT;
					showRightAnswer();
				}else{
					mAction = ACTION_SELECT_WRONG;
					showRightAnswer();
				}
			}
		}};
		
	/// state
	private int mAction =ACTION_TIME_UP;
	private int mState =STATE_WAITING_SELECT;
	/**
	 * The TIME_UP case needs no branch here, because timeUp calls getAward directly instead of
	 * going through the pending delay.
	 */
	private Runnable mPendingTimerRunnable = new Runnable() {
		
		@Override
		public void run() {
			switch (mAction) {
			case ACTION_SELECT_WRONG:
				getAward();
				break;

			case ACTION_SELECT_RIGHT:
				nextQuiz();
				break;
			}
		}
	};
	
	private OnClickListener mResultBackClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			closeResultWindow();
			NavUtils.navigateUpFromSameTask(QuizActivity.this);
		}};
		
	/**
	 * Starts a fresh run: step, speed-up marker and limit are reset and a new shuffled round is
	 * dealt. The library keeps the trimming extractSound did at load time, because that trimming
	 * is not repeated.
	 */
	private OnClickListener mResultAgainClickListener = new OnClickListener(){

		@Override
		public void onClick(View v) {
			closeResultWindow();
			mLastSameTimeStep = 0;
			mCurrentStep = 0;
			mCounterTime = COUNTER_TIME_INIT;
			if(mQuizList != null){
				mQuizList.clear();
			}
			// mState is still FINISHED here; startPlayAudio sets PLAYING, which lets getAward fire
			// again in the next run.
			prepareQuizList();
			refreshUIContent();
			startPlayAudio();
		}};
	
	/**
	 * Sizes every view relative to the screen, wires both option buttons to one listener, builds
	 * the result popup ahead of time, and only then starts loading the quiz.
	 */
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		setContentView(R.layout.quiz);
		
		//set audio stream
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		// 加载关卡信息
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The launching intent must carry a UnitData under unitData; its id keys both the config
		// load and the award request.
		mUnitData = (UnitData) b.getSerializable("unitData");
		mUnitId = mUnitData.getId();
		
		int mScreenHeight = DeviceUtil.screenHeight(this);
		int mScreenWidth = DeviceUtil.screenWidth(this);
		
		mRootView = findViewById(R.id.quiz_root);
		mProgressBar = (ProgressBar) findViewById(R.id.quiz_progress);
		// For example, on a 1080 px wide screen the bar is 972 px wide.
		int mProgressWidth = (int) (PROGRESS_WIDTH * mScreenWidth);
		LinearLayout.LayoutParams lp_left =
				new LinearLayout.LayoutParams(mProgressWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		mProgressBar.setLayoutParams(lp_left);
		
		mContentBG = (FrameLayout) findViewById(R.id.quiz_content_frame_layout);
		ImageView bgImg = (ImageView) findViewById(R.id.quiz_content_bg);
		int bgWidth = (int) (FLASH_CARD_WIDTH * mScreenWidth);
		int bgHeight = (int) (FLASH_CARD_HEIGHT * mScreenHeight);
		FrameLayout.LayoutParams flp =
				new FrameLayout.LayoutParams(bgWidth, bgHeight);
		bgImg.setLayoutParams(flp);

		int textMaxWidth = (int) (TEXT_MAX_WIDTH * mScreenWidth);
		mTextPinyin = (TextView) findViewById(R.id.quiz_content_pinyin);
		int textPinyinMaxHeight = (int) (TEXT_PINYIN_MAX_HEIGHT * mScreenHeight);
		mTextPinyin.setHeight(textPinyinMaxHeight);
		mTextPinyin.setWidth(textMaxWidth);
		mPinyinLayout = (LinearLayout) findViewById(R.id.quiz_content_pinyin_layout);
		mPinyinLayout.setLayoutParams(new LinearLayout.LayoutParams(textMaxWidth, textPinyinMaxHeight));
		mTextSentence = (TextView) findViewById(R.id.quiz_content_text);
		int textSentenceMaxHeight = (int) (TEXT_CONTENT_MAX_HEIGHT * mScreenHeight);
		mTextSentence.setHeight(textSentenceMaxHeight);
		mTextSentence.setWidth(textMaxWidth);
		mSentenceLayout = (LinearLayout) findViewById(R.id.quiz_content_text_layout);
		mSentenceLayout.setLayoutParams(new LinearLayout.LayoutParams(textMaxWidth, textSentenceMaxHeight));
		

		mOptionLayout = (LinearLayout) findViewById(R.id.quiz_content_options_layout);
		mOptionBtnTop = (Button) findViewById(R.id.quiz_option_top);
		int optBtnMaxWidth = (int) (BTN_MAX_WIDTH * mScreenWidth);
		int optBtnMaxHeight = (int) (BTN_MAX_HEIGHT * mScreenHeight);
		int optBtnMinHeight = (int) (BTN_MIN_HEIGHT * mScreenHeight);
		mOptionBtnTop.setWidth(optBtnMaxWidth);
		mOptionBtnTop.setMaxHeight(optBtnMaxHeight);
		mOptionBtnTop.setMinHeight(optBtnMinHeight);
		mOptionBtnTop.setOnClickListener(mOptionClickListener);
	
		mOptionBtnBottom = (Button) findViewById(R.id.quiz_option_bottom);
		mOptionBtnBottom.setWidth(optBtnMaxWidth);
		mOptionBtnBottom.setMaxHeight(optBtnMaxHeight);
		mOptionBtnBottom.setMinHeight(optBtnMinHeight);
		mOptionBtnBottom.setOnClickListener(mOptionClickListener);

		mProgress = new ProgressDialog(this);

		initQuizResultView();
		
		// load quiz of this unit
		loadConfig();
	}

	/**
	 * The action bar's back button goes through onBackPressed, so it gets the same timer and audio
	 * cleanup.
	 */
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		actionTitleText.setText(R.string.quiz);
		actionBackBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	
	/**
	 * The popup is inflated once and reused for every run; getAward shows it and closeResultWindow
	 * hides it.
	 */
	private void initQuizResultView(){
		View resultView = this.getLayoutInflater().inflate(R.layout.quiz_result, null);
		mQuizResultWindow = new PopupWindow(resultView,
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		mResultTitle = (AutoResizeTextView) resultView.findViewById(R.id.quiz_result_title);
	
		// result panel
		View upperBG = resultView.findViewById(R.id.quiz_result_panel_upper);
		int bgWidth = (int)(DeviceUtil.screenWidth() * RESULT_PANEL_WIDTH);
		LinearLayout.LayoutParams flp = new LinearLayout.LayoutParams(bgWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		upperBG.setLayoutParams(flp);
		View lowerBG = resultView.findViewById(R.id.quiz_result_panel_lower);
		LinearLayout.LayoutParams flpLower = new LinearLayout.LayoutParams(
				bgWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The 20 dp margin is converted to pixels so the gap looks the same across screen
		// densities.
		flpLower.bottomMargin = DeviceUtil.dip2px(RESULT_LOWER_PANEL_MARGIN);
		flpLower.topMargin = DeviceUtil.dip2px(RESULT_LOWER_PANEL_MARGIN);
		lowerBG.setLayoutParams(flpLower);

		//score award
		mResultYourScore = (TextView) resultView
				.findViewById(R.id.quiz_result_your_score);
		mResultHistoryScore = (TextView) resultView
				.findViewById(R.id.quiz_result_history_score);
		mResultAwardBonus = (TextView) resultView
				.findViewById(R.id.quiz_result_award_new_record);
		mResultAwardQuiz = (TextView) resultView
				.findViewById(R.id.quiz_result_award_quiz);
		
		// btns
		View btnsLayout = resultView.findViewById(R.id.quiz_result_btns_layout);
		btnsLayout.setLayoutParams(new LinearLayout.LayoutParams(bgWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		SmartButton backBtn = (SmartButton) resultView
				.findViewById(R.id.quiz_result_back);
		backBtn.setWidth((int) (DeviceUtil.screenWidth() * RESULT_BTN_WIDTH));
		backBtn.setHeight((int) (DeviceUtil.screenHeight() * RESULT_BTN_HEIGHT));
		backBtn.setOnClickListener(mResultBackClickListener);
		SmartButton againBtn = (SmartButton) resultView
				.findViewById(R.id.quiz_result_again);
		againBtn.setWidth((int) (DeviceUtil.screenWidth() * RESULT_BTN_WIDTH));
		againBtn.setHeight((int) (DeviceUtil.screenHeight() * RESULT_BTN_HEIGHT));
		againBtn.setOnClickListener(mResultAgainClickListener);
	
	}

	/**
	 * This is also the retry path from the load-error dialog in onError; the response comes back
	 * under CMD_TAG_LOAD_QUIZ_DATA.
	 */
	private void loadConfig() {
		String content = getResources().getString(R.string.loading_quiz);
		progress.setMessage(content);
		progress.show();
		Request request = new Request();
		request.setTag(CMD_TAG_LOAD_QUIZ_DATA);
		request.setData(mUnitId);
		doCommand(CommandID.LOAD_QUIZ_CONFIG, request);
	}

	/**
	 * 更新内容显示
	 */
	private void refreshUIContent() {
		// The bounds check skips the update when no list exists yet or the step has run past it.
		if(mQuizList != null && mCurrentStep < mQuizList.size()){
			QuizData quizData = mQuizList.get(mCurrentStep);
			int mScreenHeight = DeviceUtil.screenHeight(this);
			if(quizData.getLanguage().equals("zh_CN")){//如果语言是中文
				mPinyinLayout.setVisibility(View.VISIBLE);
				mTextPinyin.setText(quizData.getQuizPinyin());
				int textMaxHeight = (int) (TEXT_CONTENT_MAX_HEIGHT * mScreenHeight);
				mSentenceLayout.getLayoutParams().height = textMaxHeight;
			}else{
				mPinyinLayout.setVisibility(View.GONE);
				// Without pinyin, the sentence box grows to 30% of the screen height, which is the
				// two 15% boxes combined.
				int textMaxHeight = (int) (mScreenHeight * .3f);
				mSentenceLayout.getLayoutParams().height = textMaxHeight;
			}
			mTextSentence.setText(quizData.getQuizSentence());
			List<String> wrongList = quizData.getOptionWrong();
			if(wrongList != null){
				// Math.random() is below 1, so the index runs from 0 to size minus 1. If the list
				// is null, the previous question's wrong option is kept.
				int index = (int) (wrongList.size() * Math.random());
				mOptWrongStr = wrongList.get(index);
			}
			mOptRightStr = quizData.getOptionRight();
			// The right answer goes on either button with roughly equal odds.
			if(Math.random() > 0.5){
				mOptionBtnTop.setText(mOptRightStr);
				mOptionBtnBottom.setText(mOptWrongStr);
			}else{
				mOptionBtnTop.setText(mOptWrongStr);
				mOptionBtnBottom.setText(mOptRightStr);
			}
			
			// Clears the green or red colouring and icons that showRightAnswer left on the buttons
			// for the previous question.
			mOptionBtnTop.setBackgroundResource(R.drawable.btn_bg_orange_rect);
			mOptionBtnBottom.setBackgroundResource(R.drawable.btn_bg_orange_rect);
			mOptionBtnTop.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			mOptionBtnBottom.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}
	
	/**
	 * Only a failed quiz load gets a dialog, offering a retry or leaving; every other tag just has
	 * its progress dialog dismissed.
	 */
	@Override
	public void onError(Response response) {
		super.onError(response);

		if (progress != null) {
			progress.dismiss();
		}
		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_TAG_LOAD_QUIZ_DATA:
			AlertDialog.Builder builder = new AlertDialog.Builder(
					QuizActivity.this);
			builder.setMessage(R.string.load_quiz_error)
					.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									loadConfig();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									onBackPressed();
								}
							});
			// Create the AlertDialog object and show it
			mDialog = builder.create();
			mDialog.show();
			break;
		}
	}

	/**
	 * Returns early once the activity is finishing, so late responses do not touch a closing
	 * screen. A quiz load trims the library, deals the first round and plays the first question,
	 * while an award response fills the result popup.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);

		if (isFinishing()) {
			return;
		}

		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_TAG_LOAD_QUIZ_DATA:
			if (progress != null) {
				progress.dismiss();
			}
			mQuizUnitData = (QuizUnitData) response.getData();
			if (mQuizUnitData != null){
				mQuizLibrary = mQuizUnitData.getQuiz();
			}
			extractSound();
			
			prepareQuizList();
			refreshUIContent();
			startPlayAudio();
			break;

		case CMD_TAG_LOAD_SERVER_CONFIG:
			break;
		case CMD_TAG_LOAD_QUIZ_AWARD:
			if (progress != null) {
				progress.dismiss();
			}
			QuizAward award = (QuizAward) response.getData();
			showResult(award);
			break;
		default:
			if (progress != null) {
				progress.dismiss();
			}
			break;
		}
	}
	//去掉语音标签
	private void extractSound(){
		// Drops the last COUNTER_GROUP_NUM entries, that is two, from the loaded library before
		// any round is dealt.
		for(int i = 0; i < COUNTER_GROUP_NUM; i++){
			mQuizLibrary.remove(mQuizLibrary.size() - 1);
		}
	}
	
	/**
	 * Appends one shuffled copy of the library. Each quiz is inserted at a random slot among the
	 * entries added so far in this call, which builds a random order. For example, with oldLength
	 * 5 and two added, the index is 5 plus floor of 3 times random, so 5, 6 or 7.
	 */
	private void prepareQuizList(){
		if(mQuizLibrary != null){
			if(mQuizList == null){
				mQuizList = new ArrayList<QuizData>();
			}
			int oldLength = mQuizList.size();
			for(QuizData quiz : mQuizLibrary){
				int index = (int) (oldLength + (mQuizList.size() - oldLength + 1) * Math.random());
				mQuizList.add(index, quiz);
			}
		}
	}
	
	/**
	 * When the step runs past the list, a new shuffled round is appended, so the quiz never runs
	 * out of questions.
	 */
	private void nextQuiz(){
		mCurrentStep++;
		if(mCurrentStep >= mQuizList.size()){
			prepareQuizList();
		}
		
		// For example, after the last drop at step 2, reaching step 4 lowers the limit again and
		// moves the marker to 4.
		if(mCurrentStep - mLastSameTimeStep >= COUNTER_GROUP_NUM){
			mLastSameTimeStep = mCurrentStep;
			mCounterTime -= COUNTER_TIME_STEP;
			
			mCounterTime = mCounterTime >= COUNTER_TIME_MIN ? mCounterTime : COUNTER_TIME_MIN;
		}
		
		refreshUIContent();
		startPlayAudio();
	}
	
	//开始播放语音
	private void startPlayAudio(){
		// The bar is reset here, but its max is only set once playback ends in mRecognizeHandler.
		mProgressBar.setProgress(0);
		QuizData quizData = mQuizList.get(mCurrentStep);
		String fileName = quizData.getAudio();
		String audioPath = CacheUtil.getTmpCacheFileNativePathByName(fileName,
				"audio/quiz");
		if (audioPath != null) {
			int samplingRate = RecognizeUtil.getAudioSamplingRate(fileName);
			// Passing mRecognizeHandler is what later starts the countdown. When no cached path is
			// found, nothing is played and no handler is registered.
			mAudioDuration = AudioPlayManager.getInstance().playSound(audioPath, samplingRate, this, mRecognizeHandler);
		}
		mState = STATE_PLAYING;
	}
	
	/**
	 * The action is recorded before getAward so that showResult picks the time-up title.
	 */
	private void timeUp(){
		mTimerHandler.removeCallbacks(mTimerRunnable);
		mAction = ACTION_TIME_UP;
		getAward();
	}
	
	//选择答案后显示
	private void showRightAnswer(){
		// Cancels the countdown again before the pending runnable is posted on the same handler.
		mTimerHandler.removeCallbacks(mTimerRunnable);
		if(mAction == ACTION_SELECT_RIGHT){
			Drawable right =
					getResources().getDrawable(R.drawable.icon_quiz_right);
			mSelectedBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
			mSelectedBtn.setBackgroundResource(R.drawable.btn_quiz_green_rect);
			
			playSuccessSound();
		}else if(mAction == ACTION_SELECT_WRONG){
			mSelectedBtn.setBackgroundResource(R.drawable.btn_quiz_red_rect);
			Drawable right =
					getResources().getDrawable(R.drawable.icon_quiz_right);
			Drawable wrong =
					getResources().getDrawable(R.drawable.icon_quiz_wrong);
			mSelectedBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, wrong, null);
			// On a wrong pick, the other button, which must hold the right option, is marked green
			// with the right icon.
			if(mOptionBtnBottom == mSelectedBtn){
				mOptionBtnTop.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				mOptionBtnTop.setBackgroundResource(R.drawable.btn_quiz_green_rect);
			}else{
				mOptionBtnBottom.setCompoundDrawablesWithIntrinsicBounds(null, null, right, null);
				mOptionBtnBottom.setBackgroundResource(R.drawable.btn_quiz_green_rect);
			}
			
			playFailedSound();
		}
		// The state becomes PENDING, which blocks further clicks for PENDING_DURATION;
		// mPendingTimerRunnable then moves on or ends the run.
		mTimerHandler.postDelayed(mPendingTimerRunnable, PENDING_DURATION);
		mState = STATE_PENDING;
	}
	
	/**
	 * Plays with no handler, unlike startPlayAudio, whose handler is what opens answering.
	 */
	private void playFailedSound(){
		String fileName = "quiz_failed.amr";
		String audioPath = CacheUtil.getTmpCacheFileNativePathByName(fileName,
				"audio/quiz");
		if (audioPath != null) {
			int samplingRate = RecognizeUtil.getAudioSamplingRate(fileName);
			mAudioDuration = AudioPlayManager.getInstance().playSound(audioPath, samplingRate, this, null);
		}
	}
	
	private void playSuccessSound(){
		String fileName = "quiz_success.amr";
		String audioPath = CacheUtil.getTmpCacheFileNativePathByName(fileName,
				"audio/quiz");
		if (audioPath != null) {
			int samplingRate = RecognizeUtil.getAudioSamplingRate(fileName);
			mAudioDuration = AudioPlayManager.getInstance().playSound(audioPath, samplingRate, this, null);
		}
	}
	
	/**
	 * The FINISHED check makes this run only once per quiz run, even if a timeout and a pending
	 * wrong answer both reach it.
	 */
	private void getAward(){
		if(mState != STATE_FINISHED){
			if(!isFinishing()){
				mState = STATE_FINISHED;
				mQuizResultWindow.showAtLocation(mRootView, Gravity.CENTER, 0, 0);
				String content = getResources().getString(R.string.loading_quiz_award);
				progress.setMessage(content);
				progress.show();
				Request request = new Request();
				request.setTag(CMD_TAG_LOAD_QUIZ_AWARD);
				// The payload is the unit id, the unit language and the correct-answer count. For
				// example, failing on the third question sends 2.
				Object[] data = new Object[3];
				data[0] = mUnitId;
				data[1] = mUnitData.getLanguage();
				data[2] = mCurrentStep;
				request.setData(data);
				doCommand(CommandID.GET_QUIZ_AWARD, request);
			}
		}
	}
	
	/**
	 * getAward is reached only with TIME_UP or SELECT_WRONG, and a score above the stored best
	 * replaces either title with the new-record text.
	 */
	private void showResult(QuizAward award){
		if(award != null){
			switch(mAction){
			case ACTION_TIME_UP:
				if(award.score > award.historyHighest){
					mResultTitle.setText(R.string.quiz_new_record);
				}else{
					mResultTitle.setText(R.string.quiz_time_up);
				}
				break;
			case ACTION_SELECT_WRONG:
				if(award.score > award.historyHighest){
					mResultTitle.setText(R.string.quiz_new_record);
				}else{
					mResultTitle.setText(R.string.quiz_wrong);
				}
				break;
			case ACTION_SELECT_RIGHT:
				break;
			}
			
			mResultYourScore.setText("" + award.score);
			mResultHistoryScore.setText("" + award.historyHighest);
			mResultAwardBonus.setText("+" + award.bonusAward);
			mResultAwardQuiz.setText("+" + award.quizAward);
			
			// Keeps the local best score current, so the next run's comparison uses it.
			mQuizUnitData.setHighestScore(Math.max(award.score, mQuizUnitData.getHighestScore()));
		}
	}
	
	//关闭结果弹窗
	private void closeResultWindow(){
		// The score fields are blanked so a restarted run's popup does not show old numbers while
		// its award loads.
		mQuizResultWindow.dismiss();
		mResultYourScore.setText("");
		mResultHistoryScore.setText("");
		mResultAwardBonus.setText("");
		mResultAwardQuiz.setText("");
	}
	
	/**
	 * Leaving through Up stops the countdown, the pending step and audio first, so none of them
	 * fire after navigation.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			mTimerHandler.removeCallbacks(mTimerRunnable);
			mTimerHandler.removeCallbacks(mPendingTimerRunnable);
			AudioPlayManager.getInstance().stopPlayback();
			NavUtils.navigateUpFromSameTask(this);
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
	
	/**
	 * Both runnables and any playing audio are stopped before the default back handling finishes
	 * the screen.
	 */
	@Override
	public void onBackPressed(){
		mTimerHandler.removeCallbacks(mTimerRunnable);
		mTimerHandler.removeCallbacks(mPendingTimerRunnable);
		AudioPlayManager.getInstance().stopPlayback();
		super.onBackPressed();
	}
}
