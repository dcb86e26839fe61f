/*
 * Shows a browsable grid of user profiles, grouped by a spinner category (recommended, popular,
 * online, newest) or by a custom filter, with an auto-scrolling ad pager as the grid header.
 * Requests go out through doCommand with an integer tag, and onSuccess and onError switch on that
 * tag. User-list results are cached per category as language-to-list maps, then interleaved into
 * the list the adapter shows. mCurrentCategory picks which map, list and request parameters are
 * used, and mCurrentSort remembers the last spinner category so the custom filter can sort by it
 * and fall back to it. A tutorial mode fixes the language, blocks scrolling and highlights the
 * first cell with a mask.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telrotor.sociallanguage.command.param.AdParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseFragmentActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.param.UserListParam;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.CustomSpinner;
import com.telrotor.sociallanguage.view.base.FixedSpeedScroller;
import com.telrotor.sociallanguage.view.base.HeaderGridView;
import com.telrotor.sociallanguage.view.base.PullToRefreshHeaderGridView;
import com.telrotor.sociallanguage.view.base.RangeSeekBar;
import com.telrotor.sociallanguage.view.base.RangeTextSeekBar;
import com.telrotor.sociallanguage.view.base.TutorialMaskImageView;
import com.telrotor.sociallanguage.vo.AdData;
import com.telrotor.sociallanguage.vo.FilterCondition;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserFeaturedProflle;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.viewpagerindicator.CirclePageIndicator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserListActivity extends BaseFragmentActivity {

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult to decide whether the
	 * result fills the country button or the city button.
	 */
	private static final int REQUEST_COUNTRY = 0;
	private static final int REQUEST_CITY = 1;

	/**
	 * Tags attached to each Request; onSuccess and onError read them back from the Response to
	 * tell which call finished.
	 */
	private static final int CMD_LOAD_USER_LIST = 0;
	private static final int CMD_LOAD_FEATURED_TUTORS = 1;
	private static final int CMD_LOAD_LANGUAGES = 2;
	private static final int CMD_LOAD_AD = 3;

	/**
	 * Category values are used directly as spinner positions, so the entries of
	 * R.array.user_list_category must be in this order; ONLINE reads and writes the mLatest*
	 * cache.
	 */
	private static final int RECOMMEND_FOR_YOU = 0;
	private static final int POPULAR = 1;
	private static final int ONLINE = 2;
	private static final int NEWEST = 3;
	/**
	 * Not a spinner position; set only by onFilterOK when a filter is applied, and the header
	 * checks compare against -1 for it.
	 */
	private static final int CUSTOM = -1;

	private View mFilterLayout = null;
	private CustomSpinner mSpinner = null;
	private int mCurrentCategory = 0;
	/**
	 * Last category picked in the spinner; in custom mode it becomes the filter's sort, and
	 * resetFilter or an unchanged filter restores mCurrentCategory from it.
	 */
	private int mCurrentSort = 0;

	private ViewPager mUserPager = null;
	private CirclePageIndicator mIndicator = null;
	private Button mFilterBtn = null;

	/**
	 * In dp; applied on both sides, so the pager is the screen width minus 10 dp.
	 */
	private static final int PAGER_PADDING = 5;
	private static final int INDICATOR_HEIGHT = 15;

	private UserLanguageSummary mLanguageSummary = null;

	/**
	 * Per-category caches keyed by language code ("en_US", "zh_CN" or "ALL"), each holding every
	 * profile loaded so far for that language; their sizes give the next page's start index.
	 */
	private Map<String, List<UserProfile>> mRecommendMap = new HashMap<String, List<UserProfile>>();
	private Map<String, List<UserProfile>> mPopularMap = new HashMap<String, List<UserProfile>>();
	private Map<String, List<UserProfile>> mNewestMap = new HashMap<String, List<UserProfile>>();
	private Map<String, List<UserProfile>> mLatestMap = new HashMap<String, List<UserProfile>>();
	private Map<String, List<UserProfile>> mCustomMap = new HashMap<String, List<UserProfile>>();

	private HeaderGridView mGridView = null;
	private UserListAdapter mDataAdapter = null;
	private View mGridHeader = null;
	private PullToRefreshHeaderGridView mPullRefreshGridView = null;
	private TextView mEmptyView = null;

	/**
	 * Display lists for each category, built by interleaving the per-language caches; the adapter
	 * is pointed at one of them by changeCategory.
	 */
	private List<UserProfile> mRecommendList = null;
	private List<UserProfile> mPopularList = null;
	private List<UserProfile> mLatestList = null;
	private List<UserProfile> mNewestList = null;
	private List<UserProfile> mCustomList = null;

	/**
	 * Page size for user requests; starts at 15 and is replaced by calculateRequestNum once grid
	 * cells have a measured height.
	 */
	private int mRequestNum = DEFAULT_REQUEST_NUM;
	private static final int DEFAULT_REQUEST_NUM = 15;
	/**
	 * Number of screens of cells fetched per request, used as a multiplier in calculateRequestNum.
	 */
	private static final float DEFAULT_REQUEST_PAGE_NUM = 2;
	private static final int FEATURED_REQUEST_NUM = 20;
	/**
	 * Share of mRequestNum given to each language when two are requested; with 15, English gets
	 * (int)(7.5) = 7 and Chinese gets 15 - 7 = 8, so the counts always add up to mRequestNum.
	 */
	private static final float COUNT_EN = 0.5f;
	private static final float COUNT_ZH = 0.5f;
	private List<String> mCategoryList = null;

	private List<AdData> mAdList = null;
	private AdPagerAdapter mAdAdapter = null;

	private Dialog mFilterDialog = null;
	private Button mTeachEnBtn;
	private Button mTeachChBtn;
	private Button mLearnEnBtn;
	private Button mLearnChBtn;
	private LinearLayout mMaleLayout;
	private LinearLayout mFemaleLayout;
	private RangeTextSeekBar<Integer> mSeekBar;
	private EditText mNickNameText;
	private Button mCountryBtn;
	private Button mCityBtn;
	/**
	 * Null unless a filter has been applied; loadData requests "ALL" languages whenever it is set
	 * and fills it in further for the CUSTOM category.
	 */
	private FilterCondition mFilterCondition;

	private boolean mIsTutorial = false;
	private String mTutorialLanguage = null;
	private TutorialMaskImageView mTutorialMask = null;
	private ImageView mTutorialImg = null;
	private ProgressDialog mProgress = null;
	/**
	 * Screen area of the first grid cell in tutorial mode, computed by showTutorial; null until
	 * then, so touches on the mask do nothing before data arrives.
	 */
	private Rect mTutorialRect = null;
	/**
	 * Consumes every touch on the tutorial mask (always returns true) so the grid underneath is
	 * unreachable; a tap opens the first profile only when both the press and the release fall
	 * inside mTutorialRect.
	 */
	private View.OnTouchListener mOnTutorialTouch = new View.OnTouchListener() {

		private boolean mDownInBounds = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getX();
			int y = (int) event.getY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Remembers whether the press began inside the highlighted cell, so a drag that
				// ends inside it does not count as a tap.
				if (mTutorialRect != null) mDownInBounds = mTutorialRect.contains(x, y);
				break;
			case MotionEvent.ACTION_UP:
				// A release inside the cell opens the first profile of the current display list,
				// if that list has any entries.
				if (mTutorialRect != null && mTutorialRect.contains(x, y) && mDownInBounds) {
					List<UserProfile> displayList = getDisplayListByCategory(mCurrentCategory);
					if (displayList != null && displayList.size() > 0) {
						UserProfile profile = displayList.get(0);
						if (profile != null) enterUserProfileView(profile);
					}
				}
			default:
				break;
			}
			return true;
		}
	};
	/**
	 * Used in tutorial mode: swallowing only ACTION_MOVE stops the grid from scrolling while taps
	 * still reach the items.
	 */
	private View.OnTouchListener mDisableScrollTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) return true;
			return false;
		}
	};

	/**
	 * Set by any change in the filter dialog; onFilterOK rebuilds the filter only when this is
	 * true, and resetFilter clears it.
	 */
	private boolean mHasNewFilter = false;
	private View.OnClickListener mOnFilterLanClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			v.setSelected(!v.isSelected());
			mHasNewFilter = true;
		}
	};
	/**
	 * The spinner position becomes both the category and the sort, after any custom filter is
	 * cleared; selecting the position already shown does nothing.
	 */
	private AdapterView.OnItemSelectedListener mOnCategorySelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			if (mCurrentCategory != position) {
				resetFilter();
				mCurrentCategory = position;
				mCurrentSort = position;
				changeCategory(mCurrentCategory);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			Logger.d(tag, "onNothingSelected");
		}
	};

	/**
	 * A tap on the ad pager opens the gallery of all non-empty ad image URLs at the current page;
	 * returning false lets the pager still handle the touch for swiping.
	 */
	private View.OnTouchListener mOnPagerTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// mPagerDragging is still true when a swipe's finger lifts, because it is reset
				// only on SCROLL_STATE_IDLE, so swipes do not open the gallery.
				if (!mPagerDragging && mAdList != null) {
					ArrayList<String> urlList = new ArrayList<String>();
					for(AdData ad : mAdList) {
						if (!StringUtil.isEmpty(ad.image)) urlList.add(ad.image);
					}
					if (urlList.size() > 0) {
						Intent intent = new Intent(UserListActivity.this, BigPhotoGallaryActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("urlList", urlList);
						bundle.putInt("position", mSelectedPage);
						intent.putExtras(bundle);
						startActivity(intent);
						overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					}
				}
				break;
			default:
				break;
			}
			return false;
		}
	};
	/**
	 * Positions come from the grid's own adapter, so header rows are accounted for; a null item is
	 * ignored.
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ListAdapter adapter = mGridView.getAdapter();
			UserProfile profile = (UserProfile) adapter.getItem(position);
			if (profile != null) {
				enterUserProfileView(profile);
			}
		}
	};

	private static final int PAGER_TIMER_DELAY = 5000;
	private static final int PAGER_SCROLL_DURATION = 1000;
	/**
	 * Current ad page, updated by the page listener and passed to the gallery as its start
	 * position.
	 */
	private int mSelectedPage = 0;
	private boolean mPagerDragging = false;
	/**
	 * Registered on the indicator, which forwards page events from the pager; tracks the selected
	 * page and whether a drag is in progress.
	 */
	private ViewPager.OnPageChangeListener mPageListener = new ViewPager.OnPageChangeListener() {

		private boolean mIsNewPage = false;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mSelectedPage = position;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			switch (state) {
				case ViewPager.SCROLL_STATE_DRAGGING:
					mIsNewPage = false;
					mPagerDragging = true;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					mIsNewPage = true;
					break;
				case ViewPager.SCROLL_STATE_IDLE:
					mPagerDragging = false;
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Drives the ad pager's auto-advance: the runnable moves one page forward and reposts itself
	 * every PAGER_TIMER_DELAY ms until stopPagerAutoScroll removes it.
	 */
	private Handler mTimerHandler = new Handler();
	private Runnable mTimerRunnable = new Runnable() {
		@Override
		public void run() {

			int targetItem = mUserPager.getCurrentItem() + 1;
			int totalNum = mAdAdapter.getCount();
			// Wraps to the first page; with 3 ads, page 2 moves to 3, which is >= 3, so it goes
			// back to 0.
			if (targetItem >= totalNum) targetItem = 0;

			mUserPager.setCurrentItem(targetItem, true);
			mTimerHandler.postDelayed(this, PAGER_TIMER_DELAY);
		}
	};

	/**
	 * Pauses the ad timer while the user drags the grid and tries to restart it when scrolling
	 * stops; startPagerAutoScroll itself checks that the header is at the top.
	 */
	private AbsListView.OnScrollListener mOnGridViewScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
				case SCROLL_STATE_TOUCH_SCROLL:
					stopPagerAutoScroll();
					break;
				case SCROLL_STATE_IDLE:
					startPagerAutoScroll();
					break;
				default:
					break;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	/**
	 * Guards against posting the timer runnable twice, which would make the pager advance twice
	 * per interval.
	 */
	private boolean mPagerRunning = false;

	/**
	 * Fractions of the screen height: the filter dialog takes 82% and the ad pager 25%.
	 */
	private static final float FILTER_HEIGHT = 0.82f;
	private static final float PAGER_HEIGHT = 0.25f;
	private static final int TUTORIAL_IMG_HEIGHT = 90;
	private static final int TUTORIAL_LINE_NUMBER = 1;

	/**
	 * Expects msg.obj to be a Boolean: true pauses the ad pager, false resumes it.
	 */
	private Handler mFeaturedUserIntroHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			boolean playing = (Boolean) msg.obj;
			if (playing) {
				stopPagerAutoScroll();
			} else {
				startPagerAutoScroll();
			}
		}
	};
	private FixedSpeedScroller mViewPagerScroller = null;

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");

		setContentView(R.layout.user_list);
		// Hardware volume keys adjust the music stream while this screen is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		Intent intent = getIntent();
		// Tutorial mode and its single language come from the launching intent; a missing language
		// leaves mTutorialLanguage null.
		mIsTutorial = intent.getBooleanExtra("isTutorial", false);
		mTutorialLanguage = intent.getStringExtra("language");

		int screenWidth = DeviceUtil.screenWidth();
		int screenHeight = DeviceUtil.screenHeight();

		mFilterLayout = findViewById(R.id.user_list_search_layout);
		mSpinner = (CustomSpinner) findViewById(R.id.user_list_category_spinner);
		// Spinner entries come from a string array whose positions must line up with the category
		// constants.
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.user_list_category, R.layout.spinner_item);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		mSpinner.setAdapter(adapter);
		mSpinner.setOnItemSelectedListener(mOnCategorySelectedListener);

		mFilterBtn =  (Button)findViewById(R.id.user_list_filter);
		mFilterBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFilterDialog.show();
			}
		});
		// At first, can't click until data loaded
		mFilterBtn.setEnabled(false);
		mFilterBtn.setPressed(false);

		// The display lists are created once and only cleared or appended to afterwards, because
		// the adapter keeps a reference to whichever list it was given.
		mRecommendList = new ArrayList<UserProfile>();
		mNewestList = new ArrayList<UserProfile>();
		mPopularList = new ArrayList<UserProfile>();
		mLatestList = new ArrayList<UserProfile>();
		mCustomList = new ArrayList<UserProfile>();

		mPullRefreshGridView = (PullToRefreshHeaderGridView) findViewById(R.id.user_list_grid_view);
		mGridView = mPullRefreshGridView.getRefreshableView();
		mPullRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<HeaderGridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				loadData(true, false);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<HeaderGridView> refreshView) {
				loadData(true, true);
			}
		});
		// Lets the user keep scrolling the grid while a refresh or load-more request is pending.
		mPullRefreshGridView.setScrollingWhileRefreshingEnabled(true);

		// Shown only for the CUSTOM category when a filter returns no users; loadData clears it
		// before each request.
		mEmptyView = (TextView) LayoutInflater.from(this).inflate(R.layout.text_empty, null, false);
		mEmptyView.setText(R.string.user_list_filter_empty);

		mGridHeader = getLayoutInflater().inflate(R.layout.user_list_header, null);
		mUserPager = (ViewPager) mGridHeader.findViewById(R.id.user_list_header_pager);

		mAdAdapter = new AdPagerAdapter(getSupportFragmentManager());
		mUserPager.setAdapter(mAdAdapter);

		// Pager height is 25% of the screen height; showTutorial repeats the same formula to find
		// where the first grid row starts.
		int headerHeight = (int) (screenHeight * PAGER_HEIGHT);
		int headerWidth = screenWidth - DeviceUtil.dip2px(PAGER_PADDING) * 2;
		mUserPager.setLayoutParams(new LinearLayout.LayoutParams(headerWidth, headerHeight));

		mIndicator = (CirclePageIndicator) mGridHeader.findViewById(R.id.user_list_header_indicator);
		mIndicator.setViewPager(mUserPager);
		mIndicator.setOnPageChangeListener(mPageListener);
		mUserPager.setOnTouchListener(mOnPagerTouchListener);

		// The ad header is added to the grid but kept hidden until ads arrive and the category is
		// not CUSTOM.
		mGridView.addHeaderView(mGridHeader);
		mGridHeader.setVisibility(View.GONE);

		// Initial category is RECOMMEND_FOR_YOU (0), so the adapter starts on the recommended
		// list.
		mDataAdapter = new UserListAdapter(this, mRecommendList);
		mGridView.setAdapter(mDataAdapter);
		mGridView.setOnScrollListener(mOnGridViewScrollListener);
		mGridView.setOnItemClickListener(onItemClickListener);

		mTutorialMask = (TutorialMaskImageView) findViewById(R.id.user_list_tutorial_mask);
		mTutorialMask.setBackgroundColor(this.getResources().getColor(R.color.sl_tutorial_bg));
		mTutorialMask.setOnTouchListener(mOnTutorialTouch);

		mTutorialImg = (ImageView) findViewById(R.id.user_list_tutorial_img);

		// One progress dialog is shared by all loads; onSuccess, onError, onStop and
		// dismissTutorialProgress dismiss it.
		mProgress = new ProgressDialog(this);

		// The filter dialog is built before any load, because resetFilter and onFilterOK use its
		// controls directly.
		CreateFilterDialog();

		// In tutorial mode the filter bar is hidden and both scrolling and pull-to-refresh are
		// turned off; otherwise the support action bar is hidden when the window has a title.
		if (mIsTutorial) {
			mFilterLayout.setVisibility(View.GONE);
			mGridView.setOnTouchListener(mDisableScrollTouchListener);
			mPullRefreshGridView.setMode(PullToRefreshBase.Mode.DISABLED);
		} else {
			// for actionbar overlay
			boolean noTitle = CompatUtil.getActivityFeature(this, Window.FEATURE_NO_TITLE);
			if (!noTitle) {
				ActionBar actionBar = getSupportActionBar();
				if (actionBar != null) {
					if (actionBar != null) actionBar.hide();
				}
			}
		}

		// The first load reads cached data when it can (manual = false); languages are fetched
		// only for a real user, and their result triggers a second ad load.
		loadData(false, false);
		if (!mIsTutorial) loadMyLanguages();
	}

	/**
	 * Positions the tutorial hint image and the mask's highlight over the first grid cell, using
	 * the header's expected height since the grid may not be laid out yet.
	 */
	private void showTutorial() {
		mTutorialMask.setVisibility(View.VISIBLE);
		mTutorialImg.setVisibility(View.VISIBLE);

		// The header counts only when ads exist; the 15 dp indicator is added only for more than
		// one ad, matching when the indicator is shown.
		int headerHeight = 0;
		if (mUserPager.getAdapter() != null && mUserPager.getAdapter().getCount() > 0) {
			int indicatorH = 0;
			if (mUserPager.getAdapter().getCount() > 1) indicatorH = DeviceUtil.dip2px(INDICATOR_HEIGHT);
			headerHeight = (int) (DeviceUtil.screenHeight() * PAGER_HEIGHT) + indicatorH;
		}

		int columWidth = mGridView.getColumnWidth();
		int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.user_list_vertical_spacing);
		int nicknameHeight = getResources().getDimensionPixelSize(R.dimen.user_list_item_nickname_height);
		int imgHeight = DeviceUtil.dip2px(TUTORIAL_IMG_HEIGHT);

		// check tutor teacher image should show above or under the first teacher
		int maskY = 0;
		int actionBarHeight = 0;
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null && actionBar.isShowing()) actionBarHeight = actionBar.getHeight();
		int statusBarHeight = DeviceUtil.getStatusBarHeight(this);

		// Tries the second row first (i = 1) and falls back to the first row (i = 0) if the image
		// would run past the screen; for example header 525, spacing 30, column 500, nickname 60
		// gives maskY = 525 + 30 + 590 = 1145, and with image 270 and status bar 75 the total 1490
		// fits a 1920 screen, so i = 1 is kept.
		for (int i=1; i >= 0; i--) {
			maskY = headerHeight + verticalSpacing + (columWidth + nicknameHeight + verticalSpacing)*i;
			if (statusBarHeight + actionBarHeight + maskY + imgHeight < DeviceUtil.screenHeight()) break;
		}

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = maskY;
		params.leftMargin = getResources().getDimensionPixelSize(R.dimen.tutorial_teacher_margin_left);
		mTutorialImg.setLayoutParams(params);

		// The highlight is a square one column wide at the top-left cell, shifted by the grid
		// padding, which is also the area mOnTutorialTouch accepts taps in.
		int circleTop = headerHeight + verticalSpacing + mGridView.getPaddingTop();
		int circleLeft = mGridView.getPaddingLeft();
		mTutorialRect = new Rect(circleLeft, circleTop, circleLeft + columWidth, circleTop + columWidth);
		mTutorialMask.setType(0, mTutorialRect);
	}

	/**
	 * In tutorial mode this sets the title and shows a quit button only to users who are not
	 * logged in; quitting opens LoginActivity in register mode.
	 */
	@Override
	protected void onCreateActionBar() {
		super.onCreateActionBar();

		if (mIsTutorial) {
			actionTitleText.setText(R.string.user_list_tutorial_title);

			if (!ModelUtil.isLogin()) {
				actionRightBtn.setText(R.string.quit_tutorial);
				actionRightBtn.setVisibility(View.VISIBLE);
				actionRightBtn.setEnabled(true);
			} else {
				actionRightBtn.setVisibility(View.INVISIBLE);
				actionRightBtn.setEnabled(false);
			}
			actionRightBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TutorialUtil.quitTutorial(UserListActivity.this, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserListActivity.this, LoginActivity.class);
							intent.putExtra("register", true);
							startActivity(intent);
						}
					});
				}
			});
		}
	}

	/**
	 * Does nothing without a stored user id; the CMD_LOAD_LANGUAGES result stores the summary and
	 * then reloads ads for those languages.
	 */
	private void loadMyLanguages() {
		String userId = SharedPreferenceMD.getUserId();

		if (userId != null) {
			Request request = new Request();
			request.setTag(CMD_LOAD_LANGUAGES);
			request.setData(userId);
			doCommand(CommandID.USER_LANGUAGE_SUMMARY, request);
		}
	}

	/**
	 * Ad languages are, in order of preference: the tutorial language; the user's learn languages
	 * from mLanguageSummary; or "en_US" and "zh_CN" when no summary or learn list exists yet.
	 */
	private void loadAd() {
		Request request = new Request();
		request.setTag(CMD_LOAD_AD);
		AdParam param = new AdParam();
		param.languages = new ArrayList<String>();
		if (mIsTutorial) {
			param.languages.add(mTutorialLanguage);
		} else if (mLanguageSummary == null || mLanguageSummary.learnLanguages == null) {
			param.languages.add("en_US");
			param.languages.add("zh_CN");
		} else {
			for (LanguageProfile lp : mLanguageSummary.learnLanguages) {
				param.languages.add(lp.getLanguage());
			}
		}
		request.setData(param);
		doCommand(CommandID.LOAD_AD, request);
	}

	/**
	 * manual is true for pull-to-refresh and filter loads and forces a remote fetch; loadMore
	 * requests the next page starting after the cached entries. The category must be one of the
	 * five constants, since getMapByCategory returns null otherwise.
	 */
	private void loadData(boolean manual, boolean loadMore) {
		mPullRefreshGridView.setEmptyView(null);

		// The recommended list has no paging: pulling up just ends the refresh animation without a
		// request.
		if (mCurrentCategory == RECOMMEND_FOR_YOU && loadMore) {
			mPullRefreshGridView.onRefreshComplete();
		} else {
			Request request = new Request();
			request.setTag(CMD_LOAD_USER_LIST);

			UserListParam param = new UserListParam();

			// The blocking progress dialog is shown only for fresh loads, not when appending a
			// page.
			if (!loadMore) {
				String content = getResources().getString(R.string.loading_user_list);
				mProgress.setMessage(content);
				mProgress.setCanceledOnTouchOutside(false);
				mProgress.show();
			}

			param.isTutorial = mIsTutorial;

			if (mIsTutorial) {
				param.languages = new ArrayList<String>();
				param.languages.add(mTutorialLanguage);
			} else {
				// filtered, online and recommended lists are not split by language
				if (mFilterCondition != null || mCurrentCategory == ONLINE || mCurrentCategory == RECOMMEND_FOR_YOU) {
					param.languages = new ArrayList<String>();
					param.languages.add("ALL");
				} else {
					param.languages = new ArrayList<String>();
					param.languages.add("zh_CN");
					param.languages.add("en_US");
				}
			}

			param.indexes = new ArrayList<Integer>();
			param.counts = new ArrayList<Integer>();
			if (param.languages != null) {
				for (int i = 0; i < param.languages.size(); i++) {
					String language = param.languages.get(i);
					int index = 0;

					// On load-more each language continues from its own cache size; with 7 English
					// entries cached, the English index is 7, while a fresh load always starts at
					// 0.
					List<UserProfile> listByLanguage = getMapByCategory(mCurrentCategory).get(language);
					if (loadMore && listByLanguage != null) {
						index = listByLanguage.size();
					}
					param.indexes.add(index);

					// Two languages split the page between them (7 and 8 for 15); a single
					// language gets the whole page.
					int count;
					if (param.languages.size() > 1) {
						if (language.equals("en_US")) {
							count = (int) (mRequestNum * COUNT_EN);
						} else {
							count = mRequestNum - (int) (mRequestNum * COUNT_ZH);
						}
					} else {
						count = mRequestNum;
					}
					param.counts.add(count);
				}
			}
			// Each list category also refreshes the ads; CUSTOM does not, because its header is
			// removed.
			if (mCurrentCategory == NEWEST) {
				param.category = "NEWEST";
				loadAd();
			} else if (mCurrentCategory == RECOMMEND_FOR_YOU) {
				param.category = "RECOMMEND";
				loadAd();
			} else if (mCurrentCategory == POPULAR) {
				param.category = "POPULAR";
				loadAd();
			} else if (mCurrentCategory == ONLINE) {
				param.category = "ONLINE";
				loadAd();
			} else if (mCurrentCategory == CUSTOM) {
				param.category = "CUSTOM";
				// The filter reuses the last spinner category as its sort; mFilterCondition is
				// non-null here because CUSTOM is only entered from onFilterOK.
				if (mCurrentSort == NEWEST) {
					mFilterCondition.sort = "NEWEST";
				} else if (mCurrentSort == POPULAR) {
					mFilterCondition.sort = "POPULAR";
				} else if (mCurrentSort == ONLINE) {
					mFilterCondition.sort = "ONLINE";
				} else if (mCurrentSort == RECOMMEND_FOR_YOU) {
					mFilterCondition.sort = "RECOMMEND";
				}

				// Custom results are cached under "ALL", so paging continues from that list's
				// size.
				int index = 0;
				List<UserProfile> listByLanguage = getMapByCategory(mCurrentCategory).get("ALL");
				if (loadMore && listByLanguage != null) {
					index = listByLanguage.size();
				}
				mFilterCondition.filterIndex = index;
				mFilterCondition.filterCount = mRequestNum;
				param.filterCondition = mFilterCondition;
			}

			// A manual load skips local data, and an automatic one allows it.
			param.forceRemote = manual;
			param.needLocal = !manual;
			request.setData(param);
			doCommand(CommandID.USER_LIST, request);

			// The ad timer stays off while the request is pending; onSuccess and onError restart
			// it.
			stopPagerAutoScroll();
		}
	}

	/**
	 * Puts every filter control back to its default (both languages off, no gender, age 13 to 100,
	 * empty nickname, "all" country and city), drops the filter and returns to the spinner
	 * category.
	 */
	private void resetFilter() {
		mTeachEnBtn.setSelected(false);
		mTeachChBtn.setSelected(false);
		mLearnEnBtn.setSelected(false);
		mLearnChBtn.setSelected(false);
		mMaleLayout.setSelected(false);
		mMaleLayout.setBackgroundColor(getResources().getColor(R.color.sl_white));
		mFemaleLayout.setSelected(false);
		mFemaleLayout.setBackgroundColor(getResources().getColor(R.color.sl_white));
		mSeekBar.setSelectedMinValue(13);
		mSeekBar.setSelectedMaxValue(100);
		mNickNameText.setText("");
		mCountryBtn.setText(R.string.user_list_filter_all);
		mCityBtn.setText(R.string.user_list_filter_all);

		// With no filter, loadData goes back to the per-language requests of the current category.
		mFilterCondition = null;

		mFilterBtn.setText(R.string.user_list_filter);

		mHasNewFilter = false;
		// CUSTOM removes the header from the grid, so it is added back here if needed.
		mCurrentCategory = mCurrentSort;
		if (mGridView.getHeaderViewCount() <= 0) mGridView.addHeaderView(mGridHeader);
	}

	/**
	 * Builds the bottom-anchored filter dialog once and wires each control to set mHasNewFilter;
	 * values are read back only in onFilterOK.
	 */
	private void CreateFilterDialog() {
		mFilterDialog = new Dialog(this);
		mFilterDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mFilterDialog.setContentView(R.layout.user_list_filter);

		// The attributes are changed in place on the window's parameters: full screen width and
		// 82% of the screen height, at the bottom.
		WindowManager.LayoutParams wmlp = mFilterDialog.getWindow().getAttributes();
		wmlp.gravity = Gravity.BOTTOM;
		wmlp.width = DeviceUtil.screenWidth();
		wmlp.height = (int) (DeviceUtil.screenHeight() * FILTER_HEIGHT);

		Button resetBtn = (Button) mFilterDialog.findViewById(R.id.filter_reset_btn);
		resetBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resetFilter();
			}
		});

		Button okBtn = (Button) mFilterDialog.findViewById(R.id.filter_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFilterOK();
			}
		});

		mTeachEnBtn = (Button) mFilterDialog.findViewById(R.id.filter_language_en_btn);
		mTeachEnBtn.setOnClickListener(mOnFilterLanClick);
		mTeachChBtn = (Button) mFilterDialog.findViewById(R.id.filter_language_ch_btn);
		mTeachChBtn.setOnClickListener(mOnFilterLanClick);

		mLearnEnBtn  = (Button) mFilterDialog.findViewById(R.id.filter_language_learn_en_btn);
		mLearnEnBtn.setOnClickListener(mOnFilterLanClick);
		mLearnChBtn = (Button) mFilterDialog.findViewById(R.id.filter_language_learn_ch_btn);
		mLearnChBtn.setOnClickListener(mOnFilterLanClick);

		mMaleLayout = (LinearLayout) mFilterDialog.findViewById(R.id.filter_gender_male_layout);
		mMaleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMaleLayout.setSelected(!mMaleLayout.isSelected());
				if (mMaleLayout.isSelected()) {
					mMaleLayout.setBackgroundColor(getResources().getColor(R.color.sl_button_bg_green));
				} else {
					mMaleLayout.setBackgroundColor(getResources().getColor(R.color.sl_white));
				}
				mHasNewFilter = true;
			}
		});

		mFemaleLayout = (LinearLayout) mFilterDialog.findViewById(R.id.filter_gender_female_layout);
		mFemaleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mFemaleLayout.setSelected(!mFemaleLayout.isSelected());
				if (mFemaleLayout.isSelected()) {
					mFemaleLayout.setBackgroundColor(getResources().getColor(R.color.sl_button_bg_green));
				} else {
					mFemaleLayout.setBackgroundColor(getResources().getColor(R.color.sl_white));
				}
				mHasNewFilter = true;
			}
		});

		LinearLayout seekLayout = (LinearLayout) mFilterDialog.findViewById(R.id.filter_age_seek_layout);
		// The age range is 13 to 100; onFilterOK treats a maximum of 100 as having no upper limit.
		mSeekBar = new RangeTextSeekBar<Integer>(13, 100, this);
		mSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
			@Override
			public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
				mHasNewFilter = true;
			}
		});
		seekLayout.addView(mSeekBar);

		mNickNameText = (EditText) mFilterDialog.findViewById(R.id.filter_nickname);
		mNickNameText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mHasNewFilter = true;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Country and city are picked in separate activities; onActivityResult writes the choice
		// onto these buttons, and the button text is what becomes the filter value.
		mCountryBtn = (Button) mFilterDialog.findViewById(R.id.filter_country_btn);
		mCountryBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserListActivity.this, CountryActivity.class);
				startActivityForResult(intent, REQUEST_COUNTRY);
				mHasNewFilter = true;
			}
		});

		mCityBtn = (Button) mFilterDialog.findViewById(R.id.filter_city_btn);
		mCityBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserListActivity.this, CityActivity.class);
				startActivityForResult(intent, REQUEST_CITY);
				mHasNewFilter = true;
			}
		});

		mCountryBtn.setText(R.string.user_list_filter_all);
		mCityBtn.setText(R.string.user_list_filter_all);
	}

	/**
	 * Applies the dialog: with no changes it returns to the spinner category; otherwise it builds
	 * a new FilterCondition from the controls and switches to CUSTOM, which reloads from the
	 * server.
	 */
	private void onFilterOK() {
		mFilterDialog.dismiss();

		if (!mHasNewFilter) {
			mCurrentCategory = mCurrentSort;
			mFilterBtn.setText(R.string.user_list_filter);
			changeCategory(mCurrentCategory);
		} else {
			mFilterCondition = new FilterCondition();

			List<String> teachLanguages = new ArrayList<String>();
			if (mTeachEnBtn.isSelected()) teachLanguages.add("en_US");
			if (mTeachChBtn.isSelected()) teachLanguages.add("zh_CN");
			mFilterCondition.teachLanguages = teachLanguages;

			mFilterCondition.learnLanguages = new ArrayList<String>();
			if (mLearnEnBtn.isSelected()) mFilterCondition.learnLanguages.add("en_US");
			if (mLearnChBtn.isSelected()) mFilterCondition.learnLanguages.add("zh_CN");

			// Gender codes are 2 for both, 1 for male and 0 for female; with neither selected the
			// field is left at its default.
			if (mMaleLayout.isSelected() && mFemaleLayout.isSelected()) {
				mFilterCondition.gender = 2;
			} else if (mMaleLayout.isSelected()) {
				mFilterCondition.gender = 1;
			} else if (mFemaleLayout.isSelected()) {
				mFilterCondition.gender = 0;
			}

			// A maximum of 100 leaves ageMax unset, so the top of the slider means no upper limit;
			// ageMin is always sent.
			if (mSeekBar.getSelectedMaxValue() < 100) mFilterCondition.ageMax = mSeekBar.getSelectedMaxValue();
			mFilterCondition.ageMin = mSeekBar.getSelectedMinValue();

			String nickname = mNickNameText.getText().toString();
			if (nickname != null && nickname.length() > 0) mFilterCondition.nickname = nickname;

			// A button still showing the "all" label adds no country or city condition.
			String country = (String) mCountryBtn.getText();
			String defaultStr = this.getResources().getString(R.string.user_list_filter_all);
			if (country != null && country.length() > 0 && !country.equals(defaultStr)) mFilterCondition.country = country;
			String city = mCityBtn.getText().toString();
			if (city != null && city.length() > 0 && !city.equals(defaultStr)) mFilterCondition.city = city;

			mCurrentCategory = CUSTOM;
			mFilterBtn.setText(R.string.user_list_filtering);
			changeCategory(mCurrentCategory);
		}
	}

	/**
	 * Fills the country or city button only for RESULT_OK with a non-empty value; otherwise the
	 * previous label stays.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_COUNTRY:
			if (resultCode == RESULT_OK) {
				String country = data.getStringExtra("country");
				if (country != null && country.length() > 0) mCountryBtn.setText(country);
			}
			break;
		case REQUEST_CITY:
			if (resultCode == RESULT_OK) {
				String city = data.getStringExtra("city");
				if (city != null && city.length() > 0) mCityBtn.setText(city);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Points the adapter at the category's display list, shows or hides the ad header, and
	 * reloads; the filter button is disabled only for the recommended category.
	 */
	private void changeCategory(int category) {
		boolean isRecommend4U = category == RECOMMEND_FOR_YOU;
		mFilterBtn.setEnabled(!isRecommend4U);
		mFilterBtn.setPressed(false);

		switch (category) {
		case NEWEST:
			if (mGridView.getHeaderViewCount() <= 0) mGridView.addHeaderView(mGridHeader);
			mDataAdapter.setItemList(mNewestList);
			loadData(false, false);
			break;
		case RECOMMEND_FOR_YOU:
			if (mGridView.getHeaderViewCount() <= 0) mGridView.addHeaderView(mGridHeader);
			mDataAdapter.setItemList(mRecommendList);
			mGridView.setAdapter(mDataAdapter);

			loadData(false, false);
			break;
		case ONLINE:
			if (mGridView.getHeaderViewCount() <= 0) mGridView.addHeaderView(mGridHeader);
			mDataAdapter.setItemList(mLatestList);

			loadData(false, false);
			break;
		case POPULAR:
			if (mGridView.getHeaderViewCount() <= 0) mGridView.addHeaderView(mGridHeader);
			mDataAdapter.setItemList(mPopularList);
			mGridView.setAdapter(mDataAdapter);

			loadData(false, false);
			break;
		case CUSTOM:
			// The header is removed from the grid and also detached from any parent it still has,
			// so a later addHeaderView gets a view with no parent.
			mGridView.removeHeaderView(mGridHeader);
			ViewGroup Gridparent = (ViewGroup) mGridHeader.getParent();
			if (Gridparent != null) Gridparent.removeView(mGridHeader);

			mDataAdapter.setItemList(mCustomList);
			// Custom results always come from the server, since each filter differs.
			loadData(true, false);
			break;
		default:
			break;
		}
	}

	/**
	 * The profile is passed as a Serializable extra, together with the tutorial flag, so the
	 * profile screen can continue the tutorial.
	 */
	private void enterUserProfileView(UserProfile profile) {
		Intent intent = new Intent(this, UserProfileActivity.class);
		intent.putExtra("isTutorial", mIsTutorial);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userProfile", profile);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Auto-scroll runs only while the activity is in the foreground; onPause removes the timer
	 * callback.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		startPagerAutoScroll();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPagerAutoScroll();
	}

	private void stopPagerAutoScroll() {
		mTimerHandler.removeCallbacks(mTimerRunnable);
		mPagerRunning = false;
	}

	/**
	 * Starts the timer only when the grid has an adapter, the timer is not already running, and
	 * the first visible position reports view type -2, the value Android's AdapterView uses for
	 * header and footer rows, i.e. the ad header is at the top.
	 */
	private void startPagerAutoScroll() {
		if (mGridView != null && mGridView.getAdapter() != null) {
			if (!mPagerRunning) {
				int firstVisible = mGridView.getFirstVisiblePosition();
				if (mGridView.getAdapter().getItemViewType(firstVisible) == -2) {
					mTimerHandler.postDelayed(mTimerRunnable, PAGER_TIMER_DELAY);
					mPagerRunning = true;
				}
			}
		}
	}

	/**
	 * Replaces ViewPager's private mScroller field through reflection with a FixedSpeedScroller of
	 * the given duration; if the field is missing or not accessible, the stack trace is printed
	 * and the default scroller stays.
	 */
	private void setViewPagerScrollDuration(int duration) {
		try {
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			mViewPagerScroller = new FixedSpeedScroller(mUserPager.getContext());
			mViewPagerScroller.setDuration(duration);
			scrollerField.set(mUserPager, mViewPagerScroller);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The progress dialog is dismissed when the activity stops, so it does not stay up over other
	 * screens.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (mProgress.isShowing()) mProgress.dismiss();
	}

	/**
	 * Ends any pull-to-refresh, restarts the ad timer, closes the progress dialog unless the
	 * activity is finishing, and shows a toast for HTTP or server errors only.
	 */
	@Override
	public void onError(Response response) {
		super.onError(response);

		mPullRefreshGridView.onRefreshComplete();
		startPagerAutoScroll();

		// update loading state
		if (mProgress.isShowing() && !this.isFinishing()) mProgress.dismiss();

		if (response.getResultCode() == ResultCode.HTTP_ERROR) {
			Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
		} else if (response.getResultCode() == ResultCode.SERVER_ERROR) {
			Toast.makeText(this, R.string.server_error, Toast.LENGTH_LONG).show();
		}

		int tag = (Integer) response.getTag();
		switch (tag) {
		default:
			break;
		}
	}

	/**
	 * In tutorial mode the user list and the ad load each report here; the shared progress dialog
	 * closes once both have arrived (count >= 2).
	 */
	private void dismissTutorialProgress() {
		mTutorialRequestNum++;
		if (mTutorialRequestNum >= 2 && mProgress.isShowing()) mProgress.dismiss();
	}

	/**
	 * Counts the tutorial responses for dismissTutorialProgress; it is never reset.
	 */
	private int mTutorialRequestNum = 0;

	/**
	 * Handles each tagged result: user lists are merged into the caches and display lists,
	 * language summaries trigger an ad reload, and ads fill the header pager.
	 */
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);

		int tag = (Integer) response.getTag();
		switch (tag) {
		case CMD_LOAD_USER_LIST: {
			Logger.d(this.tag, "onSuccess, CMD_LOAD_USER_LIST, category: " + mCurrentCategory);
			mPullRefreshGridView.onRefreshComplete();

			// The data is a two-element array: the UserListParam that was sent, then either a
			// language-to-list map or, in tutorial mode, a plain list.
			Object[] resultData = (Object[]) response.getData();

			if (response != null && resultData != null) {
				UserListParam requestParam = (UserListParam) resultData[0];

				if (!mIsTutorial) {
					mProgress.dismiss();

					// The "no results" view applies only to filtered searches; other categories
					// show an empty grid.
					if (mCurrentCategory == CUSTOM) {
						mPullRefreshGridView.setEmptyView(mEmptyView);
					} else {
						mPullRefreshGridView.setEmptyView(null);
					}

					Map<String, List<UserProfile>> map = (Map<String, List<UserProfile>>) resultData[1];
					// A null map leaves the whole switch, so the adapter is not refreshed and the
					// ad timer is not restarted for this response.
					if (map == null) break;

					// First, update data to previously saved map
					// Then, refresh data to show at once
					int maxListLength = 0;
					// Iterates over a copy of the entries because unrequested languages are
					// removed from the map inside the loop.
					for (Map.Entry<String, List<UserProfile>> entry : new ArrayList<Map.Entry<String, List<UserProfile>>>(map.entrySet())) {
						String language = entry.getKey();
						List<UserProfile> list = entry.getValue();

						int index = 0;
						int count = 0;
						boolean find = false;
						List<String> languages = requestParam.languages;
						List<Integer> indexes = requestParam.indexes;
						List<Integer> counts = requestParam.counts;
						if (languages != null && indexes != null && counts != null) {
							for (int i = 0; i < languages.size(); i++) {
								String requestLan = languages.get(i);
								if (requestLan.equals(language) && indexes.size() > i && counts.size() > i) {
									index = indexes.get(i);
									count = counts.get(i);
									find = true;
								}
							}
						} else {
							// Without the request's index lists nothing can be aligned, so merging
							// stops here.
							break;
						}

						// drop languages that were not requested
						if (!find) {
							// Removing it also keeps it out of the interleaving below.
							map.remove(language);
							continue;
						}

						// Cache update: the cached list is cut back to the requested start index
						// and the new page is appended, so a refresh (index 0) replaces it and a
						// load-more (index 7 with 7 cached) extends it to 14.
						if (list != null && list.size() > 0) {
							List<UserProfile> dataList = getMapByCategory(mCurrentCategory).get(language);
							if (dataList == null) {
								dataList = new ArrayList<UserProfile>();
							}

							// Dropping everything past the index discards entries from an older
							// response that would otherwise be duplicated.
							if (dataList.size() > index) {
								for (int i=dataList.size() - 1; i >= index; i--) {
									dataList.remove(i);
								}
							}
							dataList.addAll(list);

							getMapByCategory(mCurrentCategory).put(language, dataList);

							if (list.size() > maxListLength) maxListLength = list.size();
						}
					}

					// The display list is rebuilt from the start of the new page: it is cut to the
					// sum of the requested indexes (7 + 8 = 15 on a load-more) and the new entries
					// are then added in round-robin order.
					List<UserProfile> displayList = getDisplayListByCategory(mCurrentCategory);

					// trim displayList back to the total requested start index
					int totalIndex = 0;
					for (int j=0; j<requestParam.indexes.size(); j++) {
						totalIndex += requestParam.indexes.get(j);
					}
					if (displayList.size() > totalIndex) {
						for (int i=displayList.size()-1; i>=totalIndex; i--) {
							displayList.remove(i);
						}
					}

					// interleave the per-language lists
					for (int i=0; i<maxListLength; i++) {
						// Adds the i-th profile of each language in the map's iteration order, so
						// with 7 English and 8 Chinese results the languages alternate until the
						// English list runs out.
						for (Map.Entry<String, List<UserProfile>> entry : map.entrySet()) {
							String key = entry.getKey();
							List<UserProfile> list = entry.getValue();
							if (list != null && list.size() > i) {
								UserProfile profile = list.get(i);
								displayList.add(profile);
							}
						}
					}
				} else {
					// Tutorial results are a plain list and are appended as they are, without
					// per-language caching.
					dismissTutorialProgress();

					int index = requestParam.indexes.get(0);
					int count = requestParam.counts.get(0);

					List<UserProfile> list = (List<UserProfile>) resultData[1];
					if (list != null) {
						List<UserProfile> displayList = getDisplayListByCategory(mCurrentCategory);
						for (UserProfile userProfile : list) {
							displayList.add(userProfile);
						}
					}
				}

				// The adapter holds the display list itself, so a notify is enough; the list
				// object is never replaced.
				mDataAdapter.notifyDataSetChanged();

				// Recomputed after each result, once real cells exist to measure.
				calculateRequestNum();

				// The header is shown only outside custom mode and only when the pager has ads.
				if (mCurrentCategory == -1 || mAdAdapter.getCount() <= 0) {
					mGridHeader.setVisibility(View.GONE);
				} else {
					mGridHeader.setVisibility(View.VISIBLE);
				}

				// Restarts the timer stopped by loadData; it runs only when the header is at the
				// top.
				startPagerAutoScroll();

				if (mIsTutorial) {
					showTutorial();
				}
			}
			break;
		}
		case CMD_LOAD_FEATURED_TUTORS:
			Object[] resultData = (Object[]) response.getData();

			if (response != null && resultData != null) {
				UserListParam requestParam = (UserListParam) resultData[0];

				if (mIsTutorial) {
					dismissTutorialProgress();

					int index = requestParam.indexes.get(0);
					int count = requestParam.counts.get(0);

					List<UserProfile> list = (List<UserProfile>) resultData[1];
					if (list != null) {
						List<UserFeaturedProflle> recommendList = new ArrayList<UserFeaturedProflle>();
						for (UserProfile userProfile : list) {
							UserFeaturedProflle profile = (UserFeaturedProflle) userProfile;
							recommendList.add(profile);
						}
					}
				} else {
					Map<String, List<UserProfile>> map = (Map<String, List<UserProfile>>) resultData[1];
					if (map == null) break;

					List<UserFeaturedProflle> recommendList = new ArrayList<UserFeaturedProflle>();
					for (Map.Entry<String, List<UserProfile>> entry : map.entrySet()) {
						String key = entry.getKey();
						List<UserProfile> list = entry.getValue();

						for (int i = 0; i < list.size(); i++) {
							UserProfile profile = list.get(i);
							if (profile instanceof UserFeaturedProflle) {
								UserFeaturedProflle featuredProfile = (UserFeaturedProflle) profile;
								recommendList.add(featuredProfile);
							}
						}
					}
				}

				// The featured-tutor result hides the ad header and refreshes the grid, then shows
				// the tutorial highlight in tutorial mode.
				mGridHeader.setVisibility(View.GONE);
				mDataAdapter.notifyDataSetChanged();

				if (mIsTutorial) {
					showTutorial();
				}
			}
			break;
		// The summary drives the ad languages, so the ads are requested again once it is known.
		case CMD_LOAD_LANGUAGES:
			mLanguageSummary = (UserLanguageSummary) response.getData();
			loadAd();
			break;
		// In tutorial mode this is the second response that dismissTutorialProgress waits for.
		case CMD_LOAD_AD:
			if (mIsTutorial) {
				dismissTutorialProgress();
			}

			// A null list leaves the header and indicator unchanged.
			mAdList = (List<AdData>) response.getData();
			if (mAdList != null) {
				mAdAdapter.setAds(mAdList);
				if (mCurrentCategory == -1 || mAdAdapter.getCount() <= 0) {
					mGridHeader.setVisibility(View.GONE);
				} else {
					mGridHeader.setVisibility(View.VISIBLE);
				}

				// The page indicator is hidden when there is only one ad or none.
				if (mAdList.size() <= 1) {
					mIndicator.setVisibility(View.GONE);
				} else {
					mIndicator.setVisibility(View.VISIBLE);
				}

				mDataAdapter.notifyDataSetChanged();

				if (mIsTutorial) {
					showTutorial();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Maps a category to its display list; ONLINE uses mLatestList, and any other value gives
	 * null.
	 */
	private List<UserProfile> getDisplayListByCategory(int category) {
		return category == NEWEST ? mNewestList
				:  category == POPULAR ? mPopularList
				:  category == RECOMMEND_FOR_YOU ? mRecommendList
				:  category == ONLINE ? mLatestList
				:  category == CUSTOM ? mCustomList : null;
	}

	/**
	 * Maps a category to its language-keyed cache, with the same pairing as
	 * getDisplayListByCategory; any other value gives null.
	 */
	private Map<String, List<UserProfile>> getMapByCategory(int category) {
		return category == NEWEST ? mNewestMap
				:  category == POPULAR ? mPopularMap
				:  category == RECOMMEND_FOR_YOU ? mRecommendMap
				:  category == ONLINE ? mLatestMap
				:  category == CUSTOM ? mCustomMap : null;
	}

	/**
	 * Sizes the next request to about two screens of cells: with 1920 px height, 640 px cells and
	 * 2 columns, 1920 / 640 = 3 rows, so 2 × 3 × 2 = 12 users.
	 */
	private void calculateRequestNum() {
		// Uses the second visible child as a sample cell; if there is none, or it has not been
		// measured, mRequestNum keeps its current value.
		View typicalChild = mGridView.getChildAt(TUTORIAL_LINE_NUMBER);
		if (typicalChild != null) {
			int childHeight = typicalChild.getHeight();
			if (childHeight > 0) {
				int screenHeight = DeviceUtil.screenHeight();
				int lineNumPerPage = screenHeight / childHeight;
				int columnNum = mGridView.getNumColumns();
				if (columnNum > 0) mRequestNum = (int) (columnNum * lineNumPerPage * DEFAULT_REQUEST_PAGE_NUM);
			}
		}
	}

	/**
	 * When this activity is hosted inside a parent activity, Back goes to the parent, so the host
	 * decides what to close.
	 */
	@Override
	public void onBackPressed() {
		Activity parent = getParent();
		if (parent != null) {
			parent.onBackPressed();
		} else {
			super.onBackPressed();
		}
	}
}
