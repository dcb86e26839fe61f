/*
 * An Android screen that walks a learner through a lesson one sentence at a time. For each
 * sentence it plays the reference audio, records the learner through the recognizer, shows a pass
 * or fail banner and then moves on. Data arrives through tagged commands that are chained in
 * onSuccess: the lesson config comes first; a teacher's lesson, when needed, is requested
 * alongside it; then the audio files load and the first sentence plays. Click listeners, the
 * polling timer and the recognizer handler all share mState (idle, playing or recording) and
 * mPosition. In tutorial mode a touch mask guides the learner through a listen step and then a
 * read step, and the recordings collected per sentence go to the completion screen.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sl.recAndAmr.RecognizerManager;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.param.UserLessonParam;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.AutoResizeTextView;
import com.telrotor.sociallanguage.view.base.RecordButton;
import com.telrotor.sociallanguage.view.base.SmartButton;
import com.telrotor.sociallanguage.view.base.TutorialMaskImageView;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.FileVO;
import com.telrotor.sociallanguage.vo.PublishedLesson;
import com.telrotor.sociallanguage.vo.SentenceData;
import com.telrotor.sociallanguage.vo.StandardLessonData;
import com.telrotor.sociallanguage.vo.StandardLessonIntro;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程详情页
 *
 */
public class LessonDetailActivity extends BaseActivity {
	/**
	 * Request code for the lesson-complete screen; a RESULT_OK reply restarts the lesson from its
	 * first sentence.
	 */
	private static final int REQUEST_SUBMIT = 0;
	
	/**
	 * Tutorial steps in order: tap the card to listen, then tap the mic to read aloud.
	 */
	private static final int STEP_LISTEN = 0;
	private static final int STEP_READ = 1;
	
    // cmd:执行命令，tag：请求tag，tag的类型为int，成功回调时接收到request中的tag用来识别当前处理的是哪一个请求
    private static final int CMD_TAG_LOAD_STANDARD_LESSON = 0;
    private static final int CMD_TAG_LOAD_AUDIO = 1;
    private static final int CMD_TAG_LOAD_TEACHER_LESSON = 2;
    private static final int CMD_TAG_LOAD_TUTORIAL_LESSON = 3;
	
	/**
	 * Values of mState. Only one of playback and recording runs at a time.
	 */
	private static final int STATE_IDEL = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_RECORDING = 2;
	
	/**
	 * Tick of the progress timer in milliseconds. It is also the retry delay when the card is not
	 * laid out yet.
	 */
	private static final int AUDIO_TIMER_DELAY = 100;
	
	/**
	 * How long the recognition banner stays before its out animation starts, in milliseconds.
	 */
	private static final int RECOG_RESULT_STAY_TIME = 1000;
	
    /**
     * Unless a name says otherwise, these sizes are fractions of screen width or height. With a
     * 720-pixel-wide screen, for example, the card is 576 pixels wide and text lines are at most
     * 540.
     */
    private static final float NEXT_BTN_WIDTH = 0.8f;
    private static final float NEXT_BTN_HEIGHT = 0.1f;
    private static final float REC_BTN_SIZE = 0.2f;
    private static final float PROGRESS_WIDTH = 0.9f;
    private static final float NEXT_BTN_MARGIN_BOTTOM = 10f;

    private static final float REC_RESULT_HEIGHT = 0.26f;
    
    private static final float REC_BTN_MARGIN_V = 10f;
    private static final float FLASH_CARD_WIDTH = 0.8f;
    private static final float FLASH_CARD_HEIGHT = 0.42f;
    private static final float TEXT_MAX_WIDTH = 0.75f;
    private static final float TEXT_TRANS_MAX_HEIGHT = 0.12f;
    private static final float TEXT_PINYIN_MAX_HEIGHT = 0.12f;
    private static final float TEXT_CONTENT_MAX_HEIGHT = 0.12f;
    private static final float TEXT_CONTENT_ONLY_MAX_HEIGHT = 0.36f;
    /**
     * Given in dp and converted with dip2px; it is the room kept below the text when a sentence
     * has no pinyin.
     */
    private static final float PLAY_ICON_GROUP_HEIGHT = 40f;
    
    /**
     * True when the profile passed in is the signed-in user's own. Such lessons show only the
     * sentence, get a fixed 15-second recording window and never request a teacher's lesson.
     */
    private boolean mIsPublishing = false;
    
	/**
	 * False only for a UserLessonIntro. Only when it is true does the standard-lesson reply
	 * trigger loadAudioFile.
	 */
	private boolean mIsLearnStandard = false;
    private AbstractLesson mLessonIntro = null;
    private UnitData mUnitData = null;
    private UserProfile mUserProfile = null;
	private StandardLessonData mLessonData = null;
	private List<SentenceData> mSentences = null;
	private PublishedLesson mUserLesson = null;
	/**
	 * Index of the current sentence. mSentences, mAudioPaths and mRecordPaths all use it.
	 */
	private int mPosition = 0;
    
    private View mFlashCardView = null;
    private TextView mSentenceProgress = null;
    private ProgressBar mProgressLearn = null;
	private ProgressBar mProgressRecord = null;
    private AutoResizeTextView mTextTrans = null;
    private AutoResizeTextView mTextPinyin = null;
    private AutoResizeTextView mTextSentence = null;
    private View mTransLayout = null;
    private View mPinyinLayout = null;
    private View mSentenceLayout = null;
    private ImageView mPlayIcon = null;
	private ProgressDialog mProgress = null;
	private RecordButton mRecBtn = null;
    private SmartButton mNextBtn = null;
    private FrameLayout mRootFrameLayout = null;
    
    private View mRecResultSuccess = null;
    private View mRecResultFailed = null;
    private Animation mRecResultAnimIn = null;
    private Animation mRecResultAnimOut = null;
    
    /**
     * One local path per sentence, in the same order as mSentences. It stays null until the audio
     * load replies, and until then startPlay does nothing.
     */
    private List<String> mAudioPaths = null;
    private long mAudioDuration = 0;
    private long mRecDuration = 0;
	/**
	 * Shared state. Only the playing and recording states keep mTimerRunnable re-posting itself.
	 */
	private int mState = STATE_IDEL;
	
