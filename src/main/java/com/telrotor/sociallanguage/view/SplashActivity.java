/*
 * Shows the splash screen, asks the controller to load city config, and routes the user once that
 * command answers, whether it succeeds or fails. The request tag CMD_TEST_COUNTRY links the
 * response back to startUseing. startUseing then sends a third-party login or a stored
 * email/password login, or schedules WelcomeActivity. Neither login path waits for its reply: each
 * schedules TabHomeActivity after mLogoDelayTime, which is 500 ms normally and 0 when the screen
 * is opened from a push. The package versionName is also stored in the static PACKAGE_VERSION.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.command.param.LoginThirdPartyParam;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.framework.view.BaseFragment;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.MyProfileDao;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.ChannelUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.StringUtil;

public class SplashActivity extends BaseActivity{

    /**
     * Image resource ids for ImagePagerAdapter; with the array empty, its getCount returns 0.
     */
    private int[] mImages = new int[]{
    };

    /**
     * Set from the package's versionName in onCreateContent; stays null if the lookup throws
     * NameNotFoundException.
     */
    public static String PACKAGE_VERSION;

    /**
     * Tag put on the config request and matched in both onSuccess and onError to resume startup.
     */
    private static final int CMD_TEST_COUNTRY = 0;
    
    private static final int TIMER_DELAY = 500;
    
    private Handler mTimerHandler = new Handler();
    
    private boolean mIsFromPush = false;   // 是通过推送打开
    
    /**
     * Milliseconds to wait before any navigation: TIMER_DELAY by default, and 0 when launched from
     * a push.
     */
    private int mLogoDelayTime = TIMER_DELAY;
    

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            PACKAGE_VERSION = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        
	Logger.d(tag, "onCreateContent");

	setContentView(R.layout.splash_screen);
	
	mIsFromPush = getIntent().getBooleanExtra("isFromPush", false);
	
	if(mIsFromPush){
	    // A push launch skips the logo pause, but navigation is still posted through
	    // mTimerHandler.
	    mLogoDelayTime = 0;
	}
	
        ImageView logoImg = (ImageView)findViewById(R.id.splash_channel_logo);
        // The channel logo is shown only when ChannelUtil reports the channel "360"; otherwise it
        // keeps its layout visibility.
        if ("360".equals(ChannelUtil.getChannel())) {
            logoImg.setImageResource(R.drawable.img_welcome_logo_360);
            logoImg.setVisibility(View.VISIBLE);
        }
        
        View logoLayout = findViewById(R.id.splash_logo_layout);
        if(mIsFromPush == true){   // 是推送过来的，Logo将不会显示
            logoLayout.setVisibility(View.INVISIBLE);
        }
	
        // Further navigation waits for this command's result, since startUseing runs only from
        // onSuccess or onError.
        testCountryListIsDB();
    }

    private void testCountryListIsDB() {
	Request request = new Request();
	request.setTag(CMD_TEST_COUNTRY);
	request.setData(2);

	doCommand(CommandID.LOAD_CITY_CONFIG, request);
    }

    @Override
    public void onSuccess(Response response) {
	super.onSuccess(response);

	// Responses without a tag are ignored; the cast expects the Integer tag that was set on the
	// request.
	if(response.getTag() != null){
	    int tag = (Integer)response.getTag();
	    switch (tag) {
	    case CMD_TEST_COUNTRY:
		startUseing();
		break;

	    default:
		break;
	    }
	}
    }

    @Override
    public void onError(Response response) {
	super.onError(response);
	if(response.getTag() != null){
	    int tag = (Integer)response.getTag();
	    switch (tag) {
	    case CMD_TEST_COUNTRY:
		// An error also continues to startUseing, so a failed config load does not stop startup.
		startUseing();
		break;

	    default:
		break;
	    }
	}
	
    }

    /* 开始使用 */
    private void startUseing() {
	String email = SharedPreferenceMD.getLoginIdentity();
	String pswd = SharedPreferenceMD.getPassword();
	String userId = SharedPreferenceMD.getUserId();
	String session = SharedPreferenceMD.getSession();
	String from = SharedPreferenceMD.getThirdParty();
	// A stored third-party source takes priority over email/password. For example, "SinaWeibo"
	// sends from "weibo", and "Twitter" sends "twitter" plus the token secret.
	if(from != null && from.length() > 0){
	    Request request = new Request();
	    LoginThirdPartyParam param = new LoginThirdPartyParam();

	    param.token = SharedPreferenceMD.getThirdPartytoken(from);
	    param.openId = SharedPreferenceMD.getThirdPartyOpenID(from);
	    if(from.equals("SinaWeibo")){
		param.from = "weibo";
	    }else{
		param.from = from.toLowerCase();
	    }
	    if(from.equals("Twitter")){
		param.tokenSecret = SharedPreferenceMD.getThirdPartysecret(from);
	    }

	    request.setData(param);
	    doCommand(CommandID.LOGIN_THIRD_PARTY, request);
	    
	    // Home is scheduled right after the login command is issued, without waiting for its
	    // response.
	    enterHomeView();
	}
	else if(StringUtil.isEmpty(email) || StringUtil.isEmpty(pswd)){
	    mTimerHandler.postDelayed(new Runnable() {
		    @Override
		    public void run() {
		        Intent intent = new Intent(SplashActivity.this, WelcomeActivity.class);
		        startActivity(intent);
		    }
		}, mLogoDelayTime);
	}else{
	    // Both a stored user id and a session are required; they are written into MyProfileDao
	    // before the LOGIN command is issued.
	    if(userId != null && session != null){
		MyProfileDao dao = DatabaseHelper.getInstance().getMyProfileDao();
		dao.setMyUserId(userId);
		dao.setSession(session);

		Request request = new Request();
		LoginParam param = new LoginParam();

		param.email = email;
		param.password = pswd;
		param.needMD5 = false;

		request.setData(param);
		doCommand(CommandID.LOGIN, request);
		
		enterHomeView();
	    }
	}
    }
    
    /* 进入首页 */
    private void enterHomeView(){
	mTimerHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    Intent intent = new Intent(SplashActivity.this, TabHomeActivity.class);
		    // Forwards the push flag so the home screen receives the launch source.
		    intent.putExtra("isFromPush", mIsFromPush);
		    startActivity(intent);
		}
	    }, mLogoDelayTime);
    }

    @Override
    protected void onCreateActionBar(){
        super.onCreateActionBar();

        CompatUtil.hidActionBar(this);
    }
    
    @Override
    protected void onStart(){
	super.onStart();
    }

    class ImagePagerAdapter extends FragmentPagerAdapter{

	public ImagePagerAdapter(FragmentManager fm) {
	    super(fm);
	}

	@Override
	public Fragment getItem(int pos) {
	    // Builds one fragment per page from the resource id at that position in mImages.
	    ImageFragment f = new ImageFragment(mImages[pos]);
	    return f;
	}

	@Override
	public int getCount() {
	    return mImages.length;
	}

    }

    class ImageFragment extends BaseFragment{

	private int mResId;

	public ImageFragment(int resId){
	    super();
	    mResId = resId;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
				 @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
	    ImageView imageView = (ImageView) inflater.inflate(R.layout.img_splash, container, false);
	    // A resource id of 0 leaves the image from the inflated layout unchanged.
	    if(mResId != 0){
		imageView.setImageResource(mResId);
	    }
	    return imageView;
	}
    }
}
