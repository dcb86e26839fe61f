/*
 * Hosts the app's main screen: a TabHost with five tabs, each embedding its own activity, plus a
 * separate chat button and badge, and an overlay layer for step-by-step tutorials. On creation it
 * builds the tabs, registers a local and a system broadcast receiver, and sends asynchronous
 * Controller requests for the login award, a drift bottle and the feeds unread count, then asks
 * ChatMD to refresh the chat unread count. Each reply returns through onSuccess or onError keyed
 * by a CMD_ tag, which drives a chain: the login award dialog must be dismissed before the drift
 * bottle dialog may appear, and a missing cached profile triggers a profile load followed by a
 * language summary load. Broadcasts from the tab activities update badges, switch tabs and place
 * tutorial overlays.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Dialog;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;
import android.widget.Toast;

import com.telrotor.sociallanguage.command.param.LoadFeedsParam;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.TrackUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.TutorialMaskImageView;
import com.telrotor.sociallanguage.vo.DriftBottle;
import com.telrotor.sociallanguage.vo.Feeds;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.HashMap;
import java.util.Map;

/**
 * 底部有5个Tab, 分别为User List, Learning Map, Chat, Me, More Settings
 */
public class TabHomeActivity extends TabActivity implements OnTabChangeListener, IResponseListener {

	private static final String TAG = "TabHomeActivity";
	/**
	 * Indices follow the order tabs are passed to addTab in onCreate (user list, learning map,
	 * chat, me, more), not the ts1 to ts5 numbering, so chat is index 2 although it is built as
	 * ts5.
	 */
	private static final int TAB_USER_LIST     = 0;
	private static final int TAB_LEARNING_MAP  = 1;
	private static final int TAB_CHAT		   = 2;
	private static final int TAB_ME            = 3;           
	private static final int TAB_MORE          = 4;           
	
	
	/**
	 * Window in milliseconds within which a second back press exits; after it the flag set in
	 * onBackPressed is cleared.
	 */
	private static final int BACK_CLICK_DURATION = 2000;
	/**
	 * Tags set on each Request and read back from the Response in onSuccess and onError to tell
	 * which call finished; CMD_DISCARD and CMD_LOAD_LANGUAGES replies reach only the default
	 * branch, which does nothing.
	 */
	private static final int CMD_GET = 0;
	private static final int CMD_DISCARD = 1;
	private static final int CMD_LOAD_FEEDS = 2;
	private static final int CMD_LOGIN_AWARD = 3;
	private static final int CMD_USER_PROFILE = 4;
	private static final int CMD_LOAD_LANGUAGES = 5;
	
	private TabSpec ts1, ts2, ts3, ts4, ts5;
	private boolean doubleBackToExitPressedOnce = false;
	private DriftBottle mBottle = null;
	private DriftBottleDialog mBottleDialog = null;
    private Dialog mDialog = null;
    /**
     * Maps each TabSpec to the badge view inside its indicator, filled by setupTab; only the Me
     * tab's entry (ts3) is read, by showMeBadge.
     */
    private Map<TabSpec,View> mBadgeMap = new HashMap<TabSpec, View>();
    /**
     * Static, so the last unread count carries over to later instances of this activity; the tab
     * touch listener reads it to decide whether re-tapping Me should open the feeds.
     */
    private static int mUnreadFeedsNum = 0; //一开始的时候可能没有加载数据, 先默认用0
    private CoinDialog mCoinDialog = null;
	private TabHost mTabHost = null;
	private ImageButton mChatBtn = null;
	private Button mChatBadge = null;
	private boolean mIsFromPush = false;
	private View mTutorialLayout = null;
	private TutorialMaskImageView mTutorialMask = null;
	private ImageView mTutorialImage = null;
	private ImageView mTutorialBtn = null;
	/**
	 * Holds the unit rectangle from the publish-language broadcast until the user taps the next
	 * button and the second tutorial step needs it.
	 */
	private Rect mTutorialCacheRect = null;
	private ProfileRemindDialog mProfileDialog = null;
    private UserProfile mUserProfile = null;

