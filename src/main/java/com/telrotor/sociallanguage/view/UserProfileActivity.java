/*
 * Shows another user's profile in a tabbed pager, lets the viewer accept or reject a pending chat
 * invitation, and runs a tutorial step that highlights one area of the profile. onCreateContent
 * reads the profile, tutorial flag and invite flag from the launching intent, builds the pager and
 * tab indicator, wires the tutorial mask and chat buttons, and registers a local broadcast
 * receiver that onDestroy unregisters. Accept or reject sends a CHAT_INVITE command tagged
 * CMD_SEND_ACCEPTION. onSuccess and onError match that tag to dismiss the progress dialog and then
 * either show a result dialog or restore the buttons. In the tutorial, a broadcast supplies a
 * Rect, showLearnTutorial cuts the mask around it, and a tap that starts and ends on the mask
 * opens a tutorial lesson if the press began inside that Rect.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import com.telrotor.sociallanguage.command.param.ChatInviteParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.framework.view.BaseFragmentActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.TutorialMaskImageView;
import com.telrotor.sociallanguage.vo.ChatStatus;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;

public class UserProfileActivity extends BaseFragmentActivity {

	/**
	 * Tag put on the chat invite request and read back in onSuccess and onError to recognise its
	 * response.
	 */
	private static final int CMD_SEND_ACCEPTION = 0;
	
	private UserProfile mUserProfile = null;
	private ViewPager mViewPager = null;
	
	private UserProfilePagerAdapter mPagerAdapter = null;
	
	private boolean mIsTutorial = false;
	
	private TutorialMaskImageView mTutorialMask = null;
	private ImageView mTutorialImg = null;
	
	/**
	 * Set from the "mIsChatInviting" extra; the invite panel is shown only when this is true and
	 * the profile's chat status is INVITED.
	 */
	private boolean mIsChatInviting = false;
	private View mChatInvitingPanel = null;
	private View mChatMask = null;
	private Button mChatAcceptBtn = null;
	private Button mChatRejectBtn = null;
	/**
	 * Remembers which button was pressed so onSuccess can pick the accepted or rejected message;
	 * cleared on error.
	 */
	private View mChatSelected = null;
	
	/**
	 * Shared by both chat buttons; the clicked view decides between ACCEPT and REJECT, and the
	 * pressed button is disabled while the request is in flight.
	 */
	private OnClickListener mOnChatPanelListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			// Without a profile there is no target user id, so the click does nothing.
			if (mUserProfile != null) {
				Request request = new Request();
				request.setTag(CMD_SEND_ACCEPTION);
				
				ChatInviteParam param = new ChatInviteParam();
				param.targetUserId = mUserProfile.getUserId();
				
				mChatSelected = view;
				String progressMessage = "";
				
				if (view == mChatAcceptBtn) {
					mChatAcceptBtn.setEnabled(false);
					mChatAcceptBtn.setText(R.string.chat_accepted);
					param.category = "ACCEPT";
					progressMessage = getResources().getString(R.string.uploading_chat_accept);
				} else if (view == mChatRejectBtn) {
					mChatRejectBtn.setEnabled(false);
					mChatRejectBtn.setText(R.string.chat_rejected);
					param.category = "REJECT";
					progressMessage = getResources().getString(R.string.uploading_chat_reject);
				}
				
				// Tapping outside cannot cancel it, so it stays up until onSuccess or onError
				// dismisses it.
				progress.setMessage(progressMessage);
		    	progress.setCanceledOnTouchOutside(false);
		    	progress.show();
				
				request.setData(param);
				
				doCommand(CommandID.CHAT_INVITE, request);
			}
		}
	};
	
	private Dialog mDialog = null;
	
	/**
	 * Holds the param returned in the success response; the dialog's OK button reads its category
	 * to choose between entering chat and going back.
	 */
	ChatInviteParam mParam = null;
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(tag, "onCreateContent");
		
		setContentView(R.layout.user_profile);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Intent intent = getIntent();
		Bundle data = intent.getExtras();
		
		// Precondition: the intent has extras holding a UserProfile under "userProfile"; otherwise
		// data or mUserProfile is null and the following lines throw a NullPointerException.
		mUserProfile = (UserProfile) data.getSerializable("userProfile");
	    mIsTutorial = intent.getBooleanExtra("isTutorial", false);
	    mIsChatInviting = intent.getBooleanExtra("mIsChatInviting", false);
		
		mUserProfile.getNickname();
		
		// A missing "tab" reads as 0, leaving the pager on its first page; only positive values
		// move it.
		int targetTab = data.getInt("tab");
				
        String[] titleArray = getResources().getStringArray(R.array.user_profile_tab_title);
        
        mPagerAdapter = new UserProfilePagerAdapter(getSupportFragmentManager(), titleArray, mUserProfile);
        // Pages can post a Message whose obj is a page index; mPagerHandler switches to that page.
        mPagerAdapter.setPagerHandler(mPagerHandler);
        
        mViewPager = (ViewPager) findViewById(R.id.user_profile_pager);
        mViewPager.setAdapter(mPagerAdapter);
        
        TabPageIndicator indicator = (TabPageIndicator)findViewById(R.id.user_profile_tab_indicator);
        indicator.setViewPager(mViewPager);
        
        if (targetTab > 0) {
        	mViewPager.setCurrentItem(targetTab);
        }
        
        mTutorialMask = (TutorialMaskImageView) findViewById(R.id.user_profile_tutorial_mask);
        mTutorialMask.setBackgroundColor(getResources().getColor(R.color.sl_tutorial_bg));
        // Touches on the mask go to mOnTutorialTouch, which detects taps on the highlighted area.
        mTutorialMask.setOnTouchListener(mOnTutorialTouch);
        
        mTutorialImg = (ImageView) findViewById(R.id.user_profile_tutorial_img);
       
        if (mIsTutorial) {
        	indicator.setEnabled(false);
        }
        
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction(BroadcastUtil.TYPE_PROFILE_ACTION_TUTORIAL);
        
        // Unregistered in onDestroy; delivers the Rect and teach languages used by mMsgReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMsgReceiver, localFilter);
        
        mChatInvitingPanel = findViewById(R.id.user_profile_chat_panel);
        mChatMask = findViewById(R.id.user_profile_chat_mask);
        
        mChatAcceptBtn = (Button) findViewById(R.id.user_profile_chat_accept);
        mChatRejectBtn = (Button) findViewById(R.id.user_profile_chat_reject);
        mChatAcceptBtn.setOnClickListener(mOnChatPanelListener);
        mChatRejectBtn.setOnClickListener(mOnChatPanelListener);
	}
	
	/**
	 * Replaces the profile and refreshes the invite panel's visibility to match its chat status.
	 */
	public void updateProfile(UserProfile userProfile) {
		mUserProfile = userProfile;
		
		updateChatPannel();
	}
	
	/**
	 * Mask and panel are shown or hidden together; with a null profile their visibility is left as
	 * it was.
	 */
	private void updateChatPannel() {
		if (mUserProfile != null) {
			if (mIsChatInviting && ChatStatus.INVITED.equals(mUserProfile.getChatStatus())) {
				mChatMask.setVisibility(View.VISIBLE);
				mChatInvitingPanel.setVisibility(View.VISIBLE);
			} else {
				mChatMask.setVisibility(View.GONE);
				mChatInvitingPanel.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        
        // The title shows the nickname only if the profile is already loaded when the action bar
        // is built.
        if (mUserProfile != null) {
        	actionTitleText.setText(mUserProfile.getNickname());
        }
        // Right button: in the tutorial and not logged in it offers quitting; in the tutorial and
        // logged in it is hidden and disabled; outside the tutorial it offers reporting.
        if (mIsTutorial) {
        	if (!ModelUtil.isLogin()) {
        		actionRightBtn.setText(R.string.quit_tutorial);
            	actionRightBtn.setVisibility(View.VISIBLE);
            	actionRightBtn.setEnabled(true);
        	} else {
        		actionRightBtn.setVisibility(View.INVISIBLE);
            	actionRightBtn.setEnabled(false);
        	}
        } else {
        	actionRightBtn.setText(R.string.user_profile_report);
        	actionRightBtn.setVisibility(View.VISIBLE);
        	actionRightBtn.setEnabled(true);
        }
        
        actionRightBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// quitTutorial receives a listener that opens LoginActivity with "register" set to
				// true.
				if (mIsTutorial) {
					TutorialUtil.quitTutorial(UserProfileActivity.this, new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserProfileActivity.this, LoginActivity.class);
							intent.putExtra("register", true);
							startActivity(intent);
						}
					});
				} else {
					onReport();
				}
			}
		});
        
        actionBackBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
        
        actionBackLayout.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
		
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMsgReceiver);
	}
	
	@Override
    public void onError(Response response) {
        super.onError(response);
        // Responses reaching here must carry an Integer tag; only CMD_SEND_ACCEPTION gets handling
        // beyond the superclass.
        int cid = (Integer)response.getTag();
        
        switch (cid) {
        case CMD_SEND_ACCEPTION:
        	progress.dismiss();
        	
        	Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show();
        	
        	// Both buttons get back their enabled state and original labels so the user can try
        	// again.
        	mChatSelected = null;
        	
        	mChatAcceptBtn.setEnabled(true);
        	mChatAcceptBtn.setText(R.string.chat_accept);
        	
        	mChatRejectBtn.setEnabled(true);
        	mChatRejectBtn.setText(R.string.chat_reject);
        	
        	break;
        }
    }

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        int cid = (Integer)response.getTag();
 
        switch (cid) {
        case CMD_SEND_ACCEPTION:
        	progress.dismiss();
        	
        	// The success payload is an Object array whose first element is a ChatInviteParam.
        	Object[] resultData = (Object[]) response.getData();
        	mParam = (ChatInviteParam) resultData[0];
        	
        	// show dialog
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	
        	String msg = null;
        	
        	// Any selection other than the accept button, including null, shows the rejected
        	// message.
        	if (mChatSelected == mChatAcceptBtn) {
        		msg = getResources().getString(R.string.chat_accepted_dialog);
        	} else {
        		msg = getResources().getString(R.string.chat_rejected_dialog);
        	}
        	
        	builder.setMessage(msg)
			  .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   // ACCEPT closes this screen and requests chat navigation; REJECT or a null
					   // param calls onBackPressed, which returns to tab 0 first if another tab is
					   // showing.
					   if (mParam != null && "ACCEPT".equals(mParam.category)) {
						   enterChat();
					   } else {
						   onBackPressed();
					   }
				   }
			   });

        	mDialog = builder.create();
        	mDialog.show();
        	break;
        }
    }

    /**
     * Finishes first, then sends TYPE_NAVIGATE_CHAT locally; the navigation itself is left to
     * whichever receiver handles that action.
     */
    private void enterChat() {
    	finish();
    	
    	Intent intent = new Intent(BroadcastUtil.TYPE_NAVIGATE_CHAT);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    /**
     * Requires a profile with a non-empty user id; opens SubmitTextActivity with category 0 and
     * that id.
     */
    private void onReport() {
    	if (mUserProfile != null && !StringUtil.isEmpty(mUserProfile.getUserId())) {
	    	Intent intent = new Intent(this, SubmitTextActivity.class);
	    	intent.putExtra("category", 0);
	    	intent.putExtra("userId", mUserProfile.getUserId());
	    	startActivity(intent);
    	}
    }
	
	@Override
	public void onBackPressed() {
		// Back from any page but the first returns to page 0; only from page 0 does the activity
		// close. Example: on tab 2 the first back shows tab 0 and the second closes.
		if (mViewPager != null && mViewPager.getCurrentItem() != 0) {
			mViewPager.setCurrentItem(0);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * -1 means the pager has not been created yet.
	 */
	public int getCurrentTab() {
		return mViewPager == null ? -1 : mViewPager.getCurrentItem();
	}
	
	private Handler mPagerHandler = new Handler() {
		
		@Override
		public void handleMessage(Message message) {
			// message.obj must be an Integer page index, or this cast fails.
			int index = (Integer) message.obj;
			
			mViewPager.setCurrentItem(index);
		}
	};
	
	// receiving message
	private BroadcastReceiver mMsgReceiver = new BroadcastReceiver() {
	    
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        String action = intent.getAction();
	        
	        if (action != null) {
	        	if (action.equals(BroadcastUtil.TYPE_PROFILE_ACTION_TUTORIAL)) {
	        		// The teach languages are copied into the profile whether or not this is a
	        		// tutorial; the highlight is shown only in tutorial mode.
	        		Rect location = (Rect)intent.getParcelableExtra("location");
	        		@SuppressWarnings("unchecked")
					ArrayList<LanguageProfile> teachLanguages = (ArrayList<LanguageProfile>) intent.getSerializableExtra("mTeachLanguages");
	        		
	        		if (mUserProfile != null) {
	        			mUserProfile.setTeachLanguages(teachLanguages);
	        		}
	        		
	        		if (mIsTutorial) {
	        			showLearnTutorial(location);
	        		}
	        	}
	        }
	    }
	};
	
	/**
	 * Refers to the same Rect object that showLearnTutorial widens by the margin, so hit tests use
	 * the widened bounds.
	 */
	private Rect mTutorialRect = null;
	
	private View.OnTouchListener mOnTutorialTouch = new View.OnTouchListener() {

		// Whether the current gesture's press began inside mTutorialRect; stays false until a rect
		// is set.
		private boolean mDownInBounds = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			boolean consumed = false;

			int x = (int)event.getX();
			int y = (int)event.getY();

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (mTutorialRect != null) {
					mDownInBounds = mTutorialRect.contains(x, y);
				}
				break;
			// Release opens the lesson only if the press began inside the rect; mDownInBounds is
			// not reset here, so it keeps the last DOWN result.
			case MotionEvent.ACTION_UP:
				if (mDownInBounds) {
					goToTutorialLesson();
				}

				consumed = true;
				break;
			}

			return consumed;
		}
	};
	
	private void showLearnTutorial(Rect learnRect) {
		// A null rect or one whose left edge is 0 is ignored, leaving the mask and image as they
		// were.
		if (learnRect == null || learnRect.left == 0) {
			return;
		}
		
		mTutorialRect = learnRect;
		
		TutorialUtil.normalizeRect(learnRect, this);
		
		// increase 5dp to each edge
		int margin = DeviceUtil.dip2px(5.0F);
		// Example: if 5dp is 10px on the device, a rect (100, 200, 300, 260) becomes (90, 190,
		// 310, 270).
		learnRect.top -= margin;
		learnRect.bottom += margin;
		learnRect.left -= margin;
		learnRect.right += margin;
		
		mTutorialMask.setVisibility(View.VISIBLE);
		mTutorialMask.setType(0, learnRect);
		
		Logger.d(tag, "showLearnTutorial, top: " + learnRect.top);
		
		mTutorialImg.setVisibility(View.VISIBLE);
		
		int profileTutorialImgHeight = getResources().getDimensionPixelSize(R.dimen.tutorial_lesson_img_height);
		
		// Places the image's bottom edge at the rect's top. Example: a top of 190 and an image
		// height of 150 give a margin of 40; a rect near the top of the screen gives a negative
		// margin.
		int topMargin = learnRect.top - profileTutorialImgHeight;
		
		LayoutParams layoutParam = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParam.topMargin = topMargin;
        layoutParam.rightMargin = Controller.getInstance().getResources().getDimensionPixelSize(R.dimen.tutorial_profile_img_margin_right);
        layoutParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        mTutorialImg.setLayoutParams(layoutParam);
	}
	
	/**
	 * Builds a UserLessonIntro for the tutorial lesson: "en_US" gives en_sl_tutorial and any other
	 * language gives zh_sl_tutorial. The owner is the viewed user, so mUserProfile must be
	 * non-null.
	 */
	private void goToTutorialLesson() {
		Intent lessonDetailIntent = new Intent(this, LessonDetailActivity.class);
		Bundle data = new Bundle();
		
		UserLessonIntro fakeIntro = new UserLessonIntro();
		String learnLanguage = TutorialUtil.getLearningLanguage();
		fakeIntro.setLanguage(learnLanguage);
		if ("en_US".equals(learnLanguage)) {
			fakeIntro.setLessonId("en_sl_tutorial");
		} else {
			fakeIntro.setLessonId("zh_sl_tutorial");
		}
		fakeIntro.setOwnerId(mUserProfile.getUserId());
		
		data.putSerializable("lesson", fakeIntro);
		data.putSerializable("userProfile", mUserProfile);
		data.putBoolean("isTutorial", true);
		
		lessonDetailIntent.putExtras(data);
		
		startActivity(lessonDetailIntent);
	}
}
