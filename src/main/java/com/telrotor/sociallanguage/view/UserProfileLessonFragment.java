/*
 * Shows the teaching languages of a profile as a swipeable pager, and below it the lesson units
 * for the selected language. When the profile is the user's own, it also lets them add languages.
 * loadLanguageSummary starts a chain of requests. Its reply, handled in onSuccess, sets the
 * profile's languages and rebuilds the pager through updateLanguagePager, which picks
 * mCurrentLanguage. It then requests the unit config (own profile only) and the lesson summary.
 * Those replies fill mStandardUnitMap and mPublishedMap, keyed by language code, and
 * updateLessonsUI merges them into the list adapter.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.telrotor.sociallanguage.command.param.PokeParam;
import com.telrotor.sociallanguage.command.param.UnitParam;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.framework.view.BaseFragment;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.SmartButton;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.PublishedUnit;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class UserProfileLessonFragment extends BaseFragment {

	/**
	 * Request tags come back on the Response, and onSuccess and onError switch on them to route
	 * each reply, so these values must stay distinct.
	 */
	private static final int CMD_LOAD_USER_LANGUAGE_SUMMARY = 0;
	private static final int CMD_LOAD_USER_LESSON_SUMMARY = 1;
	private static final int CMD_POKE = 2;
	private static final int CMD_LOAD_UNIT_CONFIG = 3;

	/**
	 * Request code passed to startActivityForResult by both add buttons and matched in
	 * onActivityResult.
	 */
	private static final int SELECT_LANGUAGE = 0;

	private UserProfile mUserProfile = null;
	/**
	 * True when the fragment shows the user's own profile. It shows the add-language button, loads
	 * the full unit config and lists all standard units rather than only published ones.
	 */
	private boolean mIsMe = false;

	private LinearLayout mLessonLayout = null;
	// ///////////////////////////////////////////////////////////////////
	// LANGUAGE PAGER UI
	// ///////////////////////////////////////////////////////////////////
	private LanguagePagerAdapter mLanguageAdapter = null;
	private ViewPager mLanguageViewPager = null;
	private PageIndicator mLanguagePageIndicator = null;
	private ImageButton mLanguageAddBtn = null;

	/**
	 * After updateLanguagePager this is the same list object the profile holds as its teach
	 * languages, and its indexes match the pager positions.
	 */
	private ArrayList<LanguageProfile> mLanguages = null;
	/**
	 * Code of the language on the selected page; it is the key into both unit maps, and
	 * loadLessonSummary does nothing while it is null.
	 */
	private String mCurrentLanguage = null;

	// ///////////////////////////////////////////////////////////////////
	// LESSON LIST UI
	// //////////////////////////////////////////////////////////////////
	private HashMap<String, PublishedUnit> mPublishedMap = null;
	/**
	 * Full unit list per language from the unit config reply, keyed by the language of the first
	 * unit in that reply.
	 */
	private Map<String, List<UnitData>> mStandardUnitMap = new HashMap<String, List<UnitData>>();
	private Map<String, PublishedUnit> mMyPublishedMap = new HashMap<String, PublishedUnit>();

	private ListView mListView = null;
	private UserUnitAdapter mUserUnitAdapter = null;
	private LinearLayout mPokeView = null;

	private Dialog mDialog = null;
	// /////////////////////////////////////////////////////////////////////////////////////
	// Add Language UI
	// ////////////////////////////////////////////////////////////////////////////////////
	private LinearLayout mAddLessonLayout = null;
	private SmartButton mAddBtn = null;

	private ProgressDialog mProgress = null;

	private FrameLayout rootView = null;
	private ProfileRemindDialog mProfileDialog=null;
	private View mRefreshView = null;

	/**
	 * No-argument constructor for framework re-creation; in that case mUserProfile and mIsMe come
	 * back from the saved Bundle in onCreateView.
	 */
	public UserProfileLessonFragment() {
	}

	public UserProfileLessonFragment(UserProfile userProfile, boolean isMe) {
		mUserProfile = userProfile;
		mIsMe = isMe;
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These two keys are read back in onCreateView, because a re-created fragment goes through
		// the empty constructor and would otherwise lose the profile.
		outState.putSerializable("mUserProfile", mUserProfile);
		outState.putBoolean("mIsMe", mIsMe);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("mUserProfile")) {
				mUserProfile = (UserProfile) savedInstanceState.getSerializable("mUserProfile");
			}
			if (savedInstanceState.containsKey("mIsMe")) {
				mIsMe = savedInstanceState.getBoolean("mIsMe");
			}
		}
		rootView = (FrameLayout) inflater.inflate(R.layout.user_profile_lesson, container, false);

		mLessonLayout = (LinearLayout) rootView.findViewById(R.id.user_profile_lesson_layout);
		// ////////////////////////////////////////////////////////////////////////
		// Language Pager UI
		// ///////////////////////////////////////////////////////////////////////
		mLanguageViewPager = (ViewPager) rootView.findViewById(R.id.user_profile_lesson_pager);
		mLanguageAdapter = new LanguagePagerAdapter(getChildFragmentManager());
		mLanguageViewPager.setAdapter(mLanguageAdapter);
		mLanguagePageIndicator = (CirclePageIndicator) rootView.findViewById(R.id.user_profile_lesson_indicator);
		mLanguagePageIndicator.setViewPager(mLanguageViewPager);
		mLanguagePageIndicator.setOnPageChangeListener(mLanguagePageListener);
		mLanguageAddBtn = (ImageButton) rootView.findViewById(R.id.user_profile_lesson_add_btn);
		mLanguageAddBtn.setOnClickListener(onAddLanguageClickListener);
		// Only the own profile forces the add-language button visible; otherwise the layout's own
		// visibility applies.
		if (mIsMe) {
			mLanguageAddBtn.setVisibility(View.VISIBLE);
		}

		mUserUnitAdapter = new UserUnitAdapter(getActivity(), mIsMe);
		mListView = (ListView) rootView.findViewById(R.id.user_profile_lesson_list);
		mListView.setAdapter(mUserUnitAdapter);
		mListView.setOnItemClickListener(onItemClickListener);

		// poke view
		mPokeView = (LinearLayout) rootView.findViewById(R.id.user_profile_lesson_poke_layout);
		mPokeView.setOnClickListener(onPokeClickListener);

		// Add Lesson UI
		mAddLessonLayout = (LinearLayout) rootView.findViewById(R.id.user_profile_lesson_add_layout);
		mAddBtn = (SmartButton) rootView.findViewById(R.id.user_profile_lesson_add_buttton);
		mAddBtn.setOnClickListener(onAddLessonClickListener);
		mRefreshView=rootView.findViewById(R.id.user_profile_lesson_refresh);
		mRefreshView.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				loadLanguageSummary();			
			}
			
		});

		// Progress Bar
		mProgress = new ProgressDialog(getActivity());
		loadLanguageSummary();
		return rootView;

	}

	@Override
	public void onStart() {
		super.onStart();
		// Returns at once on a first start, because mCurrentLanguage is only set once a language
		// summary reply has rebuilt the pager.
		loadLessonSummary();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadLanguageSummary();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps a blocking progress dialog from staying up over a paused screen.
		mProgress.dismiss();
	}

	/**
	 * Swaps in a new profile and asks for its languages again; until the reply arrives, the pager
	 * redraws with the languages it already holds.
	 */
	public void update(UserProfile userProfile) {
		mUserProfile = userProfile;
		loadLanguageSummary();
		mLanguageAdapter.notifyDataSetChanged();
	}
	private View.OnClickListener mEcitClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			mProfileDialog.dismiss();
			Intent intent = new Intent(getActivity(), CompleteProfileDialogActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * The reminder dialog is built once and reused, and the isShowing check keeps a second tap
	 * from showing it twice.
	 */
	private void showProfileDialog() {
		if (mProfileDialog == null) {
			mProfileDialog = new ProfileRemindDialog(getActivity(),R.style.Profiledialog);
			mProfileDialog.setEcitOKListener(mEcitClickListener);
		}
		if (!mProfileDialog.isShowing()) {
			mProfileDialog.blurShow(getActivity());
		}
	}

	/**
	 * Shows a non-cancellable progress dialog; both the success and error branches for
	 * CMD_LOAD_UNIT_CONFIG dismiss it, and so does onPause.
	 */
	private void loadUnitConfig() {
		String content = Controller.getInstance().getResources()
				.getString(R.string.loading_lesson_data);
		mProgress.setMessage(content);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();

		Request request = new Request();
		request.setTag(CMD_LOAD_UNIT_CONFIG);

		UnitParam param = new UnitParam();
		param.language = mCurrentLanguage;
		param.unitCategory = 1;
		request.setData(param);
		doCommand(CommandID.LOAD_LM_UNIT_DATA, request);
	}

	/**
	 * For the own profile a logged-in user id is required, and a bare UserProfile holding only
	 * that id is made if none was given. For another user, a missing profile means no request is
	 * sent.
	 */
	private void loadLanguageSummary() {
		if (mIsMe) {
			String userId = ModelUtil.getMyUserId();
			if (userId == null) {
				return;
			}
			if (mUserProfile == null) {
				mUserProfile = new UserProfile();
				mUserProfile.setUserId(userId);
			}
		} else {
			if (mUserProfile == null) {
				return;
			}
		}

		String userId = mUserProfile.getUserId();

		Request request = new Request();
		request.setTag(CMD_LOAD_USER_LANGUAGE_SUMMARY);
		request.setData(userId);
		doCommand(CommandID.USER_LANGUAGE_SUMMARY, request);
	}

	/**
	 * Turns the codes chosen in the picker into LanguageProfile entries, refreshes the pager and,
	 * for the own profile, reloads the unit config; an empty or null selection changes nothing.
	 */
	private void updateLanguage(List<String> languages) {
		if (languages == null || languages.size() <= 0) {
			return;
		}

		if (mLanguages == null) {
			mLanguages = new ArrayList<LanguageProfile>();
		} else {
			mLanguages.clear();
		}
		// The list is attached before it is filled, so the profile and mLanguages share one object
		// and the loop below fills both.
		mUserProfile.setTeachLanguages(mLanguages);

		for (String language : languages) {
			LanguageProfile lp = new LanguageProfile();
			lp.setLanguage(language);
			mLanguages.add(lp);
		}

		updateLanguagePager();

		if (mIsMe) {
			loadUnitConfig();
		}
	}

	private void submitAddLanguage(String language) {
	}

	/**
	 * With teaching languages, the pager's current page becomes current. Own profile with none shows
	 * the add-lesson prompt. Another user with none falls back to en_US and zh_CN, keeping any
	 * current language already set.
	 */
	private void updateLanguagePager() {
		if (mUserProfile != null) {
			mLanguages = mUserProfile.getTeachLanguages();

			if (mLanguages != null && mLanguages.size() > 0) {
				mLessonLayout.setVisibility(View.VISIBLE);
				mAddLessonLayout.setVisibility(View.GONE);
				int position = mLanguageViewPager.getCurrentItem();
				// Keeps the page index in range: a pager left on page 3 when only 2 languages
				// remain selects index 0.
				mCurrentLanguage = mLanguages.get(position < mLanguages.size() ? position : 0).getLanguage();
				mLanguageAdapter.setLanguages(mLanguages);
			} else if (mIsMe) {
				mLessonLayout.setVisibility(View.GONE);
				mAddLessonLayout.setVisibility(View.VISIBLE);
			} else {
				mLanguages = new ArrayList<LanguageProfile>();
				LanguageProfile lpEn = new LanguageProfile();
				lpEn.setLanguage("en_US");

				LanguageProfile lpZh = new LanguageProfile();
				lpZh.setLanguage("zh_CN");

				mLanguages.add(lpEn);
				mLanguages.add(lpZh);

				mLessonLayout.setVisibility(View.VISIBLE);
				mAddLessonLayout.setVisibility(View.GONE);

				// A language chosen earlier is kept even when it is neither of the two defaults,
				// so the lessons shown stay on that language.
				if (mCurrentLanguage == null) {
					mCurrentLanguage = mLanguages.get(0).getLanguage();
				}
				mLanguageAdapter.setLanguages(mLanguages);
			}
		}
	}

	private void showLanguageAddBtn(boolean show) {
		if (show) {
			mLanguageAddBtn.setVisibility(View.VISIBLE);
		} else {
			mLanguageAddBtn.setVisibility(View.GONE);
		}
	}

	private ViewPager.OnPageChangeListener mLanguagePageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The bounds check keeps a stale position from indexing past a shorter list. Cached
			// units are shown at once, and the requests below then refresh them.
			if (mLanguages.size() > position) {
				mCurrentLanguage = mLanguages.get(position).getLanguage();
			}
			updateLessonsUI();

			if (mIsMe) {
				loadUnitConfig();
			}

			loadLessonSummary();
		}
	};

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// When checkUserProfile returns true for the logged-in user, the profile reminder
			// dialog opens instead of the unit, for own and other profiles alike.
			boolean checkProfile=ModelUtil.checkUserProfile(ModelUtil.getMyUserId());
			 if(checkProfile){
				 showProfileDialog();
			 }else{
			ListAdapter adapter = mListView.getAdapter(); // 注意，此处是获取它的适配器
			UnitData unitData = (UnitData) adapter.getItem(position);

			if (unitData != null) {					
					enterUnitDetailView(unitData);
			}
			 }
		}

	};

	/**
	 * Sends a SUBMIT_POKE request naming the viewed user and the current language. The reply shows
	 * either a confirmation or, for VIEW_POKE_FREQUENT, a too-frequent message.
	 */
	private View.OnClickListener onPokeClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			String userId = mUserProfile.getUserId();
			Request request = new Request();
			request.setTag(CMD_POKE);

			PokeParam param = new PokeParam();
			param.language = mCurrentLanguage;
			param.targetUserId = userId;
			request.setData(param);

			doCommand(CommandID.SUBMIT_POKE, request);

		}

	};

	private View.OnClickListener onAddLanguageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SelectLanugageActivity.class);
			intent.putExtra("singleSelection", false);
			Bundle bundle = new Bundle();
			// The picker gets the current language list under "languages", the same key
			// onActivityResult reads back.
			bundle.putSerializable("languages", mLanguages);
			intent.putExtras(bundle);
			startActivityForResult(intent, SELECT_LANGUAGE);
		}
	};

	/**
	 * Same picker as the add-language button but without the current list, and gated by the same
	 * profile check as list item clicks.
	 */
	private View.OnClickListener onAddLessonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			 boolean checkProfile=ModelUtil.checkUserProfile(ModelUtil.getMyUserId());
			 if(checkProfile){
					showProfileDialog();
				}else{
			Intent intent = new Intent(getActivity(), SelectLanugageActivity.class);
			intent.putExtra("singleSelection", false);
			startActivityForResult(intent, SELECT_LANGUAGE);}
		}
	};

	// Request server to load the specified language's lesson summary
	private void loadLessonSummary() {
		if ((mUserProfile == null) || mCurrentLanguage == null) {
			return;
		}

		// The map is created here, before any lesson summary request goes out, because the
		// CMD_LOAD_USER_LESSON_SUMMARY reply stores into it without a null check.
		if (mPublishedMap == null) {
			mPublishedMap = new HashMap<String, PublishedUnit>();
		}

		Request request = new Request();
		request.setTag(CMD_LOAD_USER_LESSON_SUMMARY);
		String userId = mUserProfile.getUserId();
		Object[] params = { userId, mCurrentLanguage };
		request.setData(params);
		doCommand(CommandID.USER_LESSON_SUMMARY, request);
	}

	/**
	 * The own profile lists every standard unit of the current language with published counts
	 * copied in. Another user sees only the published units. For example, standard units A, B and
	 * C plus published B with 4 gives the own list A, B(4), C, while others see only B.
	 */
	private void updateLessonsUI() {

		List<UnitData> publishedList = null;

		if (mPublishedMap != null && mCurrentLanguage != null) {
			PublishedUnit p = mPublishedMap.get(mCurrentLanguage);
			if (p != null) {
				publishedList = p.getUnits();
			}

		}

		if (mIsMe) {
			if (mCurrentLanguage != null) {
				List<UnitData> allUnits = mStandardUnitMap.get(mCurrentLanguage);
				if (allUnits != null) {
					if (publishedList != null) {
						// copy published counts onto the standard unit list
						for (UnitData unitData : allUnits) {
							String unitId = unitData.getId();
							for (UnitData publishedUnit : publishedList) {
								if (publishedUnit.getId().equals(unitId)) {
									int publishedNum = publishedUnit.getPublishedNum();
									unitData.setPublishedNum(publishedNum);
									break;
								}
							}
						}
					}
				}
				// This may pass null when no unit config has arrived yet for this language.
				mUserUnitAdapter.setUnitList(allUnits);
			}
		} else {
			mUserUnitAdapter.setUnitList(publishedList);
		}
		// For another user with nothing published, the poke prompt replaces the list. For the own
		// profile, visibility is left as it was, so the full standard list stays in view.
		if (publishedList != null && publishedList.size() > 0) {
			mListView.setVisibility(View.VISIBLE);
			mPokeView.setVisibility(View.GONE);
		} else {
			if (!mIsMe) {
				mListView.setVisibility(View.GONE);
				mPokeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onSuccess(Response response) {
		Object tagObj = response.getTag();
		// Every request here sets an Integer tag, so this unboxing is what routes the reply.
		int tag = (Integer) tagObj;
		switch (tag) {
		case CMD_LOAD_USER_LANGUAGE_SUMMARY:
			mRefreshView.setVisibility(View.GONE);
			mLessonLayout.setVisibility(View.VISIBLE);

			UserLanguageSummary summary = (UserLanguageSummary) response.getData();
			// Unless all three are present the profile keeps its old languages, but the pager is
			// still rebuilt from them below.
			if (summary != null && summary.learnLanguages != null && summary.teachLanguages != null) {
				// drop entries without a language code
				for (Iterator<LanguageProfile> it = summary.learnLanguages.iterator(); it.hasNext();) {
					if(StringUtil.isEmpty(it.next().getLanguage())){
						it.remove();
					}
				}
				mUserProfile.setLearnLanguages(summary.learnLanguages);
				for (Iterator<LanguageProfile> it = summary.teachLanguages.iterator(); it.hasNext();) {
					if(StringUtil.isEmpty(it.next().getLanguage())){
						it.remove();
					}
				}
				mUserProfile.setTeachLanguages(summary.teachLanguages);
			}
			updateLanguagePager();
			
			// Continues the chain: with the current language now chosen, the unit config and
			// lesson summary requests can go out.
			if (mIsMe) {
				loadUnitConfig();
			}
			loadLessonSummary();
			break;

		case CMD_LOAD_USER_LESSON_SUMMARY:
			PublishedUnit publishedLesson = (PublishedUnit) response.getData();
			if (publishedLesson != null && mCurrentLanguage != null) {
				mPublishedMap.put(mCurrentLanguage, publishedLesson);
			}
			updateLessonsUI();
			break;

		case CMD_POKE:
			mProgress.dismiss();
			if (getActivity() != null) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.user_lesson_poke_got).setPositiveButton(R.string.ok, null);
				mDialog = builder.create();
				mDialog.show();
			}
			break;

		case CMD_LOAD_UNIT_CONFIG:
			mProgress.dismiss();
			int code = response.getResultCode();
			// Only result code 0 is accepted, and an empty list is ignored, so the map keeps any
			// earlier list for that language.
			if (code == 0) {
				@SuppressWarnings("unchecked")
				List<UnitData> list = (List<UnitData>) response.getData();
				if (list != null && list.size() > 0) {
					// The map key comes from the data itself, so a reply lands under its own
					// language even if the page changed while it was loading.
					String language = list.get(0).getLanguage();
					mStandardUnitMap.put(language, list);
					updateLessonsUI();
					if(mIsMe){
						checkTutorial();
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onError(Response response) {
		Object tagObject = response.getTag();
		int tag = (Integer) tagObject;
		switch (tag) {
		case CMD_LOAD_USER_LANGUAGE_SUMMARY:
			// The refresh view, whose click calls loadLanguageSummary again, takes over. INVISIBLE
			// keeps the lesson layout's space, so the screen does not jump.
			mRefreshView.setVisibility(View.VISIBLE);
			mLessonLayout.setVisibility(View.INVISIBLE);
			break;
			
		case CMD_LOAD_USER_LESSON_SUMMARY:
			// On failure, whatever is cached for the current language is still drawn, and the poke
			// prompt appears for another user with no cached units.
			updateLessonsUI();
			break;

		case CMD_POKE:
			mProgress.dismiss();
			int errorCode = response.getResultCode();
			// Only the too-frequent error gets a message; any other poke failure just closes the
			// progress dialog.
			if (errorCode == ResultCode.VIEW_POKE_FREQUENT) {
				if (getActivity() != null) {
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setMessage(R.string.user_lesson_poke_frequent).setPositiveButton(R.string.ok, null);
					mDialog = builder.create();
					mDialog.show();
				}
			}
			break;

		case CMD_LOAD_UNIT_CONFIG:
			mProgress.dismiss();
			break;

		default:
			break;
		}
	}
	/**
	 * Sends a local broadcast with the screen bounds of the language pager and of the first unit
	 * row. It is sent only when the publish tutorial flag is unset, the list has rows, and the
	 * host is MeActivity on tab 2.
	 */
	public void checkTutorial() {
		FragmentActivity parent = getActivity();
		if (!SharedPreferenceMD.getTutorialPublishUnit() && mUserUnitAdapter.getCount() > 0
				&& parent != null && parent instanceof MeActivity
				&& ((MeActivity) parent).getCurrentTab() == 2) {
			Rect rect = TutorialUtil.getTargetBounds(mLanguageViewPager);
			Rect rect2=TutorialUtil.getTargetBounds((View) mLanguagePageIndicator);
			// The language rect is stretched down to the indicator's bottom so it covers both the
			// pager and its dots.
			rect.bottom=rect2.bottom;
			Rect rectItem = TutorialUtil.getTargetBounds(mListView);
			// measure the first list item to get its height
			View childView = mUserUnitAdapter.getView(0, null, mListView);
			childView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),                  
			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
			int itemHeight=childView.getMeasuredHeight();
			rectItem.bottom=rectItem.top+itemHeight;
			Intent intent = new Intent(BroadcastUtil.TYPE_TUTORIAL_PUBLISH_LANGUAGE);
			intent.putExtra("language_rect", rect);
			intent.putExtra("unit_rect",rectItem);
			LocalBroadcastManager.getInstance(Controller.getInstance()).sendBroadcast(intent);
		}
	}
     /**
      * Opens the unit's lesson list, passing the unit and the viewed profile as serializable
      * extras.
      */
     private void enterUnitDetailView(UnitData unitData){
    	 Intent intent=new Intent(getActivity(),UserLessonListActivity.class);
    	 Bundle bundle=new Bundle();
    	 bundle.putSerializable("unitData", unitData);
    	 bundle.putSerializable("userProfile", mUserProfile);
    	 intent.putExtras(bundle);
    	 startActivity(intent);
     }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case SELECT_LANGUAGE:
			if (resultCode == Activity.RESULT_OK) {
				List<String> languages = data.getStringArrayListExtra("languages");
				if (languages != null && languages.size() > 0) {
					updateLanguage(languages);
				}
			}
			break;
		default:
			break;
		}
	}
}
