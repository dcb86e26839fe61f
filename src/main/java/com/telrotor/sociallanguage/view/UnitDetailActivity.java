/*
 * Shows one unit of lessons: a unit image, a pager of lesson intros and learn and quiz buttons,
 * all sized as fractions of the screen. On creation it reads the unit id and language from the
 * intent and sends a load command through the base activity. The reply arrives in onSuccess,
 * matched by the request tag, and is drawn by refreshUI. Each learn-finished local broadcast
 * reloads the unit, advances the pager one page after half a second and may show a one-time quiz
 * tutorial overlay. The page reported by the indicator's listener decides which lesson the learn
 * button opens.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telrotor.sociallanguage.command.param.UnitParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseFragmentActivity;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.ResourceUtil;
import com.telrotor.sociallanguage.view.base.FixedSpeedScroller;
import com.telrotor.sociallanguage.view.base.TutorialMaskImageView;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.StandardLessonIntro;
import com.telrotor.sociallanguage.vo.UnitData;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.List;

public class UnitDetailActivity extends BaseFragmentActivity {

	private static String TAG 									= "UnitDetailActivity";

	private static final int CMD_LOAD_UNIT_DATA  				= 0;

	/**
	 * Used as the pager's scroll animation length in milliseconds, through the replacement
	 * scroller; it is not a timer interval.
	 */
	private static final int AUTO_SCROLL_TIMER_DELAY 			= 500;

	/**
	 * Screen fractions. On a 1920 px tall screen the icon gets (int)(1920*0.24)=460 px and the
	 * pager (int)(1920*0.5)=960 px, and on a 1080 px wide screen each bottom button is 486 px.
	 */
	private static float ICON_HEIGHT 							= 0.24f;

	private static float BOTTOM_BTN_WIDTH 						= 0.45f;

	private static final float LESSON_PAGER_HEIGHT 				= 0.5f;

	private String mUnitId                                      = null;

	private String mLanguage                                    = null;

	private UnitData mLessonUnitData 							= null;

	private ProgressDialog mProgress 							= null;

	private ImageView unitImage                                 = null;

	private ViewPager mLessonViewPager                          = null;

	private FixedSpeedScroller mViewPagerScroller               = null;

	private LessonIntroPagerAdapter mLessonAdapter 				= null;

	private CirclePageIndicator mLessonPageIndicator 			= null;

	/**
	 * Current pager page, written only by the indicator listener. It starts at 0 and is not reset
	 * when the unit reloads, so it can exceed a shorter reloaded lesson list; callers bounds-check
	 * it.
	 */
	private int mSelectedPage                                   = 0;

	private View mTutorialLayout                                = null;
	
	/**
	 * True after a reload triggered by a learn-finished broadcast; while true, the progress dialog
	 * keeps its default touch-outside behaviour. Entering a lesson or the quiz clears it.
	 */
	private boolean mIsFromLearnComplete                        = false;


	@Override
	protected void onCreateContent(Bundle savedInstanceState) {

		Logger.d(TAG, "onCreateContent");

		setContentView(R.layout.unit_detail);

		Intent intent = getIntent();
		mUnitId       = intent.getStringExtra("unitId");
		mLanguage     = intent.getStringExtra("language");


		// Both dimensions are read once here; the sizes are not recomputed on a later
		// configuration change.
		int screenHeight = DeviceUtil.screenHeight(this);
		int screenWidth  = DeviceUtil.screenWidth(this);

		unitImage = (ImageView) findViewById(R.id.unit_detail_icon);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int)(screenHeight * ICON_HEIGHT));
		unitImage.setLayoutParams(lp);

		mLessonViewPager = (ViewPager) findViewById(R.id.unit_detail_pager);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				(int)(screenHeight * LESSON_PAGER_HEIGHT));
		mLessonViewPager.setLayoutParams(lp2);

		mLessonAdapter = new LessonIntroPagerAdapter(this.getSupportFragmentManager());
		mLessonViewPager.setAdapter(mLessonAdapter);

		mLessonPageIndicator = (CirclePageIndicator)findViewById(R.id.unit_detail_indicator);
		mLessonPageIndicator.setViewPager(mLessonViewPager);
		// The indicator installs itself as the pager's page listener and forwards events to this
		// one, so this listener is set on the indicator and not on the pager.
		mLessonPageIndicator.setOnPageChangeListener(mLessonPageListener);

		Button learnButton = (Button)findViewById(R.id.unit_detail_button_learn);
		int btnLen = (int) (screenWidth * BOTTOM_BTN_WIDTH);
		learnButton.setWidth(btnLen);
		learnButton.setOnClickListener(mLearnClickListenner);

		Button quizButton = (Button)findViewById(R.id.unit_detail_button_quiz);
		quizButton.setWidth(btnLen);
		quizButton.setOnClickListener(mQuizClickListenner);

		mProgress = new ProgressDialog(this);

		//设置接收广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.LM_LEARN_FINISH);

		// The receiver is registered from creation until onDestroy, so a learn-finished broadcast
		// is handled even while LessonDetailActivity is on top.
		LocalBroadcastManager.getInstance(this).registerReceiver(mViewMsgReceiver,filter);

		//set viewpager scroll speed
		setViewPagerScrollDuration(AUTO_SCROLL_TIMER_DELAY);
		
		mTutorialLayout = findViewById(R.id.tutorial);
		
		// The load is sent last, after every view and the adapter exist, so a reply can be drawn
		// straight away.
		loadUnitData();
	}


	@Override
	protected void onStart() {
		Logger.d(TAG, "onStart");
		DeviceUtil.showBackStack();
		super.onStart();
	}


	@Override
	protected void onDestroy() {
		Logger.d(TAG, "onDestroy");
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mViewMsgReceiver);
	}


	/**
	 * The title is set here only if the unit is already loaded; otherwise refreshUI sets it later.
	 * The right layout and the right button both open the quiz.
	 */
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		if(mLessonUnitData != null){
			String title = mLessonUnitData.getName();

			actionTitleText.setText(title);
		}
		
		actionRightLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enterQuiz();
			}
		});

		actionRightBtn.setText(R.string.unit_detail_quiz);
		actionRightBtn.setVisibility(View.VISIBLE);
		actionRightBtn.setEnabled(true);
		actionRightBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				enterQuiz();
			}
		});

		Drawable d = getResources().getDrawable(R.drawable.icon_quiz);
		actionRightBtn.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
	}


	private void checkTutorial() {
		boolean value = SharedPreferenceMD.getTutorialQuiz();
		// The overlay appears only until the preference is true. Its own button sets it, and so
		// does enterQuiz.
		if(!value) {
			TutorialMaskImageView mask = (TutorialMaskImageView)mTutorialLayout.findViewById(R.id.tutorial_mask);
			mask.setBackgroundColor(this.getResources().getColor(R.color.sl_tutorial_bg));
			ImageView img = (ImageView) mTutorialLayout.findViewById(R.id.tutorial_img);
			img.setImageResource(R.drawable.tutorial_quiz);

			// -2 is WRAP_CONTENT for width and height; the image is pinned to the parent's right
			// edge with equal top and right margins.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
			params.topMargin = this.getResources().getDimensionPixelSize(R.dimen.tutorial_img_margin);
			params.rightMargin = this.getResources().getDimensionPixelSize(R.dimen.tutorial_img_margin);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);

			ImageView btn = (ImageView) mTutorialLayout.findViewById(R.id.tutorial_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferenceMD.putTutorialQuiz(true);
					hideTutorial();
				}
			});

			img.setLayoutParams(params);

			mTutorialLayout.setVisibility(View.VISIBLE);
		}
	}


	private void hideTutorial() {
		mTutorialLayout.setVisibility(View.GONE);
	}




	/**
	 * 设置viewpager的滚动速度
	 * @param delay
	 */
	private void setViewPagerScrollDuration(int delay) {

		// Replaces ViewPager's private mScroller field by reflection with a fixed-duration
		// scroller. If the field is missing or cannot be accessed, the stack trace is printed and
		// the pager keeps its default scroll speed.
		try {
			Field scrollField = ViewPager.class.getDeclaredField("mScroller");
			scrollField.setAccessible(true);
			mViewPagerScroller = new FixedSpeedScroller(
					mLessonViewPager.getContext());
			mViewPagerScroller.setDuration(delay);
			scrollField.set(mLessonViewPager ,mViewPagerScroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}


	private void loadUnitData() {
		Request request = new Request();
		request.setTag(CMD_LOAD_UNIT_DATA);

		UnitParam param   = new UnitParam();
		param.unitId      = mUnitId;
		param.language    = mLanguage;
		param.unitCategory= 0;
		request.setData(param);

		// The result comes back through onSuccess or onError, tagged CMD_LOAD_UNIT_DATA so that
		// onSuccess can pick out this request.
		doCommand(CommandID.LOAD_LM_UNIT_DATA, request);
	}


	/**
	 * 显示Unit数据
	 */
	private void refreshUI()
	{
		// Does nothing before the first successful load. The title view is null-checked because
		// the action bar may not have created it yet.
		if (mLessonUnitData  != null) {

			String title = mLessonUnitData.getName();
			if(actionTitleText != null)
				actionTitleText.setText(title);

			// set image icon
			Drawable d = ResourceUtil.getUnitIcon(mLessonUnitData.getIcon());

			// The drawable comes from ResourceUtil, keyed by the unit's icon value.
			unitImage.setImageDrawable(d);

			//refresh lesson view pager

			mLessonAdapter.setLessons(mLessonUnitData.getLessons(),mLessonUnitData);

			// Tells the pager to rebuild its pages from the lessons just handed to the adapter.
			mLessonAdapter.notifyDataSetChanged();
		}
	}


	private BroadcastReceiver mViewMsgReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null) {
				if(action.equals(BroadcastUtil.LM_LEARN_FINISH)) {
					//reload unit data

					loadUnitData();

					// Marks the reload as coming from a finished lesson, so the progress dialog it
					// raises keeps its default touch-outside behaviour.
					mIsFromLearnComplete = true;
					
					//next page					
					mTimerHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							// Runs 500 ms after the broadcast and is skipped if the activity is
							// finishing. It moves forward only when another page exists: with 3
							// lessons, page 1 goes to page 2, but page 2 stays put.
							if(!UnitDetailActivity.this.isFinishing()) {
								List<AbstractLesson> lessons = mLessonUnitData.getLessons();
								if(lessons != null) {
									if(mSelectedPage + 1 < lessons.size()) {
										mLessonPageIndicator.setCurrentItem(mSelectedPage+1);
									}
								}
							}
						}
					}, 500L);

					// Called on every learn-finished broadcast; after the first quiz entry or the
					// first overlay tap it shows nothing.
					checkTutorial();
				}
			}
		}
	};

	private int mTargetItemIndex      = 1;

	/**
	 * Created with the activity on the main thread, so the runnables it posts run on the UI
	 * thread.
	 */
	private Handler mTimerHandler     = new Handler();

	private Runnable mTimerRunnable   = new Runnable(){

		@Override
		public void run() {
			mLessonViewPager.setCurrentItem(mTargetItemIndex, true);
		}
	};

	private ViewPager.OnPageChangeListener mLessonPageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}


		@Override
		public void onPageSelected(int position) {
			mSelectedPage = position;
		}


		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};


	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);

		// The tag is unboxed as an Integer, so every response reaching this activity is expected
		// to carry an Integer tag.
		int tag = (Integer) response.getTag();
		if(tag == CMD_LOAD_UNIT_DATA) {
			int code = response.getResultCode();
			switch (code) {
			// Result 0 dismisses the dialog and keeps only the first unit of the list. A null or
			// empty list leaves the previous unit in place, and refreshUI then redraws that unit
			// or does nothing.
			case 0:
				if (mProgress != null)
					mProgress.dismiss();

				List<UnitData> list = (List<UnitData>)response.getData();
				if(list != null && list.size() > 0) {
					UnitData unitData = list.get(0);

					mLessonUnitData = unitData;
				}

				refreshUI();	
				break;
			// The command layer asks for progress here. The dialog is made modal to outside
			// touches only for loads that do not come from a learn-finished broadcast.
			case ResultCode.VIEW_NEED_PROGRESS:
				String content = getResources().getString(R.string.loading_lesson_data);
				mProgress.setMessage(content);
				
				if(!mIsFromLearnComplete) {
					mProgress.setCanceledOnTouchOutside(false);
				}
				
				mProgress.show();

				break;
			}
		}
	}


	@Override
	public void onError(Response response) {
		super.onError(response);
		// Any error just dismisses the dialog; the screen keeps whatever unit it already shows.
		if (mProgress != null)
			mProgress.dismiss();
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {

		case android.R.id.home:

			// This is called when the Home (Up) button is pressed
			// in the action bar.
			// Create a simple intent that starts the hierarchical parent
			// activity and
			// use NavUtils in the Support Package to ensure proper handling
			// of Up.
			NavUtils.navigateUpFromSameTask(this);
			// Up goes to the parent activity declared for this screen within the same task.
			return true;

		case R.id.menu_quiz:
			enterQuiz();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Opens the lesson at the selected page, passing both that lesson and the whole unit. Each
	 * lesson is cast to StandardLessonIntro, so the list must hold only that type.
	 */
	private void enterLessonDetail() {

		if(mLessonUnitData != null) {
			List<AbstractLesson> lessons = mLessonUnitData.getLessons();
			if(lessons != null && (lessons.size() > mSelectedPage)) {
				StandardLessonIntro lesson = (StandardLessonIntro) lessons.get(mSelectedPage);

				Intent intent = new Intent(UnitDetailActivity.this,LessonDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("lesson", lesson);
				bundle.putSerializable("unitData", mLessonUnitData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			mIsFromLearnComplete = false;
		}
	}


	private void enterQuiz() {

		if(mLessonUnitData != null) {
			
			//hide tutorial if any
			mTutorialLayout.setVisibility(View.GONE);
			// The tutorial is marked seen as soon as the unit is loaded, even when no lesson
			// matches the selected page.
			SharedPreferenceMD.putTutorialQuiz(true);
			
			List<AbstractLesson> lessons = mLessonUnitData.getLessons();
			if(lessons != null && (lessons.size() > mSelectedPage)) {
				StandardLessonIntro lesson = (StandardLessonIntro) lessons.get(mSelectedPage);

				// The quiz receives only the unit; the selected-page bounds check decides whether
				// it opens at all.
				Intent intent = new Intent(UnitDetailActivity.this,QuizActivity.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("unitData", mLessonUnitData);
				intent.putExtras(bundle);
				startActivity(intent);
			}
			
			mIsFromLearnComplete = false;
		}
	}

	/**
	 * The listeners are fields, so they are set at construction, before onCreateContent attaches
	 * them to the buttons.
	 */
	private View.OnClickListener mLearnClickListenner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			enterLessonDetail();			
		}
	};

	private View.OnClickListener mQuizClickListenner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			enterQuiz();		
		}
	};

}