    /**
     * Handles local broadcasts; the actions tested here are the ones added to the filter in
     * onCreate.
     */
    private BroadcastReceiver mViewMsgReceiver = new BroadcastReceiver() {  
    	
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null) {
				if(action.equals(BroadcastUtil.TYPE_FEEDS_UNREAD)) {
					int unread = intent.getIntExtra("feeds_unread", 0);
					showMeBadge(unread);
				}else if(action.equals(BroadcastUtil.TYPE_NAVIGATE_ME)) {
					// Switching to Me before broadcasting lets the Me activity react to the lesson
					// navigation request.
					mTabHost.setCurrentTab(TAB_ME);
					Intent intent2 = new Intent(BroadcastUtil.TYPE_NAVIGATE_ME_LESSON);
					LocalBroadcastManager.getInstance(TabHomeActivity.this).sendBroadcast(intent2);
				}else if(action.equals(BroadcastUtil.TYPE_CHAT_UNREAD)) {
					int unread = intent.getIntExtra("chat_unread", 0);
					showChatBadge(unread);
				}else if(action.equals(BroadcastUtil.TYPE_NAVIGATE_CHAT)) {
					mTabHost.setCurrentTab(TAB_CHAT);
				}else if(action.equals(BroadcastUtil.UPDATE_DISMISS)) {
					// An update dialog has just closed. mLoginAward still holds the last award, so
					// a positive award that was held back while the update dialog showed is shown
					// now. Otherwise the award counts as dismissed and the drift bottle gets its
					// turn.
					if(mLoginAward <= 0) {
						mAwardDismissed = true;
						showDriftDialog();
					}else {
						showLoginAward(mLoginAward);
					}
				}else if(action.equals(BroadcastUtil.TYPE_TUTORIAL_LM) && (mTabHost.getCurrentTab() == TAB_LEARNING_MAP)) {
					Rect rect = intent.getParcelableExtra("location");
					showLMTutorial(rect);
				}else if(action.equals(BroadcastUtil.TYPE_TUTORIAL_PUBLISH_LANGUAGE) && (mTabHost.getCurrentTab() == TAB_ME)) {
					Rect rect = intent.getParcelableExtra("language_rect");
					mTutorialCacheRect = intent.getParcelableExtra("unit_rect");
					showPublishLanguageTutorial(rect);
				}else if(action.equals(BroadcastUtil.TYPE_TUTORIAL_CLOSE)) {
					hideTutorial();
				} 
			}
		} 
    };
	
	/**
	 * Registered through CompatUtil rather than the local manager; a PUSH_FRONT broadcast reloads
	 * the feed count so the Me badge refreshes.
	 */
	private BroadcastReceiver mPushMsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null && action.equals("PUSH_FRONT")) {
				loadFeeds();
			}
		}
	};
    
    
	private OnTouchListener mOnTabTouchListener = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {
			// Only the finger-up event is examined. Returning false lets TabWidget do its normal
			// switch; returning true consumes the touch so the tab does not change.
			if(event.getAction() == MotionEvent.ACTION_UP) {
				String currentSelectedTag = TabHomeActivity.this.getTabHost().getCurrentTabTag();
				String touchTag = (String) view.getTag();
				Logger.d(TAG, "currentSelectedTag: " + currentSelectedTag + " touchTag: " + touchTag);

				// Learning map is blocked while ModelUtil.checkUserProfile returns true for the
				// current user. The profile reminder dialog is shown and the touch is consumed,
				// even if learning map is already selected.
				if(touchTag.equals(getResources().getString(R.string.tab_learning_map)) && ModelUtil.checkUserProfile(ModelUtil.getMyUserId())){
                    showProfileDialog();
                    return true;
                } else if (currentSelectedTag == null || !currentSelectedTag.equalsIgnoreCase(touchTag)) {
					return false;
				} else {
					// Re-tapping the selected tab is consumed. On Me with unread feeds it also
					// broadcasts a request to show the feeds list.
					String me = TabHomeActivity.this.getResources().getString(R.string.tab_my_profile);
					if (me.equals(currentSelectedTag) && mUnreadFeedsNum > 0) {	//只有在Me中查看好友动态时有用
						Intent intent = new Intent(BroadcastUtil.TYPE_NAVIGATE_ME_FEEDS);
						LocalBroadcastManager.getInstance(Controller.getInstance()).sendBroadcast(intent);
					}
					return true;
				}
			}
			return false;
		}
	};

	private OnClickListener mOnChatClickListener = new OnClickListener(){
		@Override
		public void onClick(View view) {
			// The chat tab's indicator has no icon, and this button switches to chat, doing
			// nothing when chat is already current.
			if(mTabHost.getCurrentTab() != TAB_CHAT) {
				mTabHost.setCurrentTab(TAB_CHAT);
			}
		}
	};


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab_home);

		// A launch marked isFromPush opens on Me and skips the drift bottle load below.
		mIsFromPush = getIntent().getBooleanExtra("isFromPush", false);
        mTabHost = getTabHost();
        mUserProfile = ModelUtil.getMyProfile();

		mChatBtn = (ImageButton) findViewById(R.id.tab_home_chat_btn);
		mChatBtn.setOnClickListener(mOnChatClickListener);
		mChatBadge = (Button) findViewById(R.id.tab_chat_badge);
    	
    	mTutorialLayout = findViewById(R.id.tutorial);
    	mTutorialMask = (TutorialMaskImageView) mTutorialLayout.findViewById(R.id.tutorial_mask);
    	mTutorialImage = (ImageView) mTutorialLayout.findViewById(R.id.tutorial_img);
    	mTutorialBtn = (ImageView) mTutorialLayout.findViewById(R.id.tutorial_btn);

		mTabHost.getTabWidget().setDividerDrawable(null);

        // setupTab gets a fresh TextView as each tab's content, but the setContent(Intent) calls
        // below replace it with an embedded activity. The chat tab passes image id 0, so its
        // indicator gets no icon.
        ts1 = setupTab(new TextView(this), mTabHost, R.drawable.btn_tab_user, getResources().getString(R.string.tab_user_list));
        ts2 = setupTab(new TextView(this), mTabHost, R.drawable.btn_tab_lm, getResources().getString(R.string.tab_learning_map));
        ts3 = setupTab(new TextView(this), mTabHost, R.drawable.btn_tab_me, getResources().getString(R.string.tab_my_profile));
        ts4 = setupTab(new TextView(this), mTabHost, R.drawable.btn_tab_settings, getResources().getString(R.string.tab_settings));
        ts5 = setupTab(new TextView(this), mTabHost, 0, getResources().getString(R.string.tab_chat));
        ts1.setContent(new Intent().setClass(this, UserListActivity.class));
        ts2.setContent(new Intent().setClass(this, LearningMapActivity.class));
        ts3.setContent(new Intent().setClass(this, MeActivity.class));
        ts4.setContent(new Intent().setClass(this, MoreActivity.class));
        ts5.setContent(new Intent().setClass(this, ChatActivity.class));
        // The add order defines the tab indices and must stay in step with the TAB_ constants.
        mTabHost.addTab(ts1);
        mTabHost.addTab(ts2);
		mTabHost.addTab(ts5);
        mTabHost.addTab(ts3);
        mTabHost.addTab(ts4);
        mTabHost.setOnTabChangedListener(this);
		if(mIsFromPush) {
			mTabHost.setCurrentTab(TAB_ME);
		}else {
			mTabHost.setCurrentTab(TAB_USER_LIST);
		}
		// The touch listener is attached only after all tabs are added, so the child count covers
		// all five indicators.
		int numberOfTabs = mTabHost.getTabWidget().getChildCount();
		for(int t = 0; t < numberOfTabs; t++ ) {
			mTabHost.getTabWidget().getChildAt(t).setOnTouchListener(mOnTabTouchListener);
		}
		
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.TYPE_FEEDS_UNREAD);
		filter.addAction(BroadcastUtil.TYPE_NAVIGATE_ME);
		filter.addAction(BroadcastUtil.TYPE_CHAT_UNREAD);
		filter.addAction(BroadcastUtil.TYPE_NAVIGATE_CHAT);
		filter.addAction(BroadcastUtil.UPDATE_DISMISS);
		filter.addAction(BroadcastUtil.TYPE_TUTORIAL_LM);
		filter.addAction(BroadcastUtil.TYPE_TUTORIAL_PUBLISH_LANGUAGE);
		filter.addAction(BroadcastUtil.TYPE_TUTORIAL_CLOSE);
		LocalBroadcastManager.getInstance(this).registerReceiver(mViewMsgReceiver, filter);
		
		IntentFilter pushfilter = new IntentFilter();
		pushfilter.addAction("PUSH_FRONT");
		// Registered on this activity, which is why onDestroy releases it with the activity's own
		// unregisterReceiver rather than the local manager.
		CompatUtil.registerReceiverNotExported(this, mPushMsgReceiver, pushfilter);
		
		// The award and bottle requests run in parallel. showDriftDialog is called from both paths
		// and shows nothing until the award is dismissed and a bottle is present, whichever reply
		// comes last.
		loadLoginAward();
        if(!mIsFromPush) {
        	loadDriftBottle(); //漂流瓶要等积分框关闭后才弹出
        }
		loadFeeds();
		loadUnreadChat();
    }

    @Override
    protected void onStart() {
    	Logger.d(TAG, "onStart");
    	super.onStart();
    	DeviceUtil.showBackStack();
    	Controller.getInstance().onActivityStart(this);
    }
	
    @Override
    protected void onDestroy() {
    	Logger.d(TAG, "onDestroy");
    	super.onDestroy();
    	DeviceUtil.showBackStack();
    	// Both receivers registered in onCreate are released here so no broadcast reaches a
    	// destroyed activity.
    	LocalBroadcastManager.getInstance(this).unregisterReceiver(mViewMsgReceiver);
    	unregisterReceiver(mPushMsgReceiver);
    }

	private void loadFeeds() {
		Request request = new Request();
		request.setTag(CMD_LOAD_FEEDS);
		LoadFeedsParam param = new LoadFeedsParam();
		// Only one item is requested, forced from the remote side; the reply is used just for its
		// unread action count.
		param.index = 0;
		param.count = 1;
		param.forceRemote = true;
		param.category = "ALL";
		request.setData(param);
		Controller.getInstance().go(CommandID.LOAD_FEEDS, request, this);
	}

	private void loadUnreadChat() {
		ChatMD.sendRefreshUnreadNumBroadcast();
	}
    
    private void showMeBadge(int num) {
    	// Stored before the badge lookup, so the touch listener sees the count even when no badge
    	// view is found.
    	mUnreadFeedsNum = num;
    	View badge = mBadgeMap.get(ts3);
    	if(badge != null) {
    		badge.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
    		// The count is clamped to 0..99 for display: 150 shows "99". A negative value sets the
    		// text "0" but the badge stays hidden, since visibility needs num > 0.
    		int min = Math.min(Math.max(0, num), 99);
    		((Button) badge).setText(min + "");
    	}
    }

	private void showChatBadge(int num) {
		mChatBadge.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
		// Same 0..99 clamp as the Me badge; for example 7 shows "7" and 0 hides the badge.
		int min = Math.min(Math.max(0, num), 99);
		mChatBadge.setText(min + "");
	}
    
    private void showLMTutorial(Rect rect) {
    	// The rectangle outlines the learning map element to highlight. TutorialUtil adjusts it
    	// for this activity before it positions both the mask and the image.
    	TutorialUtil.normalizeRect(rect, this);
		//初始化遮罩条件
		mTutorialMask.setType(1, rect);
        mTutorialMask.setBackgroundColor(getResources().getColor(R.color.sl_tutorial_bg));
		
		//初始化说明图片
		mTutorialImage.setImageResource(R.drawable.tutorial_lm);
		// The explanation image sits below the highlighted area: with rect.bottom 400 and a margin
		// of 20 px, its top margin is 420.
		int imgY = rect.bottom + getResources().getDimensionPixelSize(R.dimen.tutorial_img_margin);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = imgY;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mTutorialImage.setLayoutParams(params);
		
		//初始化说明按钮
		mTutorialBtn.setImageResource(R.drawable.tutorial_btn_ok);
		mTutorialBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming records that the learning map tutorial was seen, then hides the
				// overlay.
				SharedPreferenceMD.putTutorialLM(true);
				hideTutorial();
			}
		});
		
		mTutorialLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * First of two publish steps. The language area is highlighted, and the next button moves to
     * showPublishUnitTutorial with the unit rectangle cached by the receiver.
     */
    private void showPublishLanguageTutorial(Rect rect) {
    	TutorialUtil.normalizeRect(rect, this);
    	
		//初始化遮罩条件
    	mTutorialMask = (TutorialMaskImageView) mTutorialLayout.findViewById(R.id.tutorial_mask);
		mTutorialMask.setType(1, rect);
        mTutorialMask.setBackgroundColor(getResources().getColor(R.color.sl_tutorial_bg));
		
		//初始化说明图片
    	mTutorialImage = (ImageView) mTutorialLayout.findViewById(R.id.tutorial_img);
		mTutorialImage.setImageResource(R.drawable.tutorial_publish1_language);
		int imgY = rect.bottom + getResources().getDimensionPixelSize(R.dimen.tutorial_img_margin);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = imgY;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mTutorialImage.setLayoutParams(params);
		
		//初始化说明按钮
		mTutorialBtn.setImageResource(R.drawable.tutorial_btn_next);
		mTutorialBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// mTutorialCacheRect is read at click time, so a newer publish broadcast changes
				// the rectangle used here.
				showPublishUnitTutorial(mTutorialCacheRect);
			}
		});
		
		mTutorialLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Second and last publish step. Confirming records it with putTutorialPublishUnit and hides
     * the overlay.
     */
    private void showPublishUnitTutorial(Rect rect) {
    	TutorialUtil.normalizeRect(rect, this);
    	
		//初始化遮罩条件
    	mTutorialMask = (TutorialMaskImageView) mTutorialLayout.findViewById(R.id.tutorial_mask);
		mTutorialMask.setType(1, rect);
        mTutorialMask.setBackgroundColor(getResources().getColor(R.color.sl_tutorial_bg));
		
		//初始化说明图片
    	mTutorialImage = (ImageView) mTutorialLayout.findViewById(R.id.tutorial_img);
		mTutorialImage.setImageResource(R.drawable.tutorial_publish2_unit);
		int imgY = rect.bottom + getResources().getDimensionPixelSize(R.dimen.tutorial_img_margin);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = imgY;
		params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		mTutorialImage.setLayoutParams(params);
		
		//初始化说明按钮
		mTutorialBtn.setImageResource(R.drawable.tutorial_btn_ok);
		mTutorialBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferenceMD.putTutorialPublishUnit(true);
				hideTutorial();
			}
		});
		
		mTutorialLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Also called on every tab change, so any tutorial step in progress is dropped when the user
     * switches tabs.
     */
    private void hideTutorial() {
    	mTutorialLayout.setVisibility(View.GONE);
    }
    
    //创建TabItem样式
    private TabSpec setupTab(final View view, final TabHost mTabHost, int imageId, final String tag) {
    	final View tabview = createTabView(mTabHost.getContext(), imageId,tag);
    	final View badge = tabview.findViewById(R.id.tab_badge);
    	TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(
    			new TabContentFactory() { 
                     public View createTabContent(String tag) {
                    	 return view; 
                     }
                   });
    	mBadgeMap.put(tabSpec, badge);
    	return tabSpec;
    }
    
    //创建带图标和标题的TabView
    private static View createTabView(final Context context, int imageId, final String text) {
        View view = LayoutInflater.from(context).inflate(R.layout.tab_with_icon, null);
        // The title is stored as the view tag so mOnTabTouchListener can compare it with
        // getCurrentTabTag.
        view.setTag(text);
        ImageView iv = (ImageView) view.findViewById(R.id.tab_img);
        // An image id of 0 leaves the image view as inflated; the chat tab uses this.
        if (iv != null && imageId != 0) {
        	iv.setImageResource(imageId);
        }
        TextView titleText = (TextView) view.findViewById(R.id.tab_title);
        titleText.setText(text);
        return view;
    }

	@Override
	public void onTabChanged(String tabId) {
		Logger.d(TAG, "onTabChanged, tabId: " + tabId);
		// Keeps the chat button's selected state matched to whether the chat tab is current.
		if(mTabHost.getCurrentTab() != TAB_CHAT) {
			mChatBtn.setSelected(false);
		}else {
			mChatBtn.setSelected(true);
		}
		// Entering Me asks the Me activity to show feeds, the same request a re-tap on Me sends
		// when feeds are unread.
		if(mTabHost.getCurrentTab() == TAB_ME) {
			Intent intent = new Intent(BroadcastUtil.TYPE_NAVIGATE_ME_FEEDS);
			LocalBroadcastManager.getInstance(Controller.getInstance()).sendBroadcast(intent);
		}
		hideTutorial();
	}
	
	@Override
	public void onBackPressed() {
		// The first press sets the flag and shows a toast, and a posted runnable clears the flag
		// after 2000 ms. A second press inside that window calls Controller.onDestroy instead of
		// the default back handling.
		if (doubleBackToExitPressedOnce) {
			Controller.getInstance().onDestroy();
		} else {
			this.doubleBackToExitPressedOnce = true;
			String text = getResources().getString(R.string.back_twice_exit);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, BACK_CLICK_DURATION);
		}
	}
	
	private void loadLoginAward() {
		Request request = new Request();
		request.setTag(CMD_LOGIN_AWARD);
		Controller ctl = Controller.getInstance();
		ctl.go(CommandID.LOGIN_AWARD, request, this);
	}

	private void loadDriftBottle() {
		Request request = new Request();
		request.setTag(CMD_GET);
		Controller ctl = Controller.getInstance();
		ctl.go(CommandID.LOAD_DRIFT, request, this);
	}

	@Override
	public void onError(Response response) {
		Logger.d(TAG, "onError");
		// Replies that arrive after the activity starts finishing are skipped, so no dialog is
		// opened on a closing window.
		if(!isFinishing()) {
			// The tag was set as an int on the Request and comes back boxed, hence the Integer
			// cast.
			int tag = (Integer) response.getTag();
			switch (tag) {
			case CMD_LOAD_FEEDS:
				break;
			case CMD_LOGIN_AWARD:
				// A failed award lookup counts as no award, so the drift bottle is released at
				// once.
				mLoginAward = 0;
				mAwardDismissed = true;
				showDriftDialog();
				// The profile load runs only when onCreate found no cached profile. Its reply,
				// success or failure, then triggers loadMyLanguages.
				if(mUserProfile == null){
                    loadData();
                }
				break;
			case CMD_USER_PROFILE:
				loadMyLanguages();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onSuccess(Response response) {
		Logger.d(TAG, "onSuccess");
		if(!isFinishing()) {
			int tag = (Integer) response.getTag();
			switch (tag) {
			case CMD_GET:
				// Stores the bottle. It is shown now only if the award is already dismissed;
				// otherwise mOnAwardOKClick shows it later.
				mBottle = (DriftBottle) response.getData();
				showDriftDialog();
				break;
			case CMD_LOAD_FEEDS:
                // LOAD_FEEDS replies with a two-item array holding the request parameter and the
                // Feeds result; only the unread action count is used.
                Object[] obj = (Object[])response.getData();
                LoadFeedsParam param = (LoadFeedsParam) obj[0];
                Feeds feeds = (Feeds)obj[1];
                if(feeds != null) {
                	showMeBadge(feeds.unreadActionNum);
                }
				break;
			case CMD_LOGIN_AWARD:
				mLoginAward =(Integer) response.getData();
				// A zero or negative award skips the coin dialog and releases the drift bottle
				// directly.
				if(mLoginAward <= 0) {
					mAwardDismissed = true;
					showDriftDialog();
				}else {
					showLoginAward(mLoginAward);
				}
				if(mUserProfile == null){
                    loadData();
                }
				break;
			case CMD_USER_PROFILE:
                loadMyLanguages();
				break;
			default:
				break;
			}
		}
	}
	
	private void showLoginAward(int coin) {
		// Nothing is shown while an update dialog is up; the UPDATE_DISMISS broadcast calls back
		// here with the stored award.
		if(!Controller.getInstance().isUpdateShowing()) {
			Logger.d(TAG, "showLoginAward");
			if(mCoinDialog == null) {
				// The dialog is created once and reused, so repeated calls only refresh its text
				// and coin label.
				mCoinDialog = new CoinDialog(this);
				mCoinDialog.setOnOKListener(mOnAwardOKClick);
			}
			String content = getResources().getString(R.string.award_login, coin + "");
			mCoinDialog.setContent(content);
			mCoinDialog.setCoin("+" + coin);
			if(!mCoinDialog.isShowing()) {
				mCoinDialog.show();
			}
		}
	}
	
	/**
	 * Gates the drift bottle dialog. It turns true on the award OK click, on a non-positive or
	 * failed award, or on UPDATE_DISMISS with no award.
	 */
	private boolean mAwardDismissed = false;
	/**
	 * Keeps the last award so it can be shown again after an update dialog closes.
	 */
	private int mLoginAward = 0;
	private OnClickListener mOnAwardOKClick = new OnClickListener(){
		@Override
		public void onClick(View v) {
			Logger.d(TAG, "mOnAwardOKClick");
			mAwardDismissed = true;
			showDriftDialog();
		}
	};
	
	private void showDriftDialog() {
		// All three conditions must hold; each path that can make one of them true calls this
		// method again.
		if(!Controller.getInstance().isUpdateShowing() && mAwardDismissed && mBottle != null) {
			Logger.d(TAG, "show Drif bottle");
			TrackUtil.setDriftPassive(true);
			if(mBottleDialog == null) {
				mBottleDialog = new DriftBottleDialog(this);
				mBottleDialog.setOnOpenListener(mOnOpenClick);
				mBottleDialog.setOnCloseListener(mOnCloseClick);
			}
			mBottleDialog.setAvatar(mBottle.getAvatar());
			mBottleDialog.setCountry(mBottle.getCountry());
			mBottleDialog.setLanguage(mBottle.getLanguage());
			if(!mBottleDialog.isShowing()) {
				mBottleDialog.show();
			}
		}
	}
	
	private OnClickListener mOnOpenClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the bottle's comment screen. The profile carries only the sender's user id,
			// plus the learn and lesson ids and the bottle itself.
			Intent intent = new Intent(TabHomeActivity.this, CommentActivity.class);
			Bundle bundle = new Bundle();
			UserProfile profile = new UserProfile();
			profile.setUserId(mBottle.getUserId());
			bundle.putSerializable("userProfile", profile);
			bundle.putString("learnId", mBottle.getLearnId());
			bundle.putString("lessonId", mBottle.getLessonId());
			bundle.putBoolean("isDriftingBottle", true);
			bundle.putSerializable("newBottle", mBottle);
			intent.putExtras(bundle);
			startActivity(intent);
			// Clearing the dialog and the bottle keeps a later showDriftDialog call from showing
			// the same bottle again.
			mBottleDialog.dismiss();
			mBottleDialog = null;
			mBottle = null;
		}
	};
	
	private OnClickListener mOnCloseClick = new OnClickListener(){

		@Override
		public void onClick(View view) {
			// Closing sends a discard request for the bottle tagged CMD_DISCARD, whose reply
			// reaches only the default branch, then clears the bottle.
			mBottleDialog.dismiss();
			mBottleDialog = null;
			if(mBottle != null) {
				Request request = new Request();
				request.setTag(CMD_DISCARD);
				request.setData(mBottle.getBottleId());
				Controller ctl = Controller.getInstance();
				ctl.go(CommandID.SUBMIT_DRIFT_DISCARD, request, TabHomeActivity.this);
				mBottle = null;
			}
		}
    };

    private void showProfileDialog(){
        // Created once. blurShow is called only when the dialog is not already visible, so
        // repeated blocked taps on learning map do not stack dialogs.
        if(mProfileDialog == null){
            mProfileDialog = new ProfileRemindDialog(this, R.style.Profiledialog);
            mProfileDialog.setEcitOKListener(mEcitClickListener);
        }
        if(!mProfileDialog.isShowing()) {
            mProfileDialog.blurShow(this);
        }
    }

    private OnClickListener mEcitClickListener = new OnClickListener(){
        public void onClick(View v){
            // The edit button dismisses the reminder and opens the profile completion screen.
            mProfileDialog.dismiss();
            Intent intent = new Intent(TabHomeActivity.this, CompleteProfileDialogActivity.class);
            startActivity(intent);
        }
    };

    /**
     * Requests the current user's profile tagged CMD_USER_PROFILE; the reply continues the chain
     * into loadMyLanguages.
     */
    private void loadData(){
        String userId = ModelUtil.getMyUserId();
        Request request = new Request();
        request.setTag(CMD_USER_PROFILE);
        request.setData(userId);
        Controller ctl = Controller.getInstance();
        ctl.go(CommandID.USER_PROFILE, request, this);
    }

    private void loadMyLanguages() {
        // Takes the user id from SharedPreferenceMD, unlike loadData; when it is null, nothing is
        // requested.
        String userId = SharedPreferenceMD.getUserId();
        if(userId != null) {
            Request request = new Request();
            request.setTag(CMD_LOAD_LANGUAGES);
            request.setData(userId);
            Controller ctl = Controller.getInstance();
            ctl.go(CommandID.USER_LANGUAGE_SUMMARY, request, this);
        }
    }
}
