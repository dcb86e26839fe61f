/*
 * Shows a learning map screen with a pager of the user's learn languages on top and, below it, a
 * pager of map images for the selected language, with a unit button placed on each map. Every load
 * goes through doCommand, and its result comes back in onSuccess or onError keyed by the request's
 * tag. Creation requests the map config, whose result triggers the unit layout load; each onResume
 * requests the user's languages. Those three results can arrive in any order, and each re-runs
 * setMapPagers and setUnitButtons, which build nothing until the fields they test are set. A
 * lesson-list request for the current chapter then fills that chapter's unit progress bar.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.framework.view.BaseFragmentActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.param.UserLessonListParam;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.ResourceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.SmartImageButton;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.LearningMap;
import com.telrotor.sociallanguage.vo.StandardUnitCoords;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LearningMapActivity extends BaseFragmentActivity {
	private static String TAG = "LearningMapActivity";
	/**
	 * Map ids that have their own drawables in setMapPagers; loadUnitProgress also builds unit ids
	 * as map id, underscore and chapter, e.g. "en_sl_3".
	 */
	private static final String MAP_ID_EN_SL = "en_sl";
	private static final String MAP_ID_ZH_SL = "zh_sl";
	private static final String LANGUAGE_LIST_BG_COLOR = "#38a885";
	/**
	 * Width of the space the unit coordinates are given in; setUnitButtons scales by screen width
	 * / 640, e.g. 1080 / 640 = 1.6875.
	 */
	private static final int MAP_ORIGINAL_SIZE = 640;
	/**
	 * Unit button side in coordinate space; at scale 1.6875 it becomes (int)(148 * 1.6875) = 249
	 * pixels.
	 */
	private static final int BUTTON_ORIGINAL_SIZE = 74 * 2;
	private static final int LANGUAGE_LIST_HEIGHT = 100;
	private ArrayList<LanguageProfile> mLanguages = null;
	private String mCurrentLanguage = null;
	private int mCurrentChapter = 1;
	private String mCurrentMapId = null;
	private RelativeLayout mRootLayout = null;
	private LayoutInflater mInflator = null;
	private LanguagePagerAdapter mLanguageAdapter = null;
	private ViewPager mLanguageViewPager = null;
	private PageIndicator mLanguagePageIndicator = null;
	private ImageButton mLanguageAddBtn = null;
	/**
	 * Language to its map ids in config order; null until the config result arrives, which lets
	 * loadLearningMapConfig skip a second request.
	 */
	private Map<String, List<String>> mMapIdMap = null;
	/**
	 * Language to its inflated map page views, kept so that switching back to a language reuses
	 * them.
	 */
	private Map<String, List<View>> mMapMap = null;
	/**
	 * Map id to the unit icon views placed on that map; refilled by setUnitButtons and read by
	 * updateCurrentChapter and the map page listener.
	 */
	private Map<String, List<View>> mUnitBtnMap = null;
	private PageIndicator mMapPageIndicator = null;
	private ViewPager mMapPager = null;
	private LearningMapPagerAdapter mMapAdapter = null;
	/**
	 * Unit positions for every map; setUnitButtons keeps only those whose map id matches the map
	 * being filled.
	 */
	private List<StandardUnitCoords> mUnitCoordsList = null;
	/**
	 * Request tags; onSuccess and onError switch on the tag of the returned response.
	 */
	private static final int TAG_LOAD_LM_CONFIG = 0;
	private static final int TAG_LOAD_UNIT_LAYOUT = 1;
	private static final int TAG_LOAD_LANGUAGES = 2;
	private static final int CMD_LOAD_LESSON_LIST = 3;
	private static final int CMD_LOAD_USER_PROFILE = 4;
	/**
	 * Request code for the language picker, matched in onActivityResult.
	 */
	private static final int SELECT_LANGUAGE = 0;
	private ProgressDialog mProgress = null;
	private Dialog mDialog = null;
	/**
	 * Language to the icon view of its current-chapter unit; the lesson-list result writes the
	 * learned count into that view's progress bar.
	 */
	private Map<String, View> mProgressUnitMap = new HashMap<String, View>();
	private int mCurrentLanPos = 0;

	/**
	 * Builds the views and requests the map config; the language list starts empty and is filled
	 * by the languages result that onResume requests.
	 */
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateContent");
		setContentView(R.layout.learning_map);
		mRootLayout = (RelativeLayout) findViewById(R.id.learning_map_layout);
		mInflator = getLayoutInflater();
		mLanguageViewPager = (ViewPager) findViewById(R.id.learning_map_language_pager);
		mLanguageAdapter = new LanguagePagerAdapter(getSupportFragmentManager());
		mLanguageViewPager.setAdapter(mLanguageAdapter);
		
		mLanguagePageIndicator = (CirclePageIndicator) findViewById(R.id.learning_map_language_indicator);
		mLanguagePageIndicator.setViewPager(mLanguageViewPager);
		// The indicator registers itself with the pager, so language page changes reach
		// mLanguagePageListener through the indicator.
		mLanguagePageIndicator.setOnPageChangeListener(mLanguagePageListener);
		mLanguages = new ArrayList<LanguageProfile>();
		mLanguageAddBtn = (ImageButton) findViewById(R.id.learning_map_lesson_add_btn);
		mLanguageAddBtn.setOnClickListener(onAddLanguageClickListener);
		// One dialog serves every languages load: loadMyLanguages shows it, and both the success
		// and error paths dismiss it.
		mProgress = new ProgressDialog(this);
		loadLearningMapConfig();
	}

	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();
		CompatUtil.hidActionBar(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Runs on every return to the screen, so unit states are refreshed and the language list is
	 * fetched again; on the first resume updateCurrentChapter does nothing because no unit buttons
	 * exist yet.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		updateCurrentChapter();
		loadMyLanguages();
	}
	
	/**
	 * Without a stored user id nothing is requested and no dialog is shown.
	 */
	private void loadMyLanguages(){
		String userId = SharedPreferenceMD.getUserId();
		if (userId != null) {
			String content = getResources().getString(R.string.loading_learning_map);
			mProgress.setMessage(content);
			// The dialog cannot be dismissed by touching outside it, so it stays up until the
			// result arrives.
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.show();
			Request request = new Request();
			request.setTag(TAG_LOAD_LANGUAGES);
			request.setData(userId);
			doCommand(CommandID.USER_LANGUAGE_SUMMARY, request);
		}
	}

	/**
	 * Sends the request only while mMapIdMap is null; once the config result has set it, later
	 * calls do nothing.
	 */
	private void loadLearningMapConfig() {
		if (mMapIdMap == null) {
			Request request = new Request();
			request.setTag(TAG_LOAD_LM_CONFIG);
			doCommand(CommandID.LOAD_LM_CONFIG, request);
		}
	}

	/**
	 * The chapter in the current language's profile; with no profile, or below 1, it is 1. If
	 * several profiles match, the last one wins.
	 */
	private int currentChapter() {
		int chapter = 1;
		for (LanguageProfile p : mLanguages) {
			if (p.getLanguage().equals(mCurrentLanguage)) {
				chapter = p.getCurrentChapter();
			}
		}
		return chapter < 1 ? 1 : chapter;
	}

	/**
	 * Requests the official lesson list of the current chapter's unit; its result fills that
	 * unit's progress bar.
	 */
	private void loadUnitProgress() {
		if (mCurrentLanguage != null && mLanguages != null) {
			// update current progress
			int currentC = currentChapter();
			// Only "en_US" uses the English map id and any other language uses the zh one, e.g.
			// "en_US" at chapter 2 gives "en_sl_2".
			String unitId = mCurrentLanguage.equals("en_US") ?
					MAP_ID_EN_SL + "_" + currentC : MAP_ID_ZH_SL + "_" + currentC;
			Request request = new Request();
			request.setTag(CMD_LOAD_LESSON_LIST);
			UserLessonListParam param = new UserLessonListParam();
			param.unitId = unitId;
			param.ownerId = "OFFICIAL";
			param.category = "LEARN_FROM_OFFICIAL";
			param.language = mCurrentLanguage;
			request.setData(param);
			doCommand(CommandID.USER_LESSON_LIST, request);
		}
	}
	
	private void loadAllMapUnitLayout() {
		Request request = new Request();
		request.setTag(TAG_LOAD_UNIT_LAYOUT);
		doCommand(CommandID.LOAD_LM_UNIT_LAYOUT, request);
	}

	/**
	 * Only a failed languages load gets handling here: the dialog offers a retry that calls
	 * loadMyLanguages again, or cancel, which leaves the screen as it is.
	 */
	@Override
	public void onError(Response response) {
		super.onError(response);
		// Every request sent here sets an Integer tag, which is unboxed for the switch.
		int tag = (Integer) response.getTag();
		switch (tag) {
		case TAG_LOAD_LANGUAGES:
			mProgress.dismiss();
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.load_lm_error)
					.setPositiveButton(R.string.retry,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									loadMyLanguages();
								}
							})
					.setNegativeButton(R.string.cancel, null);
			mDialog = builder.create();
			mDialog.show();
			break;
		}
	}
	
	/**
	 * Replaces the languages with the picked ones, each a new profile with only its language set,
	 * selects the first and rebuilds the pagers, buttons and progress; the caller passes a
	 * non-empty list, which get(0) needs.
	 */
	private void updateLanguage(List<String> languages) {
		if (mLanguages == null) {
			mLanguages = new ArrayList<LanguageProfile>();
		} else {
			mLanguages.clear();
		}
		for (String language : languages) {
			LanguageProfile lp = new LanguageProfile();
			lp.setLanguage(language);
			mLanguages.add(lp);
		}
		mCurrentLanguage = mLanguages.get(0).getLanguage();
		mLanguageAdapter.setLanguages(mLanguages);
		setMapPagers();
		setUnitButtons();
		loadUnitProgress();
	}

	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);
		int tag = (Integer) response.getTag();
		switch (tag) {
		case TAG_LOAD_LM_CONFIG:
			// Groups map ids by language in config order, e.g. two maps for "en_US" give "en_US"
			// mapped to both ids in that order.
			mMapIdMap = new HashMap<String, List<String>>();
			@SuppressWarnings("unchecked")
			List<LearningMap> mapDataList = (List<LearningMap>) response.getData();
			for (LearningMap mapData : mapDataList) {
				String language = mapData.getLanguage();
				List<String> ids = mMapIdMap.get(language);
				if (ids == null) {
					ids = new ArrayList<String>();
					mMapIdMap.put(language, ids);
				}
				ids.add(mapData.getId());
			}
			// Builds the map pager if languages are already known, then requests unit positions,
			// whose handler reads the mMapIdMap just filled.
			setMapPagers();
			loadAllMapUnitLayout();
			break;
		case TAG_LOAD_UNIT_LAYOUT:
			@SuppressWarnings("unchecked")
			List<StandardUnitCoords> list = (List<StandardUnitCoords>) response.getData();
			// Places the buttons on the maps that have already been built.
			mUnitCoordsList = list;
			setUnitButtons();
			break;
		case TAG_LOAD_LANGUAGES:
			Logger.d(TAG, "TAG_LOAD_LANGUAGES onSuccess");
			mProgress.dismiss();
			UserLanguageSummary languageSummary = (UserLanguageSummary) response.getData();
			if (mLanguages == null) {
				mLanguages = new ArrayList<LanguageProfile>();
			} else {
				mLanguages.clear();
			}
			if (languageSummary != null && languageSummary.learnLanguages != null) {
				for(LanguageProfile lp : languageSummary.learnLanguages) {
					// Keeps the higher of the server chapter and the locally stored one, e.g.
					// server 2 and local 3 give 3.
					int localCurrentChapter = ModelUtil.getCurrentChapter(lp.getLanguage());
					if(localCurrentChapter > lp.getCurrentChapter()) {
						lp.setCurrentChapter(localCurrentChapter);
					}
					mLanguages.add(lp);
				}
			} else if (languageSummary == null
					|| languageSummary.learnLanguages == null){
				mLanguages = new ArrayList<LanguageProfile>();
				LanguageProfile lpEn = new LanguageProfile();
				lpEn.setCurrentChapter(1);
				lpEn.setLanguage("en_US");
				mLanguages.add(lpEn);
				LanguageProfile lpZh = new LanguageProfile();
				lpZh.setCurrentChapter(1);
				lpZh.setLanguage("zh_CN");
				mLanguages.add(lpZh);
			}
			// check if the default language is in the learn language list
			boolean has = false;
			for (LanguageProfile languageP : mLanguages) {
				if (languageP.getLanguage().equals(mCurrentLanguage)) {
					has = true;
					break;
				}
			}
			if (StringUtil.isEmpty(mCurrentLanguage) || !has) {
				mCurrentLanguage = mLanguages.get(0).getLanguage();
			}
			mLanguageAdapter.setLanguages(mLanguages);
			setMapPagers();
			setUnitButtons();
			loadUnitProgress();
			// Runs after every languages load; it sends its broadcast only while the tutorial flag
			// is unset.
			checkTutorial();
			break;
		case CMD_LOAD_LESSON_LIST:
			@SuppressWarnings("unchecked")
			ArrayList<AbstractLesson> list1 = (ArrayList<AbstractLesson>) response.getData();
			if (list1 != null) {
				// Counts the lessons that have a learn id as learned, e.g. 5 lessons with 2 learn
				// ids set the bar to 2 of 5; each element is cast to UserLessonIntro.
				int learnedNum = 0;
				for (AbstractLesson abstractLesson : list1) {
					UserLessonIntro lesson = (UserLessonIntro) abstractLesson;
					if (lesson.getLearnId() != null) {
						learnedNum++;
					}
				}
				int progress = learnedNum;
				int totalNum = list1.size();
				// set the progress of current unit
				View mCurrentUnitIconView = mProgressUnitMap.get(mCurrentLanguage);
				if (mCurrentUnitIconView != null) {
					ProgressBar progressBar = (ProgressBar) mCurrentUnitIconView
							.findViewById(R.id.lm_icon_progress);
					progressBar.setMax(totalNum);
					progressBar.setProgress(progress);
				}
			}
			break;
		}
	}

	/**
	 * While the tutorial flag is unset, broadcasts locally the bounds of the language area,
	 * stretched down to the bottom of the page indicator, under the tutorial action.
	 */
	private void checkTutorial() {
		if (!SharedPreferenceMD.getTutorialLM()) {
			View tutorialTarget = mRootLayout.findViewById(R.id.learnign_map_lan);
			Rect rect = TutorialUtil.getTargetBounds(tutorialTarget);
			Rect indicatorRect = TutorialUtil.getTargetBounds((View) mLanguagePageIndicator);
			// extend the bounds down to the indicator so both targets are covered together
			rect.bottom = indicatorRect.bottom;
			Intent intent = new Intent(BroadcastUtil.TYPE_TUTORIAL_LM);
			intent.putExtra("location", rect);
			LocalBroadcastManager.getInstance(Controller.getInstance())
					.sendBroadcast(intent);
		}
	}

	/**
	 * GONE takes the add button out of the layout, rather than just hiding it.
	 */
	private void showLanguageAddBtn(boolean show) {
		if (show) {
			mLanguageAddBtn.setVisibility(View.VISIBLE);
		} else {
			mLanguageAddBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds or reuses the map page views for the current language and scales each map to the
	 * screen width while keeping its aspect ratio, e.g. a 640 by 960 image on a 1080-pixel screen
	 * becomes 1080 by 1620. A new adapter is set on every call, so the pager always shows the
	 * current language's pages.
	 */
	private void setMapPagers() {
		if (mCurrentLanguage != null && mMapIdMap != null) {
			if (mMapMap == null) {
				mMapMap = new HashMap<String, List<View>>();
			}
			List<View> mapViews = mMapMap.get(mCurrentLanguage);
			List<String> mapIds = mMapIdMap.get(mCurrentLanguage);
			if(mapIds != null) {
				// Whenever this runs, the current map goes back to the language's first map.
				mCurrentMapId = mapIds.get(0);
			}
			if (mapViews == null) {
				mapViews = new ArrayList<View>();
				if (mapIds != null && mapIds.size() > 0) {
					for (int i = 0; i < mapIds.size(); i++) {
						String mapId = mapIds.get(i);
						View view = mInflator.inflate(
								R.layout.learning_map_map_pager, null);
						ImageView map = (ImageView) view
								.findViewById(R.id.learning_map_image);
						int rscId = 0;
						if (mapId.equals(MAP_ID_ZH_SL)) {
							rscId = R.drawable.learning_map_zh_sl;
						} else if (mapId.equals(MAP_ID_EN_SL)) {
							rscId = R.drawable.learning_map_en_sl;
						}
						// Only map ids with a known drawable get a page.
						if (rscId != 0) {
							map.setImageResource(rscId);
							BitmapFactory.Options options = new BitmapFactory.Options();
							// Reads only the image size, without allocating the bitmap, to work
							// out the scale.
							options.inJustDecodeBounds = true;
							BitmapFactory.decodeResource(getResources(), rscId,
									options);
							float scale = (float) DeviceUtil.screenWidth()
									/ (float) options.outWidth;
							map.getLayoutParams().width = DeviceUtil.screenWidth();
							map.getLayoutParams().height = (int) (scale * options.outHeight);
							mapViews.add(view);
						}
					}
					// The views are kept only when the language has map ids; otherwise the empty
					// list is rebuilt on the next call.
					mMapMap.put(mCurrentLanguage, mapViews);
				}
			}
			if (mMapPager == null) {
				mMapPager = (ViewPager) findViewById(R.id.learning_map_map_pager);
			}
			mMapAdapter = new LearningMapPagerAdapter(mapViews);
			mMapPager.setAdapter(mMapAdapter);
			mMapPageIndicator = (CirclePageIndicator) findViewById(R.id.learning_map_map_indicator);
			mMapPageIndicator.setViewPager(mMapPager);
			mMapPageIndicator.setOnPageChangeListener(mMapPageListener);
			View indicatorLayout = findViewById(R.id.learning_map_map_indicator_layout);
			// With one map or none the indicator is INVISIBLE, which keeps its space in the
			// layout.
			if(mapIds == null || mapIds.size() <= 1) {
				indicatorLayout.setVisibility(View.INVISIBLE);
			} else {
				indicatorLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Reapplies the locally stored chapter to the current map's buttons, but only when it is not
	 * below the chapter already shown. Units at or below the chapter are enabled with the enabled
	 * icon; the unit equal to it gets a progress bar reset to 0 of 1 and is recorded for the next
	 * lesson-list result.
	 */
	private void updateCurrentChapter() {
		if (mCurrentLanguage != null && mUnitBtnMap != null) {
			int c = ModelUtil.getCurrentChapter(mCurrentLanguage);
			Logger.d(tag, "updateCurrentChapter, current: " + mCurrentChapter
					+ " new: " + c);
			if (c >= mCurrentChapter) {
				mCurrentChapter = c;
				List<View> buttons = mUnitBtnMap.get(mCurrentMapId);
				for (View iconView : buttons) {
					SmartImageButton imageButton = (SmartImageButton) iconView.findViewById(R.id.lm_icon_btn);
					//progress of current unit
					ProgressBar progressBar = (ProgressBar) iconView.findViewById(R.id.lm_icon_progress);
					StandardUnitCoords lessonUnitCoords = (StandardUnitCoords) imageButton.getTag();
					if (lessonUnitCoords != null) {
						String unitId = lessonUnitCoords.getId();
						// The unit index is the text after the last underscore, e.g. "en_sl_3"
						// gives 3; Integer.valueOf throws NumberFormatException if that text is
						// not a number.
						String indexStr = unitId.substring(unitId.lastIndexOf("_") +1);
						int unitIndex = Integer.valueOf(indexStr);
						boolean enabled = unitIndex <= mCurrentChapter ? true : false;
						imageButton.setEnabled(enabled);
						Drawable iconDrawable = ResourceUtil
								.getLearningMapIcon(lessonUnitCoords.getIconName(), enabled);
						imageButton.setBackgroundDrawable(iconDrawable);
						if (unitIndex == mCurrentChapter) {
							mProgressUnitMap.put(mCurrentLanguage, iconView);
							// current chapter
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setMax(1);
							progressBar.setProgress(0);
						} else {
							progressBar.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * For each map of the current language, removes the unit views left from before and adds one
	 * icon for each coordinate entry on that map, positioned by scaling 640-space coordinates to
	 * the screen width. With scale 1.6875, x = 100 and y = 200 give margins of 168 and 337.
	 */
	private void setUnitButtons() {
		if (mUnitCoordsList != null && mUnitCoordsList.size() > 0
				&& mCurrentLanguage != null) {
			int screenWidth = DeviceUtil.screenWidth(this);
			float scale = (float) screenWidth / (float) MAP_ORIGINAL_SIZE;
			List<String> mapIds = mMapIdMap.get(mCurrentLanguage);
			for (int i = 0; mapIds != null && i < mapIds.size(); i++) {
				String mapId = mapIds.get(i);
				List<View> mapViews = mMapMap.get(mCurrentLanguage);
				if (mUnitBtnMap == null) {
					mUnitBtnMap = new HashMap<String, List<View>>();
				}
				List<View> buttons = mUnitBtnMap.get(mapId);
				if (buttons == null || buttons.size() == 0) {
					buttons = new ArrayList<View>();
				} else {
					buttons.clear();
				}
				// The i-th page view is paired with the i-th map id of the language.
				FrameLayout buttonsLayout = (FrameLayout) mapViews.get(i)
						.findViewById(R.id.learning_map_frame_layout);
				// remove the old unit buttons and keep the map image view
				for (int k = 0; k < buttonsLayout.getChildCount(); ) {
					View child = buttonsLayout.getChildAt(k);
					if(!(child instanceof ImageView)) {
						buttonsLayout.removeView(child);
					} else {
						k ++;
					}
				}
				// The chapter comes from the current language's profile, clamped to at least 1.
				mCurrentChapter = currentChapter();
				for (int j = 0; j < mUnitCoordsList.size(); j++) {
					StandardUnitCoords lessonUnitCoords = mUnitCoordsList.get(j);
					// only units placed on this map
					if (mapId.equals(lessonUnitCoords.getMapId())) {
						View iconView = mInflator.inflate(
								R.layout.learning_map_icon_layout, null);
						SmartImageButton imageButton = (SmartImageButton) iconView.findViewById(R.id.lm_icon_btn);
						//progress of current unit
						ProgressBar progressBar = (ProgressBar) iconView.findViewById(R.id.lm_icon_progress);
						String unitId = lessonUnitCoords.getId();
						String indexStr = unitId.substring(unitId.lastIndexOf("_") +1);
						int unitIndex = Integer.valueOf(indexStr);
						boolean enabled = unitIndex <= mCurrentChapter ? true : false;
						imageButton.setEnabled(enabled);	
						// The current chapter's unit shows a 0-of-1 bar until the lesson-list
						// result sets the real counts, and it is recorded as the view to receive
						// them.
						if (unitIndex == mCurrentChapter) {
							mProgressUnitMap.put(mCurrentLanguage, iconView);
							// current chapter
							progressBar.setVisibility(View.VISIBLE);
							progressBar.setMax(1);
							progressBar.setProgress(0);
						} else {
							progressBar.setVisibility(View.GONE);
						}
						Drawable iconDrawable = ResourceUtil
								.getLearningMapIcon(lessonUnitCoords.getIconName(), enabled);
						imageButton.setBackgroundDrawable(iconDrawable);
						FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.WRAP_CONTENT,
								FrameLayout.LayoutParams.WRAP_CONTENT);
						lParams.width = (int) (scale * BUTTON_ORIGINAL_SIZE);
						lParams.height = (int) (scale * BUTTON_ORIGINAL_SIZE);
						lParams.leftMargin = (int) (scale * lessonUnitCoords.getX());
						lParams.topMargin = (int) (scale * lessonUnitCoords.getY());
						lParams.gravity = Gravity.TOP;
						buttonsLayout.addView(iconView, lParams);
						imageButton.setOnClickListener(mUnitButtonClickListener);
						// The coordinates travel on the button's tag and are read back by the
						// click listener and by updateCurrentChapter.
						imageButton.setTag(lessonUnitCoords);
						buttons.add(iconView);
					}
				}
				mUnitBtnMap.put(mapId, buttons);
			}
		}
	}

	private ViewPager.OnPageChangeListener mLanguagePageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Switches to the selected language and then rebuilds its map pager and buttons and
			// requests its progress; setUnitButtons then resets the chapter from the profile,
			// clamped to at least 1.
			mCurrentLanPos = position;
			if (mLanguages.size() > position) {
				mCurrentLanguage = mLanguages.get(position).getLanguage();
				mCurrentChapter = mLanguages.get(position).getCurrentChapter();
			}
			setMapPagers();
			setUnitButtons();
			loadUnitProgress();
		}
	};
	
	private ViewPager.OnPageChangeListener mMapPageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			Logger.d(TAG,"map onPageSelected: " + position);
			// The position indexes the language's map ids; the selected id becomes the current map
			// used by updateCurrentChapter.
			List<String> mapIds = mMapIdMap.get(mCurrentLanguage);
			String mapId = mapIds.get(position);
			mCurrentMapId = mapId;
			// clear the color filters of this map's buttons
			List<View> buttons = mUnitBtnMap.get(mapId);
			for(View button : buttons) {
				// Clears any color filter on each icon view's background for this map.
				button.getBackground().clearColorFilter();
			}
		}
	};

	/**
	 * Opens the unit detail for the tapped unit with its id and language; disabled buttons do not
	 * deliver clicks.
	 */
	private View.OnClickListener mUnitButtonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StandardUnitCoords lessonUnitCoords = (StandardUnitCoords) v
					.getTag();
			String unitId = lessonUnitCoords.getId();
			String language = lessonUnitCoords.getLanguage();
			Intent intent = new Intent(LearningMapActivity.this,
					UnitDetailActivity.class);
			intent.putExtra("unitId", unitId);
			intent.putExtra("language", language);
			startActivity(intent);
		}
	};

	/**
	 * Back is passed to the parent activity that embeds this one.
	 */
	@Override
	public void onBackPressed() {
		getParent().onBackPressed();
	}

	/**
	 * Opens the language picker in multi-select learn mode with the current profiles, and expects
	 * a result under SELECT_LANGUAGE.
	 */
	private View.OnClickListener onAddLanguageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(LearningMapActivity.this,
					SelectLanugageActivity.class);
			intent.putExtra("singleSelection", false);
			intent.putExtra("isLearn", true);
			Bundle bundle = new Bundle();
			bundle.putSerializable("languages",
					mLanguages);
			intent.putExtras(bundle);
			startActivityForResult(intent, SELECT_LANGUAGE);
		}
	};

	/**
	 * Only RESULT_OK with a non-empty list replaces the languages; onResume runs afterwards and,
	 * when a user id is stored, requests the languages from the server again.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_LANGUAGE:
			if(resultCode == Activity.RESULT_OK) {
				List<String> languages = data.getStringArrayListExtra("languages");
				if(languages != null && languages.size() > 0) {
					updateLanguage(languages);
				}
			}
			break;
		}
	}
}
