/*
 * Shows one user's profile in a fragment: avatar, online state, age and gender, location, follow
 * counts, bio, a horizontal photo strip, the top teach and learn language, plus follow, chat, edit
 * and intro-audio controls, with a separate layout when the profile is the user's own. onResume
 * sends tagged requests through doCommand, and onSuccess and onError switch on those tags to store
 * the replies in mUserProfile and the language fields before calling refreshProfileUI or
 * refreshLanguageUI to redraw. The chat button's action depends on the profile's ChatStatus and
 * can invite, accept or reject, or open a private chat. A local broadcast receiver opens that chat
 * once an IM connection succeeds while this tab is visible. The intro audio is first downloaded to
 * a local path and then played through AudioPlayManager, whose messages reset the play button.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sociallanguage.command.param.ChatInviteParam;
import com.telrotor.sociallanguage.command.param.FollowParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.framework.view.BaseFragment;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.PhotoComparator;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.utils.ResourceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.view.base.SmartButton;
import com.telrotor.sociallanguage.view.base.SmartImageButton;
import com.telrotor.sociallanguage.vo.ChatStatus;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.Photo;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;
import com.telrotor.sociallanguage.vo.UserProfile;

import io.rong.imkit.RongIM;

import it.sephiroth.android.library.widget.AbsHListView;
import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserProfileFragment extends BaseFragment{
	
	/**
	 * Request tags; every request below sets one and the reply handlers switch on it, so the
	 * values must stay distinct within this class.
	 */
	private static final int CMD_LOAD_USER_PROFILE = 0;
	private static final int CMD_LOAD_USER_LANGUAGE_SUMMARY = 1;
	private static final int CMD_LOAD_AUDIO = 2;
	private static final int CMD_SUBMIT_FOLLOW = 3;
	private static final int CMD_SEND_INVITE = 4;
	private static final int CMD_LOAD_CHAT_TOKEN = 5;
	private static final int CMD_SEND_ACCEPTION = 6;
	/**
	 * Playback state of the intro audio, changed by mOnPlayClickListener, stopPlay and
	 * mRecognizeHandler.
	 */
	private static final int STATE_IDEL = 0;
	private static final int STATE_PLAYING = 1;
	
	/**
	 * Fraction of screen height used both for the photo strip's height and for each square photo
	 * cell; for a 1920 px screen, (int)(1920 * 0.13) gives 249 px.
	 */
	private static final float PHOTO_LIST_HEIGHT = 0.13f;
	private static final float FOLLOW_BTN_WIDTH = 0.39f;
	
	private View mRootView = null;
	/**
	 * Set by the constructor, restored from saved state, and replaced by every profile reply; most
	 * methods skip their work while it is null.
	 */
	private UserProfile mUserProfile = null;
	/**
	 * True selects the own-profile layout: edit button, nickname and coins are shown; chat,
	 * follow, online status and the follow counts layout are hidden.
	 */
	private boolean mIsMe = false;
	private AQuery aq = null;
	
	private ImageView mOnlineIcon = null;
	private TextView mOnlineText = null;
	private MaskImageView mAvatar = null;
	private ImageView mAvatarBg = null;
	private ImageButton mSelfIntroBtn = null;
	private SmartImageButton mEditBtn = null;
	private SmartButton mChatBtn = null;
	private View mNicknameLayout = null;
	private TextView mNicknameText = null;
	private TextView mCoinText = null;
	private Button mAgeBtn = null;
	private TextView mCityText = null;
	private TextView mFollowingText = null;
	private TextView mFollowerText = null;
	private Button mFollowBtn = null;
	private TextView mBioText = null;
	private PhotoAdapter mPhotoAdapter = null;
	private HListView mPhotoList = null;
	private TextView mBioInMeText = null;
	private View mFollowLayout = null;
	
	private LinearLayout mTeachLayout = null;
	private TextView mStudentText = null;
	private TextView mLikeText = null;
	private ImageView mTeachLanIcon = null;
	
	private LinearLayout mLearnLayout = null;
	private ImageView mLearnLanIcon = null;
	private TextView mTutorText = null;
	private TextView mStarText = null;
	
	/**
	 * Local file path of the downloaded intro audio, set by the CMD_LOAD_AUDIO reply; while empty
	 * the play button stays disabled.
	 */
	private String mIntroNativePath = null;
	
	/**
	 * Supplied by the host through setPagerHanderl; click listeners put a page value in
	 * Message.obj and dispatch it here, and do nothing while it is null.
	 */
	private Handler mPageHandler = null;
	
	private Dialog mDialog = null;
	private ProgressDialog mProgress = null;
	
	/**
	 * Both dialogs are created on first use and reused afterwards.
	 */
	private PopUpDialog mChatDialog = null;
	private ProfileRemindDialog mProfileDialog = null;
	/**
	 * True after onResume and false after onPause or onStop; the broadcast receiver opens a chat
	 * only while this is true.
	 */
	private boolean mIsShowing = true;
	
	/**
	 * OK action of the profile reminder dialog: closes the dialog first, then opens
	 * CompleteProfileDialogActivity.
	 */
	private View.OnClickListener mEcitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mProfileDialog.dismiss();
			Intent intent = new Intent(getActivity(), CompleteProfileDialogActivity.class);
			startActivity(intent);
		}
	};
	
	/**
	 * Chooses the chat action from the current ChatStatus: FRIEND opens a chat, INVITED offers
	 * accept or reject, INVITING does nothing, and any other value sends a new invite.
	 */
	private View.OnClickListener mOnChatBtn = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			if(mUserProfile != null){
				// When this check returns true the reminder dialog is shown and no chat action
				// runs.
				if(ModelUtil.checkUserProfile(ModelUtil.getMyUserId())){
					showProfileDialog();
				}else if(ChatStatus.FRIEND.equals(mUserProfile.getChatStatus())){
					// With an IM instance available the private chat opens at once; otherwise a
					// chat token is requested under a progress dialog, and mViewMsgReceiver opens
					// the chat when a successful RONG_IM_CONNECTION broadcast arrives.
					if(RongIM.getInstance() != null){
				    	RongIM.getInstance().startPrivateChat(getActivity(), mUserProfile.getUserId(), mUserProfile.getNickname());
				    }else{
				    	String content = getResources().getString(R.string.loading_contacts);
						mProgress.setMessage(content);
						mProgress.setCanceledOnTouchOutside(false);
						mProgress.show();
				    	
				    	Request request = new Request();
				    	request.setTag(CMD_LOAD_CHAT_TOKEN);
						doCommand(CommandID.CHAT_TOKEN, request);
				    }
				}else if(ChatStatus.INVITED.equals(mUserProfile.getChatStatus())){
					// Built only once; its buttons call sendChatResponse, which reads mUserProfile
					// at click time, so later profile updates still target the current user.
					if(mChatDialog == null){
						mChatDialog = new PopUpDialog(getActivity());
						String content = getResources().getString(R.string.chat_be_invitied);
						String accept = getResources().getString(R.string.accept);
						String reject = getResources().getString(R.string.reject);
						mChatDialog.setHasCancel(true)
						.setCancelText(reject)
						.setText(content)
						.setOKText(accept)
						.setOnCancelListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sendChatResponse(false);
							}
						}).setOnOKListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sendChatResponse(true);
							}
						});
		
			        }
					
					if(!mChatDialog.isShowing()){
						mChatDialog.show();
					}
				}else if(ChatStatus.INVITING.equals(mUserProfile.getChatStatus())){
					// An invite is already pending; refreshProfileUI also disables the button in
					// this state.
					return;
				}else{
					// Reached for NORMAL, null or any unlisted status.
					sendInviteChat();
				}
			}
		}
	};
	
	/**
	 * Main-thread handler used by dispatchTutorial to delay its broadcast.
	 */
	private Handler mTimerHandler = new Handler();
	private View.OnClickListener mOnContactClick = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// dispatchMessage runs the handler's handling code synchronously on the calling thread
			// instead of queueing the message.
			if(mPageHandler != null){
				Message msg = new Message();
				// The page value depends on the host: 2 inside UserProfileActivity, 3 in any other
				// activity.
				if(getActivity() instanceof UserProfileActivity){
					msg.obj = 2;
				}else{
					msg.obj = 3;
				}
				mPageHandler.dispatchMessage(msg);
			}
		}
	};
	
	private View.OnClickListener mOnTeachClick = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// Ignored on the own profile; otherwise sends 1 inside UserProfileActivity and 2
			// elsewhere.
			if(!mIsMe && mPageHandler != null){
				Message msg = new Message();
				if(getActivity() instanceof UserProfileActivity){
					msg.obj = 1;
				}else{
					msg.obj = 2;
				}
				mPageHandler.dispatchMessage(msg);
			}
		}
	};
	
	private View.OnClickListener mOnLearnClick = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
		}
	};
	
	/**
	 * Decides whether this fragment's tab is the current one: tab 0 in UserProfileActivity, tab 1
	 * in MeActivity; in any other host isCurrentTab stays false and the broadcast is ignored.
	 */
	private BroadcastReceiver mViewMsgReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action != null){
				boolean isCurrentTab = false;
				FragmentActivity parent = getActivity();
				if(parent != null && parent instanceof UserProfileActivity){
					if(((UserProfileActivity)parent).getCurrentTab() == 0){
						isCurrentTab = true;
					}else{
						isCurrentTab = false;
					}
				}else if(parent != null && parent instanceof MeActivity){
					if(((MeActivity)parent).getCurrentTab() == 1){
						isCurrentTab = true;
					}else{
						isCurrentTab = false;
					}
				}
				
				if(action.equals(BroadcastUtil.RONG_IM_CONNECTION) && isCurrentTab){
					// Opens a chat only while visible, for a profile with an id that is not the
					// user's own; a missing "success" extra counts as failure.
					if(mIsShowing
						&& mUserProfile != null
						&& mUserProfile.getUserId() != null
						&& !mUserProfile.getUserId().equals(ModelUtil.getMyUserId())){
					    boolean success = intent.getBooleanExtra("success", false);
					    if(success){
					    	RongIM.getInstance().startPrivateChat(getActivity(), mUserProfile.getUserId(), mUserProfile.getNickname());
					    }else{
					    	Logger.d(tag, "mViewMsgReceiver, RONG_IM_CONNECTION failed! ");
					    	Toast.makeText(Controller.getInstance(), R.string.chat_connect_failed, Toast.LENGTH_LONG).show();
					    }
					}
				}
			}
		}
		
	};
	
	/**
	 * Public no-argument constructor the framework uses when it recreates the fragment; the
	 * profile and mIsMe then come from the saved bundle in onCreateView.
	 */
	public UserProfileFragment(){
		super();
	}
	
	/**
	 * Normal entry point: the profile to show and whether it belongs to the current user.
	 */
	public UserProfileFragment(UserProfile profile, boolean isMe){
		super();
		mUserProfile = profile;
		mIsMe = isMe;
	}
	
	/**
	 * set PagehanderlListener.
	 * @param pageChangeHandler
	 */
	public void setPagerHanderl(Handler pageChangeHandler){
		// Replaces any earlier handler; passing null turns the page-switch clicks into no-ops.
		mPageHandler = pageChangeHandler;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		// Saved so that a fragment rebuilt through the no-argument constructor gets its profile
		// back; UserProfile must be Serializable for this call.
		outState.putSerializable("mUserProfile", mUserProfile);
		outState.putBoolean("mIsMe", mIsMe);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		// Each key is restored only if present, so values from the constructor survive a bundle
		// without them.
		if(savedInstanceState != null){
			if(savedInstanceState.containsKey("mUserProfile")){
				mUserProfile = (UserProfile)savedInstanceState.getSerializable("mUserProfile");
			}
			if(savedInstanceState.containsKey("mIsMe")){
				mIsMe = savedInstanceState.getBoolean("mIsMe");
			}
		}
		
		int screenHeight = DeviceUtil.screenHeight();
		DeviceUtil.screenWidth();
		
		mRootView = inflater.inflate(R.layout.user_profile_profile2, container, false);
		mOnlineIcon = (ImageView)mRootView.findViewById(R.id.user_profile_online_icon);
		mOnlineText = (TextView)mRootView.findViewById(R.id.user_profile_online_text);
		
		aq = new AQuery(getActivity());
		mAvatar = (MaskImageView)mRootView.findViewById(R.id.user_profile_avatar);
		// Opens the gallery with a single-entry list holding the full avatar URL at position 0;
		// nothing happens while the profile or its avatar is null.
		mAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserProfile != null && mUserProfile.getAvatar() != null){
					ArrayList<String> urlList = new ArrayList<String>();
					urlList.add(mUserProfile.getAvatar());
					
					Intent intent = new Intent(getActivity(),BigPhotoGallaryActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("urlList", urlList);
					b.putInt("position", 0);
				    intent.putExtras(b);
				    startActivity(intent);
				    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});
		mAvatarBg = (ImageView)mRootView.findViewById(R.id.user_profile_avatar_bg);
		mSelfIntroBtn = (ImageButton)mRootView.findViewById(R.id.user_profile_self_intro_btn);
		mSelfIntroBtn.setOnClickListener(mOnPlayClickListener);
		
		mNicknameLayout = mRootView.findViewById(R.id.user_profile_nickname_me_layout);
		mNicknameText = (TextView)mRootView.findViewById(R.id.user_profile_nickname_me);
		mCoinText = (TextView)mRootView.findViewById(R.id.user_profile_coin_text);
		
		mAgeBtn = (Button)mRootView.findViewById(R.id.user_profile_age_gender);
		mCityText = (TextView)mRootView.findViewById(R.id.user_profile_city);
		mFollowingText = (TextView)mRootView.findViewById(R.id.user_profile_following_num);
		mFollowingText.setOnClickListener(mOnContactClick);
		
		mFollowerText = (TextView)mRootView.findViewById(R.id.user_profile_follower_num);
		mFollowerText.setOnClickListener(mOnContactClick);
		
		mFollowBtn = (Button)mRootView.findViewById(R.id.user_profile_follow_btn);
		
		// Hides the follow button only on the own profile; otherwise its visibility comes from the
		// layout.
		if(mIsMe){
			mFollowBtn.setVisibility(mIsMe ? View.GONE : View.VISIBLE);
		}
		mFollowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection flips before the request is sent, so the label shows the requested
				// state at once; the next refreshProfileUI resets it from the server's
				// isFollowing.
				if(ModelUtil.checkUserProfile(ModelUtil.getMyUserId())){
					showProfileDialog();
				}else{
					mFollowBtn.setSelected(!mFollowBtn.isSelected());
					submitFollowStatus(mFollowBtn.isSelected());
					if(mFollowBtn.isSelected()){
						mFollowBtn.setText(R.string.user_profile_follow_btn_selected);
					} else {
						mFollowBtn.setText(R.string.user_profile_follow_btn);
					}
				}
			}
		});
		
		mBioText = (TextView)mRootView.findViewById(R.id.user_profile_bio);
		mBioInMeText = (TextView)mRootView.findViewById(R.id.user_profile_bio_me);
		mFollowLayout = mRootView.findViewById(R.id.user_profile_follow_layout);
		mEditBtn = (SmartImageButton)mRootView.findViewById(R.id.user_profile_edit_btn);
		mEditBtn.setVisibility(mIsMe ? View.VISIBLE : View.GONE);
		
		// Uses the same reminder check as chat and follow; otherwise opens the editor with the
		// current profile, which can be null.
		mEditBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ModelUtil.checkUserProfile(ModelUtil.getMyUserId())){
					showProfileDialog();
				}else{
					Intent intent = new Intent(getActivity(), EditProfileActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("userProfile", mUserProfile);
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		});
		
		mChatBtn = (SmartButton)mRootView.findViewById(R.id.user_profile_chat_btn);
		mChatBtn.setVisibility(mIsMe ? View.GONE : View.VISIBLE);
		mChatBtn.setOnClickListener(mOnChatBtn);
		
		mPhotoList = (HListView)mRootView.findViewById(R.id.user_profile_photo_list);
		// Initial strip height; refreshProfileUI sets it again, collapsing the strip to 0 when
		// there are no photos.
		int photoListHeight = (int)(screenHeight * PHOTO_LIST_HEIGHT);
		mPhotoList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, photoListHeight));
		// Starts with a null list, so the strip shows no cells until refreshProfileUI supplies
		// URLs.
		mPhotoAdapter = new PhotoAdapter(getActivity(), null);
		mPhotoList.setAdapter(mPhotoAdapter);
		// Sends every full-size photo URL together with the tapped position; the strip shows the
		// same photos in the same order, so the index points at the tapped photo.
		mPhotoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(mUserProfile != null && mUserProfile.getPhotos() != null){
					ArrayList<String> urlList = new ArrayList<String>();
					for(Photo p: mUserProfile.getPhotos()){
						urlList.add(p.url);
					}
					
					Intent intent = new Intent(getActivity(),BigPhotoGallaryActivity.class);
					Bundle b = new Bundle();
					b.putSerializable("urlList", urlList);
					b.putInt("position", position);
				    intent.putExtras(b);
				    startActivity(intent);
				    getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
				}
			}
		});
		
		mTeachLayout = (LinearLayout)mRootView.findViewById(R.id.user_profile_teach_layout);
		// The layout uses mOnTeachClick, while the text views inside it and the student count use
		// mOnContactClick.
		mTeachLayout.setOnClickListener(mOnTeachClick);
		View teachTextsView = mRootView.findViewById(R.id.user_profile_teach_text_layout);
		teachTextsView.setOnClickListener(mOnContactClick);
		mStudentText = (TextView)mRootView.findViewById(R.id.user_profile_teach_students_num);
		mStudentText.setOnClickListener(mOnContactClick);
		mTeachLanIcon = (ImageView)mRootView.findViewById(R.id.user_profile_teach_img);
		mLikeText = (TextView)mRootView.findViewById(R.id.user_profile_like_num);
		
		mLearnLayout = (LinearLayout)mRootView.findViewById(R.id.user_profile_learn_layout);
		mLearnLayout.setOnClickListener(mOnLearnClick);
		mLearnLanIcon = (ImageView)mRootView.findViewById(R.id.user_profile_learn_img);
		View learnTextsView = mRootView.findViewById(R.id.user_profile_learn_text_layout);
		learnTextsView.setOnClickListener(mOnContactClick);
		mTutorText = (TextView)mRootView.findViewById(R.id.user_profile_teach_tutors_num);
		mTutorText.setOnClickListener(mOnContactClick);
		mStarText = (TextView)mRootView.findViewById(R.id.user_profile_star_num);
		
		// One progress dialog shared by every request that shows progress; the reply handlers
		// dismiss it.
		mProgress = new ProgressDialog(getActivity());
		
		//message receiver
		IntentFilter filter = new IntentFilter();
		filter.addAction(BroadcastUtil.RONG_IM_CONNECTION);
		// Registered here with the activity and unregistered in onDestroy with the application
		// context; LocalBroadcastManager.getInstance returns the same per-process manager for
		// either.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mViewMsgReceiver, filter);
		
		// Draws whatever profile is already known before any reply arrives; both methods do
		// nothing while mUserProfile is null.
		refreshProfileUI();
		refreshLanguageUI();
		return mRootView;
	}
	
	@Override
	public void onDestroy(){
		// Stops any intro playback so it does not keep playing after the fragment is gone.
		AudioPlayManager.getInstance().stopPlayback();
		LocalBroadcastManager.getInstance(Controller.getInstance()).unregisterReceiver(mViewMsgReceiver);
		super.onDestroy();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		//load profile
		loadProfile();
		//load languages
		loadLanguageSummary();
		//load audio
		loadIntroAudio();
		
		mIsShowing = true;
	}
	
	@Override
	public void onStop(){
		super.onStop();
		mIsShowing = false;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		mIsShowing = false;
	}
	
	/**
	 * Replaces the shown profile and reloads it; the intro audio is reloaded later, because the
	 * profile reply calls loadIntroAudio.
	 */
	public void update(UserProfile profile){
		mUserProfile = profile;
		loadProfile();
		loadLanguageSummary();
	}
	
	private void refreshProfileUI(){
		if(mUserProfile != null){
			
			//avatar
			String avatar = mUserProfile.getAvatarSmall();
			if(StringUtil.isEmpty(avatar)){
				avatar = mUserProfile.getAvatarMiddle();
			}
			if(StringUtil.isEmpty(avatar)){
				avatar = mUserProfile.getAvatar();
			}
			
			// Loads with memory and file caching on; the callback sets whatever bitmap comes back
			// on the view it was given.
			aq.id(mAvatar).image(avatar, true, true, 0, 0, new BitmapAjaxCallback(){
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm,
						AjaxStatus status) {
					iv.setImageBitmap(bm);
				}
			});
			
			//online status
			if(mIsMe){
				mOnlineIcon.setVisibility(View.GONE);
				mOnlineText.setVisibility(View.GONE);
			} else {
				mOnlineIcon.setVisibility(View.VISIBLE);
				mOnlineText.setVisibility(View.VISIBLE);
				// The formatted last-active text is shown only in the offline branch.
				String lastActive = StringUtil.parseOnlineDate(mUserProfile.getLastActive());
				if(StringUtil.isOnline(mUserProfile.getLastActive())){
					mOnlineIcon.setImageResource(R.drawable.icon_online);
					mOnlineText.setText(R.string.online);
					mOnlineText.setTextColor(getResources().getColor(R.color.sl_profile_online_text));
				}else{
					mOnlineIcon.setImageResource(R.drawable.icon_offline);
					mOnlineText.setText(lastActive);
					mOnlineText.setTextColor(getResources().getColor(R.color.sl_profile_offline_text));
				}
			}
			
			//self intro
			if(StringUtil.isEmpty(mIntroNativePath)){
				mSelfIntroBtn.setEnabled(false);
			}else{
				mSelfIntroBtn.setEnabled(true);
			}
			
			//avatar background
			if(mUserProfile.getGender() == 0){
				mAvatarBg.setImageResource(R.drawable.icon_avatar_bg_female) ;
			}else{
				mAvatarBg.setImageResource(R.drawable.icon_avatar_bg_male) ;
			}
			
			if(mIsMe){
				mNicknameLayout.setVisibility(View.VISIBLE);
				mNicknameText.setText(mUserProfile.getNickname());
				mCoinText.setText("" + mUserProfile.getCoin());
			}else{
				mNicknameLayout.setVisibility(View.GONE);
			}
			
			//age
			int dob = mUserProfile.getDob();
			// A dob of 0 or less leaves the previous age text on the button.
			if(dob > 0){
				int age = StringUtil.dob2Age(dob);
				mAgeBtn.setText(age + "");
			}
			
			//gender
			int gender = mUserProfile.getGender();
			if(gender == 0){
				mAgeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_user_profile_gender_female, 0);
				mAgeBtn.setBackgroundResource(R.drawable.btn_gender_bg_red);
			}else{
				mAgeBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_user_profile_gender_male, 0);
				mAgeBtn.setBackgroundResource(R.drawable.btn_gender_bg_blue);
			}
			// Padding is set again after setBackgroundResource, because a new background can
			// replace the view's padding with the drawable's own padding.
			int agePadding = (int)Controller.getInstance().getResources().getDimension(R.dimen.user_profile_age_padding);
			mAgeBtn.setPadding(agePadding, 0, agePadding, 0);
			
			//city & country
			String city = mUserProfile.getCity();
			String country = mUserProfile.getCountry();
			// Builds "country, city" when both exist, for example country "Chile" and city
			// "Santiago" give "Chile, Santiago"; with only one part that part alone is shown, and
			// with neither the text is empty.
			String location = "";
			if(!StringUtil.isEmpty(country)){
				location += country;
				if(!StringUtil.isEmpty(city)){
					location += ", "+city;
				}
			}else if(!StringUtil.isEmpty(city)){
				location += city;
			}
			mCityText.setText(location);
			
			
			//followers
			mFollowerText.setText(""+mUserProfile.getFollowerNum());
			
			//following
			mFollowingText.setText(""+mUserProfile.getFollowingNum());
			
			
			// Overwrites any local toggle with the server's follow state on every refresh.
			if(!mUserProfile.isFollowing()){
				mFollowBtn.setSelected(false);
				mFollowBtn.setText(R.string.user_profile_follow_btn);
			} else {
				mFollowBtn.setSelected(true);
				mFollowBtn.setText(R.string.user_profile_follow_btn_selected);
			}
			
			// Chat button per status: FRIEND enabled "chat", INVITING disabled "submitted",
			// INVITED enabled "be invited", anything else enabled "invite".
			if(ChatStatus.FRIEND.equals(mUserProfile.getChatStatus())){
				mChatBtn.setEnabled(true);
				mChatBtn.setText(R.string.user_profile_chat);
			}else if(ChatStatus.INVITING.equals(mUserProfile.getChatStatus())){
				mChatBtn.setEnabled(false);
				mChatBtn.setText(R.string.user_profile_invite_submitted);
			}else if(ChatStatus.INVITED.equals(mUserProfile.getChatStatus())){
				mChatBtn.setEnabled(true);
				mChatBtn.setText(R.string.user_profile_be_invited);	
			}else{
				//Normal
				mChatBtn.setEnabled(true);
				mChatBtn.setText(R.string.user_profile_invite_chat);
			}
			
			
			//bio
			String bio = mUserProfile.getBio();
			// A null or empty bio leaves both bio views showing their previous text.
			if(bio != null && bio.length() > 0){
				mBioText.setText(bio);
				mBioInMeText.setText(bio);
			}
			if(mIsMe){
				mBioText.setVisibility(View.GONE);
				mBioInMeText.setVisibility(View.VISIBLE);
				mFollowLayout.setVisibility(View.GONE);
			}else{
				mBioText.setVisibility(View.VISIBLE);
				mBioInMeText.setVisibility(View.GONE);
				mFollowLayout.setVisibility(View.VISIBLE);
			}
			
			
			List<String> photoURLs = new ArrayList<String>();
			ArrayList<Photo> photos = mUserProfile.getPhotos();
			// Photos are sorted with PhotoComparator before the strip is filled with the small
			// URLs in that order; with no photos the strip is collapsed to height 0 and gets an
			// empty list.
			if(photos != null && photos.size() > 0){
				//sort
				PhotoComparator cmpt = new PhotoComparator();
				Collections.sort(photos, cmpt);
				
				int screenHeight = DeviceUtil.screenHeight();
				int photoListHeight = (int)(screenHeight * PHOTO_LIST_HEIGHT);
				mPhotoList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, photoListHeight));
				
				for(Photo photo: photos){
					photoURLs.add(photo.urlSmall);
				}
				Logger.d(tag, "************* has photo ************");
			} else {
				Logger.d(tag, "************* NO photo ************");
				mPhotoList.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
			}
			mPhotoAdapter.setList(photoURLs);
			
			//start tutorial
			dispatchTutorial();
		}
	}
	
	private void showProfileDialog(){
		// Created once with the Profiledialog style and shown with blurShow only when it is not
		// already showing.
		if(mProfileDialog == null){
			mProfileDialog = new ProfileRemindDialog(getActivity(),R.style.Profiledialog);
			mProfileDialog.setEcitOKListener(mEcitClickListener);
		}
		if(!mProfileDialog.isShowing()){
			mProfileDialog.blurShow(getActivity());
	    }
	}
	
	/**
	 * Sends ACCEPT or REJECT for the shown user; onSuccess reads this param back from the reply to
	 * decide the new chat status.
	 */
	private void sendChatResponse(boolean accept){
		Request request = new Request();
		request.setTag(CMD_SEND_ACCEPTION);
		ChatInviteParam param = new ChatInviteParam();
		// Assumes mUserProfile is set, which holds because this is only reached from the INVITED
		// dialog opened for a non-null profile.
		param.targetUserId = mUserProfile.getUserId();
		String content = "";
		if(accept){
			param.category = "ACCEPT";
			content = getResources().getString(R.string.uploading_chat_accept);
		}else{
			param.category = "REJECT";
			content = getResources().getString(R.string.uploading_chat_reject);
		}
		
		mProgress.setMessage(content);
		mProgress.setCanceledOnTouchOutside(false);
		mProgress.show();
	
		request.setData(param);
		doCommand(CommandID.CHAT_INVITE, request);
	}
	
	private void submitFollowStatus(boolean follow){
		// Without a profile there is no target id, so the toggle is not sent.
		if(mUserProfile != null){
			String userId = mUserProfile.getUserId();
			Request request = new Request();
			request.setTag(CMD_SUBMIT_FOLLOW);
			FollowParam param = new FollowParam();
			param.targetUserId = userId;
			param.follow = follow;
			request.setData(param);
			doCommand(CommandID.SUBMIT_FOLLOW, request);
		}
	}
	
	private void refreshLanguageUI(){
		if(mUserProfile != null){
			// Shows the teach language with the highest like count; the strict > keeps the first
			// of equal values, so likes 5, 9, 9 select the second entry.
			ArrayList<LanguageProfile> teachList = mUserProfile.getTeachLanguages();
			Drawable d = null;
			if(teachList != null && teachList.size() > 0){
				mTeachLayout.setVisibility(View.VISIBLE);
				LanguageProfile profile = teachList.get(0);
				for(LanguageProfile languageProfile : teachList){
					if(languageProfile.getLikeNum() > profile.getLikeNum()){
						profile = languageProfile;
					}
				}
				Drawable d1 = ResourceUtil.getLanguageIconDrawable(profile.getLanguage());
				mTeachLanIcon.setImageDrawable(d1);
				mStudentText.setText(""+profile.getStudentNum());
				mLikeText.setText(""+profile.getLikeNum());
				
				
				//start tutorial
				dispatchTutorial();
			}else{
				// With no teach languages, shows the icon for a null language and zero counts; the
				// layout's visibility is left unchanged.
				d = ResourceUtil.getLanguageIconDrawable(null);
				mTeachLanIcon.setImageDrawable(d);
				mStudentText.setText("0");
				mLikeText.setText("0");
			}
			
			ArrayList<LanguageProfile> learnList = mUserProfile.getLearnLanguages();
			// Same choice for learn languages, ranked by star count.
			if(learnList != null && learnList.size() > 0){
				mLearnLayout.setVisibility(View.VISIBLE);
				LanguageProfile profile = learnList.get(0);
				for(LanguageProfile languageProfile : learnList){
					if(languageProfile.getStarNum() > profile.getStarNum()){
						profile = languageProfile;
					}
				}
				d = ResourceUtil.getLanguageIconDrawable(profile.getLanguage());
				mLearnLanIcon.setImageDrawable(d);
				mTutorText.setText(""+profile.getTutorNum());
				mStarText.setText(""+profile.getStarNum());
				
			}else{
				d = ResourceUtil.getLanguageIconDrawable(null);
				mLearnLanIcon.setImageDrawable(d);
				mTutorText.setText("0");
				mStarText.setText("0");
			}
		}
	}
	
	private void dispatchTutorial(){
		Logger.d(tag, "dispatchTutorial");
		// The bounds are read in the delayed runnable, 200 ms later on the main thread, giving
		// layout a chance to run first.
		View tutorialTarget = mRootView.findViewById(R.id.user_profile_teach_lan_layout);
		tutorialTarget.getWidth();
		
		mTimerHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				View tutorialTarget = mRootView.findViewById(R.id.user_profile_teach_lan_layout);
				Rect rect = TutorialUtil.getTargetBounds(tutorialTarget);
				Intent intent = new Intent(BroadcastUtil.TYPE_PROFILE_ACTION_TUTORIAL);
				intent.putExtra("location", rect);
				// mTeachLanguages is null until the language summary reply has arrived.
				intent.putExtra("mTeachLanguages", mTeachLanguages);
				LocalBroadcastManager.getInstance(Controller.getInstance()).sendBroadcast(intent);
			}
		}, 200);
	}
	
	private void loadProfile(){
		// With no profile yet but mIsMe set, loads the current user's own id; with neither, sends
		// nothing.
		if(mUserProfile != null || mIsMe){
			String userId;
			if(mUserProfile != null){
				userId = mUserProfile.getUserId();
			}else{
				userId = ModelUtil.getMyUserId();
			}
			Request request = new Request();
			request.setTag(CMD_LOAD_USER_PROFILE);
			request.setData(userId);
			doCommand(CommandID.USER_PROFILE, request);
		}
	}
	
	private void loadLanguageSummary(){
		// Needs a profile for the user id; the reply replaces both language lists.
		if(mUserProfile != null){
			String userId = mUserProfile.getUserId();
			
			Request request = new Request();
			request.setTag(CMD_LOAD_USER_LANGUAGE_SUMMARY);
			request.setData(userId);
			doCommand(CommandID.USER_LANGUAGE_SUMMARY, request);
		}
	}
	
	private void loadIntroAudio(){
		// Requested only when the profile has a non-empty intro URL; the list holds that one URL,
		// and onSuccess uses the first returned path.
		if(mUserProfile != null){
			String introURL = mUserProfile.getIntro();
			if(!StringUtil.isEmpty(introURL)){
				Request request = new Request();
				request.setTag(CMD_LOAD_AUDIO);
				List<String> audioFiles = new ArrayList<String>();
				audioFiles.add(introURL);
				request.setData(audioFiles);
				doCommand(CommandID.LOAD_AUDIO_FILES, request);
			}
		}
	}
	
	private void sendInviteChat(){
		if(mUserProfile != null){
			String content = Controller.getInstance().getResources().getString(R.string.uploading_chat_invite);
			mProgress.setMessage(content);
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.show();
			
			// The button switches to "submitted" before the reply arrives; onError restores the
			// invite state if sending fails.
			mChatBtn.setEnabled(false);
			mChatBtn.setText(R.string.user_profile_invite_submitted);
			
			Request request = new Request();
			request.setTag(CMD_SEND_INVITE);
			ChatInviteParam param = new ChatInviteParam();
			param.category = "INVITE";
			param.targetUserId = mUserProfile.getUserId();
			request.setData(param);
			doCommand(CommandID.CHAT_INVITE, request);
		}
	}
	
	@Override
	public void onSuccess(Response response){
		super.onSuccess(response);
		// Every request in this class sets an Integer tag, so this unboxing holds.
		// CMD_SUBMIT_FOLLOW has no case here, so its reply changes nothing on screen.
		// CMD_LOAD_CHAT_TOKEN only closes the loading dialog.
		int tag = (Integer)response.getTag();
		switch(tag){
			case CMD_LOAD_USER_PROFILE:{
				// The profile reply replaces mUserProfile entirely, then the screen is redrawn and
				// the audio reloaded from the new data.
				mProgress.dismiss();
				mUserProfile = (UserProfile)response.getData();
				//load profile
				refreshProfileUI();
				
				//load audio
				loadIntroAudio();
				
				FragmentActivity parent = getActivity();
				// Passes the fresh profile to the host when it is UserProfileActivity.
				if(parent != null && parent instanceof UserProfileActivity){
					((UserProfileActivity)parent).updateProfile(mUserProfile);
				}
				
				//my profile
				boolean isMyProfile = (mUserProfile != null && mUserProfile.getUserId() != null 
						&& mUserProfile.getUserId().equals(ModelUtil.getMyUserId()));
				// For the user's own profile, when the register-profile flag is false, shows a
				// non-cancelable alert whose only button opens the profile editor.
				if(!TutorialUtil.getRegisterProfileSuccess() && isMyProfile && getActivity() != null){
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					String message = getResources().getString(R.string.register_profile_failed);
					builder.setMessage(message)
						   .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(getActivity(), EditProfileActivity.class);
									Bundle bundle = new Bundle();
									bundle.putSerializable("userProfile", mUserProfile);
									intent.putExtras(bundle);
									startActivity(intent);
								}
							});
					mDialog = builder.create();
					mDialog.setCancelable(false);
					mDialog.show();
				}
				break;
			}
			case CMD_LOAD_USER_LANGUAGE_SUMMARY:{
				UserLanguageSummary summary = (UserLanguageSummary)response.getData();
				// Applied only when both lists are present; they are kept in the fields, which
				// dispatchTutorial reads, and copied into the profile for refreshLanguageUI.
				if(mUserProfile != null && summary != null && summary.learnLanguages != null && summary.teachLanguages != null){
					mLearnLanguages = summary.learnLanguages;
					mTeachLanguages = summary.teachLanguages;
					mUserProfile.setLearnLanguages(summary.learnLanguages);
					mUserProfile.setTeachLanguages(summary.teachLanguages);
					refreshLanguageUI();
				}
				break;
			}
			case CMD_LOAD_AUDIO:{
				List<String> audios = (List<String>)response.getData();
				// An empty or null list leaves the previous path and button state untouched.
				if(audios != null && audios.size() > 0){
					mIntroNativePath = audios.get(0);
					if(StringUtil.isEmpty(mIntroNativePath)){
						mSelfIntroBtn.setEnabled(false);
					}else{
						mSelfIntroBtn.setEnabled(true);
					}
				}
				break;
			}
			case CMD_SEND_INVITE:{
				mProgress.dismiss();
				Toast.makeText(Controller.getInstance(), R.string.chat_invite_success, Toast.LENGTH_LONG).show();
				break;
			}
			case CMD_LOAD_CHAT_TOKEN:{
				mProgress.dismiss();
				break;
			}
			case CMD_SEND_ACCEPTION:{
				mProgress.dismiss();
				// The reply data is an Object[] whose first element is the ChatInviteParam that
				// was sent; ACCEPT sets FRIEND, and anything else, including a null param, sets
				// NORMAL.
				Object[] resultData = (Object[])response.getData();
				ChatInviteParam param = (ChatInviteParam) resultData[0];
				if(param != null && "ACCEPT".equals(param.category)){
					if(mUserProfile != null){
						mUserProfile.setChatStatus(ChatStatus.FRIEND);
					}
					mChatBtn.setEnabled(true);
					mChatBtn.setText(R.string.user_profile_chat);
				}else{
					if(mUserProfile != null){
						mUserProfile.setChatStatus(ChatStatus.NORMAL);
					}
					mChatBtn.setEnabled(true);
					mChatBtn.setText(R.string.user_profile_invite_chat);
				}
				break;
			}
		}
	}
	
	@Override
	public void onError(Response response){
		super.onError(response);
		// Progress is dismissed for every failed request, whichever tag it had.
		mProgress.dismiss();
		
		int tag = (Integer)response.getTag();
		switch(tag){
			// Puts the chat button back in the invite state that sendInviteChat replaced before
			// sending.
			case CMD_SEND_INVITE:{
				Toast.makeText(Controller.getInstance(), R.string.chat_invite_failed, Toast.LENGTH_LONG).show();
				mChatBtn.setEnabled(true);
				mChatBtn.setText(R.string.user_profile_invite_chat);
				break;
			}
			// Only a toast; the chat button and status stay as they were.
			case CMD_SEND_ACCEPTION:{
				Toast.makeText(Controller.getInstance(), R.string.operation_failed, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}
	
	/**
	 * Filled only by the language summary reply.
	 */
	private ArrayList<LanguageProfile> mLearnLanguages = null;
	private ArrayList<LanguageProfile> mTeachLanguages = null;
	/**
	 * Starts idle; only the play listener sets STATE_PLAYING.
	 */
	private int mState = STATE_IDEL;
	
	/**
	 * Toggles on the button's selected state: unselected starts playback, stopping any running one
	 * first; selected stops it.
	 */
	private View.OnClickListener mOnPlayClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(mIntroNativePath != null){
				if(!mSelfIntroBtn.isSelected()){//play
					if(mState == STATE_PLAYING){
						stopPlay();
					}
					mSelfIntroBtn.setSelected(true);
					
					// The sampling rate is derived from the file name after the last "/", for
					// example "/data/intro.amr" gives "intro.amr".
					String fileName = mIntroNativePath.substring(mIntroNativePath.lastIndexOf("/")+1);
					int samplingRate = RecognizeUtil.getAudioSamplingRate(fileName);
					
					AudioPlayManager.getInstance().
					playSound(mIntroNativePath, samplingRate, getActivity(), mRecognizeHandler);
					mState = STATE_PLAYING;
				}else{
					mSelfIntroBtn.setSelected(false);
					stopPlay();
				}
			}
		}
	};
	
	/**
	 * Receives playback results from AudioPlayManager; a playbackFinished code returns to idle and
	 * unselects the play button so the next tap plays again.
	 */
	private Handler mRecognizeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			RecAmrResultData data = (RecAmrResultData)msg.obj;
			if(data != null){
				String code = data.code;
				String level = data.level;
				if(code == "playbackFinished"){	
					mState = STATE_IDEL;
					mSelfIntroBtn.setSelected(false);
				}
			}
		}
	};

	/**
	 * Leaves the button's selected state to the caller.
	 */
	private void stopPlay(){
		AudioPlayManager.getInstance().stopPlayback();
		mState = STATE_IDEL;
	}
	
	/**
	 * Adapter for the photo strip: each cell is a square ImageView whose side is PHOTO_LIST_HEIGHT
	 * of the screen height, padded by PHOTO_PADDING dip.
	 */
	class PhotoAdapter extends BaseAdapter{

	    private Context mContext;
	    private List<String> mList = null;
	    private static final int PHOTO_PADDING = 2;
	    
	    public PhotoAdapter(Context c, List<String> list) {
	        mContext = c;
	        mList = list;
	    }
	    
	    public void setList(List<String> list){
	    	mList = list;
	    	notifyDataSetChanged();
	    }

	    public int getCount() {
	        return mList != null ? mList.size() : 0;
	    }

	    public Object getItem(int position) {
	        // Returns null for positions past the end or when there is no list.
	        return mList == null || position >= mList.size() ? null : mList.get(position);
	    }

	    public long getItemId(int position) {
	        // Every item has id 0.
	        return 0;
	    }

	    // reuse the given view or create a new ImageView for the item
	    public View getView(int position, View convertView, ViewGroup parent) {
	        ImageView imageView;
	        int screenHeight = DeviceUtil.screenHeight();
			int photoSize = (int)(screenHeight * PHOTO_LIST_HEIGHT);
	        // New cells store their AQuery in the view tag so that recycled cells reuse it.
	        if (convertView == null) {  
	            imageView = new ImageView(mContext);
	            int padding = (int)DeviceUtil.dip2px(PHOTO_PADDING);
	            imageView.setPadding(padding, padding, padding, padding);
	            AbsHListView.LayoutParams lp = new AbsHListView.LayoutParams(photoSize, photoSize); 
	            imageView.setLayoutParams(lp);
	            convertView = imageView;
	            AQuery aq = new AQuery(convertView);
	            convertView.setTag(aq);
	        }
	        
	        final String url = (String)getItem(position);
	        AQuery aq = (AQuery)convertView.getTag();
            // Shows the default image first so a recycled cell does not keep its old photo while
            // the new URL loads.
            aq.image(R.drawable.img_default);
            Bitmap preset = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);
            // Loads with memory and file caching on, using the decoded default bitmap as the
            // placeholder and fading in images that come from the network.
            aq.id(convertView).image(url, true, true, 0, 0, preset, AQuery.FADE_IN_NETWORK, 1.0f);
	        return convertView;
	    }
	}
}