	/**
	 * Path of the learner's successful recording for each sentence. Its size decides whether Next
	 * is enabled when moving between sentences.
	 */
	private ArrayList<String> mRecordPaths = new ArrayList<String>();
	
	private boolean mIsTutorial = false;
	
	private TutorialMaskImageView mTutorialMask = null;
	private ImageView mTutorialImg = null;
	private Dialog mDialog = null;
	private int mTutorialStep = STEP_LISTEN;
	/**
	 * Screen bounds of the view the tutorial currently highlights. Touches on the mask are tested
	 * against it.
	 */
	private Rect mTutorialRect = null;
	/**
	 * Touch handling for the tutorial mask. A tap counts only if both the down and the up land
	 * inside mTutorialRect. In the read step both events are also passed to the mic button, so its
	 * press reaches the button's own click handling, and a full tap moves the tutorial on. Only
	 * that full tap returns true; every other event is left unconsumed.
	 */
	private OnTouchListener mOnTutorialTouch = new OnTouchListener() {
		private boolean mDownInBounds = false;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mTutorialRect != null) {
					mDownInBounds = mTutorialRect.contains(x, y);
				}
				// If mTutorialRect is null, mDownInBounds keeps its value from the previous press.
				if (mDownInBounds && mTutorialStep == STEP_READ) {
					mRecBtn.dispatchTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (mTutorialRect != null && mTutorialRect.contains(x, y) && mDownInBounds) {
					if (mTutorialStep == STEP_READ) {
						mRecBtn.dispatchTouchEvent(event);
					}
					continueTutorial();
					return true;
				}
				break;
			}
			return false;
		}
	};
	
	/**
	 * Tapping the card toggles playback of the current sentence. Taps are ignored while recording.
	 */
	private OnClickListener mFlashCardClickListenner = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (mState) {
			case STATE_IDEL:
				startPlay();
				break;
			case STATE_PLAYING:
				stopPlay();
				break;
			}
		}
	};
	
	/**
	 * Start of the current playback or recording. The timer measures elapsed time against
	 * mAudioDuration or mRecDuration from here.
	 */
	private long mStartTime = 0;
	private Handler mTimerHandler = new Handler();
	/**
	 * Polls every AUDIO_TIMER_DELAY ms and drives whichever progress bar belongs to the current
	 * state. It re-posts itself while playing or recording, and stopPlay and stopRecord end the
	 * loop by removing the callback.
	 */
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {
			long elapsed = System.currentTimeMillis() - mStartTime;
			if (mState == STATE_PLAYING) {
				if (elapsed < mAudioDuration) {
					mProgressLearn.setProgress((int) elapsed);
				} else {
					stopPlay();
					// This step was already advanced to the read step when playback began, so the
					// mask now moves to the mic button.
					if (mIsTutorial) {
						showTutorial();
					}
				}
			} else if (mState == STATE_RECORDING) {
				if (elapsed < mRecDuration) {
					mProgressRecord.setProgress((int) elapsed);
				} else {
					stopRecord(true, false);
				}
			}
			// stopPlay and stopRecord set the state to idle, so reaching the end of the audio or
			// the recording window also stops the loop here.
			if (mState != STATE_IDEL) {
				mTimerHandler.postDelayed(this, AUDIO_TIMER_DELAY);
			}
		}
	};
	
	/**
	 * The mic button toggles recording. Pressed during playback, it stops the audio first and then
	 * records. Its selected state is flipped here after the switch, which is why stopRecord is
	 * called with unSelectBtn false on this path.
	 */
	private OnClickListener mRecordClickListenner = new OnClickListener() {
		@Override
		public void onClick(View button) {
			switch (mState) {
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
			button.setSelected(!button.isSelected());
		}
	};
	
	private boolean mRecogSuccess = false;
	/**
	 * Receives messages from both the audio player and the recognizer, and tells them apart by the
	 * code string. The codes handled are: playback ended, a recognition result, and live volume
	 * for the mic button.
	 */
	private Handler mRecognizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RecAmrResultData obj = (RecAmrResultData)msg.obj;
			if (obj != null){
				String code = obj.code;
				String level = obj.level;
				Logger.d(tag, "RecognizeHandler code: " + code + ", level: " + level);
                if (code == "playbackFinished") {
                    // 播放结束
                    if (mState == STATE_PLAYING) {
                        stopPlay();
                    }
                    if (mIsTutorial) {
                        showTutorial();
                    }
    			} else if (code == "recognized") {
    				//解析算法返回结果
    				stopRecord(true, false);
                    String resMsg;
                    mRecogSuccess = false;
                    // The level field holds pipe-separated values: add-sample return, CP score,
                    // success flag and an optional recording path. For example,
                    // "0|85|1|/x/rec.pcm" gives score 85 and a pass. "3|0|0" fails with score 3.
                    // Fewer than three fields leave all three values at 0, and the result fails
                    // with score 0.
                    String[] levelArray = level.split("\\|");
                    int nResultScore;
                    if (levelArray == null) {
                        nResultScore = -100;
                        Logger.d(tag, "levelArray == null");
                    } else {
                        int nAddSampleRet = 0;
                        int nResultCP = 0;
                        int bSuccess = 0;
                        String pcm = null;
                        if (levelArray.length >= 3){
                            nAddSampleRet = Integer.parseInt(levelArray[0]);
                            nResultCP = Integer.parseInt(levelArray[1]);
                            bSuccess = Integer.parseInt(levelArray[2]);
                        }
                        if (levelArray.length >= 4){
                            pcm = levelArray[3];
                        }
                        // A pass needs a zero add-sample return, a success flag of 1 and a CP
                        // value other than 65535. The CP value then becomes the score.
                        if (nAddSampleRet == 0 && nResultCP != 65535 && bSuccess == 1){
                            nResultScore = nResultCP;
                            mRecogSuccess = true;
                            if (pcm != null && pcm.length() != 0) {
                            	// If the list has no slot for this position yet, the path is
                            	// appended; otherwise the stored path for this sentence is
                            	// replaced.
                            	if (mRecordPaths.size() <= mPosition) {
                                    mRecordPaths.add(pcm);
                            	} else {
                                    mRecordPaths.set(mPosition, pcm);
                            	}
                                saveLearningProgress();
                                
                                String audioFile = pcm.substring(pcm.lastIndexOf("/") + 1);
                                int samplingRate = RecognizeUtil.getAudioSamplingRate(audioFile);
        						// The learner's own recording is played back at once. No timer is
        						// started for this playback, so it ends with the playbackFinished
        						// message or when the user stops it.
        						AudioPlayManager.getInstance().playSound(pcm, samplingRate, LessonDetailActivity.this, mRecognizeHandler);
        						mState = STATE_PLAYING;
                            } else {
                            	Logger.d(tag, "recognized file error, pcm file: " + pcm);
                            }
                        }else{
                        	nResultScore = nAddSampleRet;
                        	Logger.d(tag, "RecognizeUtil.RESULT_FAIL, addSampleRet: " + nAddSampleRet
                        			+ " nResultCP: " + nResultCP + " bSuccess: " + bSuccess);
                        }
                    }
                    // getResultMsg turns the score into banner text, and a failed attempt keeps
                    // Next disabled.
                    resMsg = RecognizeUtil.getResultMsg(nResultScore);
                    showResultView(resMsg);
                    mNextBtn.setEnabled(mRecogSuccess);
    			} else if (code == "volume") {
					// The raw volume goes through a square root, the same scale as the maximum set
					// in onCreateContent.
					int v = Integer.parseInt(level);
					mRecBtn.setVolume(Math.sqrt(v));
    			}
            }
		}
	};
	
	/**
	 * Starts the exit animation of whichever banner matches the last result. The out listener then
	 * detaches that banner from the root layout.
	 */
	private Runnable mRecResultTimer = new Runnable() {
		@Override
		public void run() {
			if (mRecogSuccess) {
				mRecResultSuccess.startAnimation(mRecResultAnimOut);
			} else {
				mRecResultFailed.startAnimation(mRecResultAnimOut);
			}
		}
	};
    
    private AnimationListener mRecResultInListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }
    };
    
    private AnimationListener mRecResultOutListener = new AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (mRecogSuccess) {
            	mRootFrameLayout.removeView(mRecResultSuccess);
            } else {
            	mRootFrameLayout.removeView(mRecResultFailed);
            }
        }
    };

    /**
     * Next stops any playback before advancing. Next is clickable only after a passed attempt, or
     * when the sentence already has a stored recording.
     */
    private OnClickListener mNextClickListenner = new OnClickListener() {
        @Override
        public void onClick(View v) {
			if (mState == STATE_PLAYING) {
				stopPlay();
			}
            nextSentence();
        }
    };

    /* (non-Javadoc)
     * @see com.telrotor.sociallanguage.framework.view.BaseActivity#onCreateContent(android.os.Bundle)
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        Logger.d(tag, "onCreateContent");
        DeviceUtil.showBackStack();
        
        // Audio leaves on the music stream, so the hardware volume keys control it on this screen.
        setContentView(R.layout.lesson_detail);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The "lesson" extra is required, because both the title setup and the request setup cast
        // it. The other extras may be absent.
        mLessonIntro = (AbstractLesson) bundle.getSerializable("lesson");
        mUnitData = (UnitData) bundle.getSerializable("unitData");
        mUserProfile = (UserProfile) bundle.getSerializable("userProfile");
        mIsTutorial = bundle.getBoolean("isTutorial");
        // Publishing mode means the signed-in user is looking at their own lesson.
        if (mUserProfile != null && ModelUtil.getMyUserId() != null 
        		&& ModelUtil.getMyUserId().equals(mUserProfile.getUserId())) {
        	mIsPublishing = true;
        }

        if (mLessonIntro instanceof UserLessonIntro) {
        	mIsLearnStandard = false;
        } else {
        	mIsLearnStandard = true;
        }
        
        int screenHeight = DeviceUtil.screenHeight(this);
        int screenWidth = DeviceUtil.screenWidth(this);
        
        mSentenceProgress = (TextView)findViewById(R.id.lesson_detail_sentence_progress);
        
        mProgressLearn = (ProgressBar)findViewById(R.id.lesson_detail_progress_learn);
        mProgressRecord = (ProgressBar)findViewById(R.id.lesson_detail_progress_record);
        int pWidth = (int)(screenWidth * 0.8f);
        mProgressLearn.setLayoutParams(new LayoutParams(pWidth, LayoutParams.WRAP_CONTENT));
        mProgressRecord.setLayoutParams(new LayoutParams(pWidth, LayoutParams.WRAP_CONTENT));
        mProgressRecord.setVisibility(View.GONE);
        
        mFlashCardView = findViewById(R.id.lesson_detail_content_frame_layout);
        ImageView bgImg = (ImageView)findViewById(R.id.lesson_detail_content_bg);
        int bgWidth = (int)(screenWidth * FLASH_CARD_WIDTH);
        int bgHeight = (int)(screenHeight * FLASH_CARD_HEIGHT);
        bgImg.setLayoutParams(new LayoutParams(bgWidth, bgHeight));
        mFlashCardView.setLayoutParams(new LayoutParams(bgWidth, bgHeight));
        bgImg.setOnClickListener(mFlashCardClickListenner);
        
        mTextTrans = (AutoResizeTextView)findViewById(R.id.lesson_detail_content_trans);
        int textMaxWidth = (int)(screenWidth * TEXT_MAX_WIDTH);
        int transMaxHeight = (int)(screenHeight * TEXT_TRANS_MAX_HEIGHT);
        mTextTrans.setHeight(transMaxHeight);
        mTextTrans.setWidth(textMaxWidth);
        mTransLayout = findViewById(R.id.lesson_detail_content_trans_layout);
        mTransLayout.setLayoutParams(new LinearLayout.LayoutParams(textMaxWidth, transMaxHeight));

        mTextPinyin = (AutoResizeTextView)findViewById(R.id.lesson_detail_content_pinyin);
        int pinyinMaxHeight = (int)(screenHeight * TEXT_PINYIN_MAX_HEIGHT);
        mTextPinyin.setHeight(pinyinMaxHeight);
        mTextPinyin.setWidth(textMaxWidth);
        mPinyinLayout = findViewById(R.id.lesson_detail_content_pinyin_layout);
        mPinyinLayout.setLayoutParams(new LinearLayout.LayoutParams(textMaxWidth, pinyinMaxHeight));

        mTextSentence = (AutoResizeTextView)findViewById(R.id.lesson_detail_content_text);
        int contentMaxHeight = (int)(screenHeight * TEXT_CONTENT_MAX_HEIGHT);
        mTextSentence.setHeight(contentMaxHeight);
        mTextSentence.setWidth(textMaxWidth);
        mSentenceLayout = findViewById(R.id.lesson_detail_content_text_layout);
        mSentenceLayout.setLayoutParams(new LinearLayout.LayoutParams(textMaxWidth, contentMaxHeight));
        
        mPlayIcon = (ImageView)findViewById(R.id.lesson_detail_play_icon);
        
        mRecBtn = (RecordButton)findViewById(R.id.lesson_detail_mic_button);
        // Volume values reach the button as square roots, so its maximum is set as sqrt(5000) too.
        mRecBtn.setMaxVolume(Math.sqrt(5000));
        mRecBtn.setVolume(0);
        int recSize = (int)(screenHeight * REC_BTN_SIZE);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(recSize, recSize);
        mRecBtn.setLayoutParams(llp);
        mRecBtn.setOnClickListener(mRecordClickListenner);
        
        mNextBtn = (SmartButton)findViewById(R.id.lesson_detail_next);
        int nextWidth = (int)(screenWidth * NEXT_BTN_WIDTH);
        int nextHeight = (int)(screenHeight * NEXT_BTN_HEIGHT);
        mNextBtn.setWidth(nextWidth);
        mNextBtn.setHeight(nextHeight);
        // Next stays disabled until a recognition passes, or until a sentence with a stored
        // recording is shown.
        mNextBtn.setEnabled(false);
        mNextBtn.setOnClickListener(mNextClickListenner);
        
        mRootFrameLayout = (FrameLayout)findViewById(R.id.lesson_detail_root_layout);
        LayoutInflater inflater = LayoutInflater.from(this);
        // The same layout is inflated twice, giving separate green and red banners for pass and
        // fail; showResultView attaches one of them on demand.
        mRecResultSuccess = inflater.inflate(R.layout.recognize_result, null);
        int greenColor = getResources().getColor(R.color.sl_recognize_bg_green);
        mRecResultSuccess.setBackgroundColor(greenColor);
        mRecResultFailed = inflater.inflate(R.layout.recognize_result, null);
        int redColor = getResources().getColor(R.color.sl_recognize_bg_red);
        mRecResultFailed.setBackgroundColor(redColor);
        mRecResultAnimIn = AnimationUtils.loadAnimation(this, R.anim.recognize_result_in);
        mRecResultAnimIn.setAnimationListener(mRecResultInListener);
        mRecResultAnimOut = AnimationUtils.loadAnimation(this, R.anim.recognize_result_out);
        mRecResultAnimOut.setAnimationListener(mRecResultOutListener);
        
        mTutorialMask = (TutorialMaskImageView) findViewById(R.id.lesson_detail_tutorial_mask);
        mTutorialMask.setBackgroundColor(getResources().getColor(R.color.sl_tutorial_bg));
        mTutorialMask.setOnTouchListener(mOnTutorialTouch);
        mTutorialImg = (ImageView) findViewById(R.id.lesson_detail_tutorial_img);

		mProgress = new ProgressDialog(this);
		
		// The lesson config is always requested. A user lesson that is not the viewer's own also
		// fetches the teacher's published lesson, whose audio then loads through loadAudioFile.
		loadLesssonConfig();
		String content = null;
		if (mLessonIntro instanceof UserLessonIntro && !mIsPublishing) {
			content = getResources().getString(R.string.loading_audio);
			loadTeacherLesson();
		} else {
			content = getResources().getString(R.string.loading_lesson_data);
		}
		progress.setMessage(content);
		progress.show();
		
		if (mIsTutorial) {
			// In the tutorial the mic stays disabled until showTutorial reaches the read step.
			mRecBtn.setEnabled(false);
		}
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mRecBtn.clearBitmapCache();
	}
	
	/**
	 * Shows the current sentence's text, resizes the text areas and updates the "current / total"
	 * counter; for the third sentence of five it reads "3 / 5". In publishing mode only the
	 * sentence is shown, in a taller area. When the pinyin is empty, translation and sentence each
	 * get half the card height minus the icon row: with a 420-pixel card and 40 dp equal to 80
	 * pixels, that is 130 pixels each.
	 */
	private void refreshLessonText() {
		if (mSentences != null && mPosition < mSentences.size()) {
			SentenceData sentence = mSentences.get(mPosition);
			if (sentence != null) {
		        int textMaxWidth = (int)(DeviceUtil.screenWidth() * TEXT_MAX_WIDTH);
				int cardHeight = (int)(DeviceUtil.screenHeight() * FLASH_CARD_HEIGHT);
				String pinyin = sentence.getSymbol();
				
				if (mIsPublishing) {
					mTransLayout.setVisibility(View.GONE);
					mPinyinLayout.setVisibility(View.GONE);
					int contentMaxHeight = (int)(DeviceUtil.screenHeight() * TEXT_CONTENT_ONLY_MAX_HEIGHT);
			        mSentenceLayout.setLayoutParams(new LinearLayout.LayoutParams(textMaxWidth, contentMaxHeight));
			        mTextSentence.setHeight(contentMaxHeight);
			        mPlayIcon.setVisibility(View.GONE);
				} else if (StringUtil.isEmpty(pinyin)){
					mPinyinLayout.setVisibility(View.GONE);
					int transHeight = cardHeight/2 - DeviceUtil.dip2px(PLAY_ICON_GROUP_HEIGHT);
					mTransLayout.setLayoutParams(new LinearLayout.LayoutParams(textMaxWidth, transHeight));
			        mSentenceLayout.setLayoutParams(new LinearLayout.LayoutParams(textMaxWidth, transHeight));
				}
				
				// Own lessons show plain formatted text. Other lessons render bracketed words as
				// underlined HTML.
				if (mIsPublishing) {
					mTextPinyin.setText(StringUtil.formatSentence(pinyin));
					mTextSentence.setText(StringUtil.formatSentence(sentence.getOriginal()));
					mTextTrans.setText(StringUtil.formatSentence(sentence.getTranslate()));
				} else {
					setUnderLineText(mTextPinyin, pinyin);
					setUnderLineText(mTextSentence, sentence.getOriginal());
		    		setUnderLineText(mTextTrans, sentence.getTranslate());
				}
				
				// Text size and the size limit are set again for every sentence from the dimension
				// resources.
				mTextSentence.setMaxTextSize(getResources().getDimensionPixelSize(R.dimen.lesson_sentence_size));
				mTextSentence.setTextSize(getResources().getDimensionPixelSize(R.dimen.lesson_sentence_size));
				mTextTrans.setMaxTextSize(getResources().getDimensionPixelSize(R.dimen.lesson_traslation_size));
				mTextTrans.setTextSize(getResources().getDimensionPixelSize(R.dimen.lesson_traslation_size));
				mTextPinyin.setMaxTextSize(getResources().getDimensionPixelSize(R.dimen.lesson_pinyin_size));
				mTextPinyin.setTextSize(getResources().getDimensionPixelSize(R.dimen.lesson_pinyin_size));
				
				int totalSentence = mSentences.size();
				int current = (mPosition + 1);
				String progress = current + " / " + totalSentence;
				mSentenceProgress.setText(progress);
			}
		}
	}
	
	private void setUnderLineText(TextView textView, String text) {
		if (textView != null && text != null) {
			String newText = markText(text);
			textView.setText(Html.fromHtml(newText));
		}
	}
	
	// 将[]中的文字转为带下划线的html
	private String markText(String text) {	
		if (text != null && text.contains("[")) {
			String str = "";
			int start = text.indexOf("[");
			int end = text.indexOf("]", start);
			if (end < 0) {
				return text;
			}
			if (start > 0) {
				str = text.substring(0, start);
			}
			str = str + "<u>" + text.substring(start + 1, end) + "</u>";
			if (end < (text.length() -1)) {
				str = str + markText(text.substring(end + 1));
			}
			return str;
		} else {
			return text;
		}
	}
	
	/**
	 * Places the mask and hint image for the current step. The listen step highlights the flash
	 * card and puts the hint just below it. The read step enables the mic, highlights it and
	 * centres the hint above it.
	 */
	private void showTutorial() {
		switch (mTutorialStep) {
		case STEP_LISTEN:
			// A width of 0 means the card is not laid out yet, so its bounds would be empty. The
			// same setup is retried once after one timer tick.
			if (mFlashCardView.getWidth() > 0) {
				mTutorialRect = TutorialUtil.getTargetBounds(mFlashCardView);
				TutorialUtil.normalizeRect(mTutorialRect, this);
				mTutorialMask.setVisibility(View.VISIBLE);
				mTutorialMask.setType(1, mTutorialRect);
				mTutorialImg.setVisibility(View.VISIBLE);
				mTutorialImg.setImageResource(R.drawable.tutorial_listen);
				int imgY = mTutorialRect.bottom;
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.topMargin = imgY; 
				lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.tutorial_tap_listen_margin_left);
				lp.gravity = Gravity.TOP;
				mTutorialImg.setLayoutParams(lp);
			} else {
				// 卡片尚未完成布局，稍后再显示
				mTimerHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mTutorialRect = TutorialUtil.getTargetBounds(mFlashCardView);
						TutorialUtil.normalizeRect(mTutorialRect, LessonDetailActivity.this);
						mTutorialMask.setVisibility(View.VISIBLE);
						mTutorialMask.setType(1, mTutorialRect);
						mTutorialImg.setVisibility(View.VISIBLE);
						mTutorialImg.setImageResource(R.drawable.tutorial_listen);
						int imgY = mTutorialRect.bottom;
						LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
						lp.topMargin = imgY; 
						lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.tutorial_tap_listen_margin_left);
						lp.gravity = Gravity.TOP;
						mTutorialImg.setLayoutParams(lp);
					}
				}, AUDIO_TIMER_DELAY);
			}
			break;
		case STEP_READ:
			mRecBtn.setEnabled(true);
			mTutorialRect = TutorialUtil.getTargetBounds(mRecBtn);
			TutorialUtil.normalizeRect(mTutorialRect, this);
			mTutorialMask.setVisibility(View.VISIBLE);
			mTutorialMask.setType(0, mTutorialRect);
			mTutorialImg.setVisibility(View.VISIBLE);
			mTutorialImg.setImageResource(R.drawable.tutorial_read);
			// The image's current height is used to sit the hint just above the mic button.
			int imgY = mTutorialRect.top - mTutorialImg.getHeight();
			LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = imgY; 
			lp.gravity = Gravity.CENTER_HORIZONTAL;
			mTutorialImg.setLayoutParams(lp);
			break;
		}
	}
	
	/**
	 * Hides the mask after a tap. The listen step starts playback and advances only once the
	 * lesson and its audio are loaded; otherwise the mask is gone but the step stays, and the next
	 * playFirstAudio shows it again. The read step simply advances, which leaves the tutorial.
	 */
	private void continueTutorial() {
		switch (mTutorialStep) {
		case STEP_LISTEN:
			mTutorialMask.setVisibility(View.GONE);
			mTutorialImg.setVisibility(View.GONE);
			if (mLessonData != null && mAudioPaths != null && mAudioPaths.size() > 0) {
				startPlay();
				mTutorialStep++;
			}
			break;
		case STEP_READ:
			mTutorialMask.setVisibility(View.GONE);
			mTutorialImg.setVisibility(View.GONE);
			mTutorialStep++;
			break;
		}
	}
	
	/**
	 * Requests the sentence data. Standard lessons send their id and user lessons send their
	 * lesson id; the reply arrives under CMD_TAG_LOAD_STANDARD_LESSON.
	 */
	private void loadLesssonConfig() {
		Logger.d(tag, "loadLesssonConfig");
		// new request
		Request request = new Request();
		// set tag for request result
		request.setTag(CMD_TAG_LOAD_STANDARD_LESSON);
		String lessonId = null;
		if (mLessonIntro instanceof StandardLessonIntro) {
			lessonId = ((StandardLessonIntro) mLessonIntro).getId();
		} else if (mLessonIntro instanceof UserLessonIntro){
			lessonId = ((UserLessonIntro) mLessonIntro).getLessonId();
		}
		// set command param
		request.setData(lessonId);
		// cmd: 1050(loadLesssonConfig)
		doCommand(CommandID.STANDARD_LESSON, request);
	}
	
	/* (non-Javadoc)
	 * @see com.telrotor.sociallanguage.framework.view.BaseActivity#onCreateActionBar()
	 */
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		String title;
		String titleZh;
		// The intro's type picks the title getters. The Chinese title is used only for the user's
		// own lesson in a unit whose language is zh_CN.
		if (mLessonIntro instanceof UserLessonIntro) {
			title = ((UserLessonIntro) mLessonIntro).getLessonName();
			titleZh = ((UserLessonIntro) mLessonIntro).getLessonNameZh();
		} else {
			title = ((StandardLessonIntro)mLessonIntro).getName();
			titleZh = ((StandardLessonIntro)mLessonIntro).getNameZh();
		}
		if (mIsPublishing && mUnitData != null && !StringUtil.isEmpty(titleZh) 
				&& "zh_CN".equals(mUnitData.getLanguage())) {
			actionTitleText.setText(titleZh);
		} else {
			actionTitleText.setText(title);
		}
		
		// The action bar back button steps back a sentence just like the system back key. It
		// leaves the screen only from the first sentence.
		actionBackBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				lastSentence();
			}
		});
        
		// A signed-in user in the tutorial gets no quit button. A guest can leave the tutorial,
		// and the callback passed to quitTutorial opens login with the register flag set.
		if (mIsTutorial) {
			if (ModelUtil.isLogin()) {
	        	actionRightBtn.setVisibility(View.INVISIBLE);
	        	actionRightBtn.setEnabled(false);
			} else {
				actionRightBtn.setText(R.string.quit_tutorial);
	        	actionRightBtn.setVisibility(View.VISIBLE);
	        	actionRightBtn.setEnabled(true);
			}
		} else {
        	actionRightBtn.setText(R.string.quit);
        	actionRightBtn.setVisibility(View.VISIBLE);
        	actionRightBtn.setEnabled(true);
		}
        actionRightBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	if (mIsTutorial && !ModelUtil.isLogin()) {
            		TutorialUtil.quitTutorial(LessonDetailActivity.this, new OnClickListener() {
    					@Override
    					public void onClick(View v) {
    						Intent intent = new Intent(LessonDetailActivity.this, LoginActivity.class);
    						intent.putExtra("register", true);
    						startActivity(intent);
    					}
    				});
            	} else {
            		quit();
            	}
            }
        });
	}
	
	/**
	 * Fetches the teacher's published lesson. The tutorial looks it up by lesson id and the
	 * profile's user id, so mUserProfile must be set in that case; otherwise it is found by
	 * publish id. Both replies lead to loadAudioFile.
	 */
	private void loadTeacherLesson() {
		if (mIsTutorial) {
			if (mLessonIntro instanceof UserLessonIntro) {
				Request request = new Request();
				request.setTag(CMD_TAG_LOAD_TUTORIAL_LESSON);
				String publishId = ((UserLessonIntro)mLessonIntro).getLessonId();
				String targetUserId = mUserProfile.getUserId();
				Object[] param = {targetUserId, publishId};
				request.setData(param);
				// cmd: 1063
				doCommand(CommandID.TUTORIAL_USER_LESSON, request);
			}
		} else {
			// new request
			Request request = new Request();
			// set tag for request result
			request.setTag(CMD_TAG_LOAD_TEACHER_LESSON);
			String publishId = null;
			if (mLessonIntro instanceof UserLessonIntro) {
				publishId = ((UserLessonIntro)mLessonIntro).getPublishId();
			}
			// set command param
			UserLessonParam param = new UserLessonParam();
			param.category = "PUBLISHLESSON";
	        param.publishId = publishId;
			request.setData(param);
			// cmd: 1062
			doCommand(CommandID.USER_LESSON, request);
		}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.telrotor.sociallanguage.framework.view.BaseActivity#onSuccess(com.telrotor.sociallanguage.framework.common.Response)
	 */
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
        // Every request this screen sends sets an Integer tag, so the cast holds for its own
        // replies.
        int tag = (Integer) response.getTag();
        Logger.d(this.tag, "onSuccess, tag: " + tag);
        switch (tag) {
        case CMD_TAG_LOAD_STANDARD_LESSON:
            progress.dismiss();
            mLessonData = (StandardLessonData)response.getData();
            if (mLessonData != null) {
            	// The sentences are expected to be non-null here whenever lesson data is present.
            	mSentences = mLessonData.getSentences();
            	for (int i = 0; i < mSentences.size(); i++) {
                    Logger.d(this.tag, "mSentences: " + i + ", " + mSentences.get(i).getAudio());
            	}
            }
            if (mLessonIntro instanceof UserLessonIntro) {
            	String titleZh = ((UserLessonIntro)mLessonIntro).getLessonNameZh();
            	if (mIsPublishing && mUnitData != null && !StringUtil.isEmpty(titleZh)
            			&& "zh_CN".equals(mUnitData.getLanguage())) {
                	actionTitleText.setText(titleZh);
                } else if (mLessonData != null) {
                	actionTitleText.setText(mLessonData.getName());
                }
            } else if (mLessonData != null) {
            	actionTitleText.setText(mLessonData.getName());
            }
            // playFirstAudio runs even before any audio has arrived. Outside the tutorial it does
            // nothing until mAudioPaths is set, and the audio reply calls it again.
            refreshLessonText();
            if (mIsLearnStandard) {
            	loadAudioFile();
            }
            playFirstAudio();
            break;
        case CMD_TAG_LOAD_AUDIO:
            progress.dismiss();
        	mAudioPaths = (List<String>)response.getData();
        	for (int i = 0; mAudioPaths != null && i < mAudioPaths.size(); i++) {
                Logger.d(this.tag, "mAudioPaths: " + i + ", " + mAudioPaths.get(i));
        	}
        	if (mAudioPaths != null) {
        		playFirstAudio();
        	}
        	break;
        case CMD_TAG_LOAD_TEACHER_LESSON:
        	mUserLesson = (PublishedLesson)response.getData();
        	loadAudioFile();
        	break;
        case CMD_TAG_LOAD_TUTORIAL_LESSON:
        	mUserLesson = (PublishedLesson)response.getData();
        	((UserLessonIntro)mLessonIntro).setPublishId(mUserLesson.getPublishId());
        	loadAudioFile();
        	break;
    	default:
    		if (progress != null) {
    			progress.dismiss();
    		}
    		break;
    	}
    }
	
	/**
	 * In the tutorial the first sentence waits for the listen tap; otherwise it plays at once when
	 * the lesson and audio are ready.
	 */
	private void playFirstAudio() {
		if (mIsTutorial) {
			showTutorial();
		} else if (mLessonData != null && mAudioPaths != null 
    		&& mAudioPaths.size() > 0) {
    		startPlay();
    	}
	}
	
	/* 
	 * (non-Javadoc)
	 * @see com.telrotor.sociallanguage.framework.view.BaseActivity#onError(com.telrotor.sociallanguage.framework.common.Response)
	 */
	@Override
	public void onError(Response response) {
		super.onError(response);
		progress.dismiss();
        int tag = (Integer) response.getTag();
    	// Only a failed audio load shows a dialog. The isFinishing check keeps a dialog from being
    	// attached to an activity that is closing.
    	if (tag == CMD_TAG_LOAD_AUDIO && !isFinishing()) {
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(R.string.load_audio_error).setPositiveButton(R.string.ok, null);
    		mDialog = builder.create();
    		mDialog.show();
        }
    }
	
	/**
	 * Gathers the audio references to fetch. Standard lessons use each sentence's audio field, and
	 * a teacher's lesson uses its sentence file URLs. For any other case the list sent is empty.
	 * The reply fills mAudioPaths in the same order.
	 */
	private void loadAudioFile() {
		Logger.d(tag, "loadAudioFile");
		String content = getResources().getString(R.string.loading_audio);
		progress.setMessage(content);
		progress.show();
		Request request = new Request();
		request.setTag(CMD_TAG_LOAD_AUDIO);
		List<String> audioFiles = new ArrayList<String>();
		if (mIsLearnStandard && mSentences != null) {
			for (int i = 0; i < mSentences.size(); i++) {
			    SentenceData senData = mSentences.get(i);
			    audioFiles.add(senData.getAudio());
			}
		} else if (!mIsLearnStandard && !mIsPublishing && mUserLesson != null && mUserLesson.getSentenceList() != null) {
			ArrayList<FileVO> sentenceList = mUserLesson.getSentenceList();
			if (sentenceList != null) {
				for (FileVO fileVO : sentenceList) {
					audioFiles.add(fileVO.url);
				}
			}
		}
		request.setData(audioFiles);
		// cmd: 1051
		doCommand(CommandID.LOAD_AUDIO_FILES, request);
	}

	/**
	 * Moves to the next sentence and plays it. Past the last sentence the position goes back to
	 * the last one, and the recordings go to the tutorial-complete screen or, for a result, to the
	 * lesson-complete screen.
	 */
	private void nextSentence() {
		mPosition++;
		if (mPosition >= mSentences.size()) {
			mPosition--;
			if (mIsTutorial) {
				Intent intent = new Intent(this, TutorialCompleteActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("lessonIntro", mLessonIntro);
		        bundle.putSerializable("recordPaths", mRecordPaths);
		        bundle.putSerializable("userProfile", mUserProfile);
		        intent.putExtras(bundle);
		        startActivity(intent);
			} else {
				Intent intent = new Intent(this, LessonCompleteActivity.class);
		        Bundle bundle = new Bundle();
		        bundle.putSerializable("lessonIntro", mLessonIntro);
		        bundle.putSerializable("recordPaths", mRecordPaths);
		        bundle.putSerializable("unitData", mUnitData);
		        bundle.putBoolean("learnStandard", mIsLearnStandard);
		        bundle.putSerializable("userProfile", mUserProfile);
		        intent.putExtras(bundle);
		        startActivityForResult(intent, REQUEST_SUBMIT);
			}
		} else {
			// Next is enabled only if this sentence already has a stored recording.
			if (mRecordPaths != null && mRecordPaths.size() > mPosition){
				mNextBtn.setEnabled(true);
			} else {
				mNextBtn.setEnabled(false);
			}
			refreshLessonText();
			startPlay();
		}
	}
	
	/**
	 * Steps back one sentence after stopping any playback or recording. In the tutorial's read
	 * step or later, it instead returns to the listen step and shows the mask again. Stepping back
	 * from the first sentence leaves the screen.
	 */
	private void lastSentence() {
		if (mState == STATE_RECORDING) {
			stopRecord(true, true);
		} else if (mState == STATE_PLAYING) {
			stopPlay();
		}
		if (mIsTutorial && mTutorialStep >= STEP_READ) {
			mTutorialStep = STEP_LISTEN;
			showTutorial();
		} else {
			mPosition--;
			if (mPosition < 0) {
				mPosition = 0;
				quit();
			} else {
				if (mRecordPaths != null && mRecordPaths.size() > mPosition) {
					mNextBtn.setEnabled(true);
				} else {
					mNextBtn.setEnabled(false);
				}
				refreshLessonText();
			}
		}
	}
	
	/**
	 * Calls the superclass back handling directly, because this class's onBackPressed steps back a
	 * sentence instead of closing.
	 */
	private void quit() {
		if (mState == STATE_RECORDING) {
			stopRecord(true, true);
		} else if (mState == STATE_PLAYING) {
			stopPlay();
		}
		super.onBackPressed();
	}
	
	/**
	 * Restarts the lesson after a successful submit. The recordings are cleared, so Next is
	 * disabled again until the first sentence passes.
	 */
	private void resetPosition() {
		mPosition = 0;
		if (mRecordPaths != null) {
			mRecordPaths.clear();
		}
		mNextBtn.setEnabled(false);
		refreshLessonText();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    switch (requestCode) {
	    case REQUEST_SUBMIT:
	        if (resultCode == RESULT_OK) {
	        	resetPosition();
	        }
	        break;
	    }
	}
	
	/**
	 * Plays the audio for mPosition, using a sampling rate derived from the file name. The
	 * progress bar's maximum is the returned duration in milliseconds, and the timer moves the bar
	 * until that duration has passed.
	 */
	private void startPlay() {
		if (mAudioPaths != null && mPosition < mAudioPaths.size()) {
			String audioPath = mAudioPaths.get(mPosition);
			Logger.d(tag, "mAudioPaths: " + mAudioPaths);
			Logger.d(tag, "mPosition: " + mPosition);
			Logger.d(tag, "audioPath: " + audioPath);
			String fileName = audioPath.substring(audioPath.lastIndexOf("/") + 1);
			int samplingRate = RecognizeUtil.getAudioSamplingRate(fileName);
			mAudioDuration = AudioPlayManager.getInstance().playSound(audioPath, samplingRate, this, mRecognizeHandler);
			mState = STATE_PLAYING;
			mProgressLearn.setVisibility(View.VISIBLE);
			mProgressRecord.setVisibility(View.GONE);
			mProgressLearn.setMax((int)mAudioDuration);
			mProgressLearn.setProgress(0);
			mStartTime = System.currentTimeMillis();
			mTimerHandler.postDelayed(mTimerRunnable, AUDIO_TIMER_DELAY);
		}
	}
	
	private void stopPlay() {
		AudioPlayManager.getInstance().stopPlayback();
		mState = STATE_IDEL;
		mProgressLearn.setProgress(0);
		mTimerHandler.removeCallbacks(mTimerRunnable);
	}
	
	/**
	 * Starts recognition against the sentence's voice text, or its formatted original when there
	 * is none. The window is the reference length plus 4.5 seconds, so 3000 ms of audio gives 7500
	 * ms, or a fixed 15 seconds when publishing. Next is disabled while recording.
	 */
	private void startRecord() {
		if (mLessonData != null && mSentences != null && mPosition < mSentences.size()) {
			mNextBtn.setEnabled(false);
			SentenceData data = mSentences.get(mPosition);
			String recognizeText = data.getVoiceText();
			if (recognizeText == null || recognizeText.length() <= 0) {
				recognizeText = StringUtil.formatSentence(data.getOriginal());
			}
			if (!mIsPublishing) {
				mRecDuration = mAudioDuration + 4500L;
			} else {
				mRecDuration = 15000L;
			}
			String language = RecognizeUtil.getRecognizeLanguage(mLessonData.getLanguage());
			RecognizerManager.getInstance().start(recognizeText, (int)mRecDuration,language, mRecognizeHandler);
			mState = STATE_RECORDING;
			mProgressRecord.setVisibility(View.VISIBLE);
			mProgressLearn.setVisibility(View.GONE);
			mProgressRecord.setMax((int)mRecDuration);
			mProgressRecord.setProgress(0);
			mStartTime = System.currentTimeMillis();
			mTimerHandler.postDelayed(mTimerRunnable, AUDIO_TIMER_DELAY);
		}
	}
	
	/**
	 * unSelectBtn resets the mic button when the stop did not come from its own click.
	 * stopRecogEngine is true only when recording is cut short; the result callback and the
	 * timer's expiry both pass false.
	 */
	private void stopRecord(boolean unSelectBtn, boolean stopRecogEngine) {
		if (unSelectBtn) {
			mRecBtn.setSelected(false);
		}
		if (stopRecogEngine) {
			RecognizerManager.getInstance().stop();
		}
		mState = STATE_IDEL;
		mProgressRecord.setProgress(0);
		mTimerHandler.removeCallbacks(mTimerRunnable);
	}
	
	/* 
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		Logger.d(tag, "onPause");
		super.onPause();
		// Stops playback or recording when the screen leaves the foreground, so neither continues
		// in the background.
		switch (mState) {
		case STATE_PLAYING:
			stopPlay();
			break;
		case STATE_RECORDING:
			stopRecord(true, true);
			break;
		}
	}
	
	private void saveLearningProgress() {
		if (mRecordPaths == null) {
			return;
		}
	}
	
	/**
	 * Shows the green or red banner with the message, centred over the screen at 26 percent of its
	 * height. If that banner is still attached from an earlier result, it is detached and its
	 * pending hide is cancelled, so the new banner gets the full stay time before its out
	 * animation.
	 */
	private void showResultView(String text) {
		View resultView;
		if (mRecogSuccess) {
			resultView = mRecResultSuccess;
			TextView recogText = (TextView)mRecResultSuccess.findViewById(R.id.recognize_result_text);
			recogText.setText(text);
		} else {
			resultView = mRecResultFailed;
			TextView recogText = (TextView)mRecResultFailed.findViewById(R.id.recognize_result_text);
			recogText.setText(text);
		}
		int screenHeight = DeviceUtil.screenHeight(this);
		int recResultHeight = (int)(screenHeight * REC_RESULT_HEIGHT);
		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, recResultHeight);
		flp.gravity = Gravity.CENTER;
		ViewParent p = resultView.getParent();
		if (p != null && p instanceof ViewGroup) {
			((ViewGroup) p).removeView(resultView);
			mTimerHandler.removeCallbacks(mRecResultTimer);
		}
		mRootFrameLayout.addView(resultView, flp);
		resultView.startAnimation(mRecResultAnimIn);
		mTimerHandler.postDelayed(mRecResultTimer, RECOG_RESULT_STAY_TIME);
	}
	
	@Override
	protected void onResume() {
		Logger.d(tag, "onResume");
		super.onResume();
    }
    
    /**
     * Back steps to the previous sentence instead of closing the screen; quit is the path that
     * really leaves.
     */
    @Override
	public void onBackPressed() {
    	lastSentence();
	}
}
