/*
 * Times a user list request sent through the CDN_TEST command, with or without a CDN, and shows
 * running statistics for each mode. Each button calls loadData with its mode, which shows a
 * progress dialog, sends the request with the text from the matching edit field and records the
 * start time. onSuccess computes the elapsed time and adds it to that mode's list. It then
 * recomputes the average, minimum and maximum for both lists and puts the returned profiles at the
 * front of the grid's data. mIsCDN and mStartTime are shared by the two calls, so a second
 * loadData before the first response overwrites both.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Display;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.service.param.UserListParam;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.view.base.CustomHeaderGridView;
import com.telrotor.sociallanguage.view.base.SmartButton;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class CDNTestActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

	private static String TAG = "UserListActivity";
	
	private static final int AUDIO_TIMER_DELAY = 100;
	
	private List<UserProfile> mDataList;
	
	private SwipeRefreshLayout swipeLayout; 
	private UserListAdapter mDataAdapter;
	private CustomHeaderGridView mGridView;
	
	private ProgressDialog mProgress = null;	
	private long mStartTime = 0;
	
	private TextView mText;
	private TextView mText1;
	private TextView mText2;
	private EditText mEditNoCDN;
	private EditText mEditCDN;
	private boolean mIsCDN = false;
	private List<Long> mCDNResult = new ArrayList<Long>();
	private List<Long> mNoCDNResult = new ArrayList<Long>();
	
	
	/**
	 * Sends the grid refresh through a Handler created with the activity, so notifyDataSetChanged
	 * runs on the main thread's looper.
	 */
	private Handler mUserListDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.d(TAG, "handleMessage, mDataAdapter.notifyDataSetChanged()");
			mDataAdapter.notifyDataSetChanged();
		}
	};
	
	
	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		Logger.d(TAG, "onCreateContent");
		
		setContentView(R.layout.cdn_test);

		mDataList = new ArrayList<UserProfile>();
		
		DeviceUtil.screenWidth();
		DeviceUtil.screenHeight();
		
		Display display = getWindowManager().getDefaultDisplay();
		display.getWidth();
		display.getHeight();
		
		mGridView = (CustomHeaderGridView) findViewById(R.id.test_grid_view);
		mDataAdapter = new UserListAdapter(this, mDataList);
		mGridView.setAdapter(mDataAdapter);
		
		mText = (TextView) findViewById(R.id.test_text);
		mText1 = (TextView) findViewById(R.id.test_text1);
		mText2 = (TextView) findViewById(R.id.test_text2);
		
		mEditNoCDN = (EditText) findViewById(R.id.test_edit_no_cdn);
		mEditCDN = (EditText) findViewById(R.id.test_edit_cdn);
		
		SmartButton CDNBtn = (SmartButton) findViewById(R.id.test_cdn);
		CDNBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(true);
			}			
		});
		
		SmartButton NoCDNBtn = (SmartButton) findViewById(R.id.test_no_cdn);
		NoCDNBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadData(false);
			}			
		});
		
		mProgress = new ProgressDialog(this);
	}

	/**
	 * Returns the system status bar height in pixels, or 0 when the platform has no
	 * "status_bar_height" dimension resource.
	 */
	public int getStatusBarHeight() { 
	      int result = 0;
	      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	
	@Override public void onRefresh() { 
		Logger.d(tag, "onRefresh");
		
		// Stops the refresh spinner five seconds after a pull, without loading anything.
		new Handler().postDelayed(new Runnable() {
			      @Override public void run() { 
			    	  swipeLayout .setRefreshing(false); 
			      } 
		}, 5000); 
	}
	
	@Override
	public void onLowMemory() {
	    super.onLowMemory();
	    BitmapAjaxCallback.clearCache();		
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();        
        // cleanCacheAsync starts trimming AQuery's file cache only once it passes the trigger
        // size, and cuts it down toward the target size.
        long triggerSize = 3000000;//limit cache to 3MB
        long targetSize = 2000000;//target to 2MB
        AQUtility.cleanCacheAsync(this, triggerSize, targetSize);
    }
	
	
	private void loadData(boolean isCDN) {
		mIsCDN = isCDN;
		String content = getResources().getString(io.rong.imkit.R.string.loading);
		mProgress.setMessage(content);
		mProgress.show();
		
		Request request = new Request();
		request.setTag("load_user_list");

		UserListParam param = new UserListParam();
		param.category = "SYSTEM";
		param.forceRemote = true;
		param.needLocal = false;

		// The second element is the text of the CDN field when isCDN is true and of the no-CDN
		// field otherwise.
		Object[] data = { param, isCDN ? mEditCDN.getText().toString() : mEditNoCDN.getText().toString() };

		request.setData(data);
		doCommand(CommandID.CDN_TEST, request);
		
		// The start time is taken after doCommand returns, so the measured span runs from that
		// point until onSuccess.
		mStartTime = System.currentTimeMillis();
	}

	@Override
	public void onError(Response response) {
		super.onError(response);
		
		if (mProgress != null) {
			mProgress.dismiss();
		}
		mText.setText("Request Error!");
	}
	
	@Override
	public void onSuccess(Response response) {
		super.onSuccess(response);

		long elapsed = System.currentTimeMillis() - mStartTime;
		mText.setText("elapsed: " + elapsed + " milliseconds");
		
		if (mIsCDN) {
			mCDNResult.add(elapsed);
		} else {
			mNoCDNResult.add(elapsed);
		}
		
		// For CDN results of 120, 80 and 100 ms, the total is 300 and the average is 300/3 = 100,
		// with min 80 and max 120; integer division drops any remainder.
		if (mCDNResult.size() > 0) {
			long total = 0;
			// min starts at Long.MAX_VALUE and max at 0, so the first sample replaces both.
			long min = Long.MAX_VALUE;
			long max = 0;
			for (long e : mCDNResult) {
				total += e;
				min = Math.min(e, min);
				max = Math.max(e, max);
			}
			long average = total / mCDNResult.size();
			mText2.setText("CDN average: " + average + ", min: " + min + ", max: " + max);
		}
		
		if (mNoCDNResult.size() > 0) {
			long total = 0;
			long min = Long.MAX_VALUE;
			long max = 0;
			for (long e : mNoCDNResult) {
				total += e;
				min = Math.min(e, min);
				max = Math.max(e, max);
			}
			long average = total / mNoCDNResult.size();
			mText1.setText("No CDN average: " + average + ", min: " + min + ", max: " + max);
		}
		
		if (mProgress != null) {
			mProgress.dismiss();
		}
		
		if (response != null) {
			// data[1] is expected to hold the list of profiles; data[0] is not read here.
			Object[] data = (Object[])response.getData();
			List<UserProfile> dataList = (List<UserProfile>)data[1];
			if (dataList != null && dataList.size()>0) {	
				// New profiles go to the front of mDataList, while the adapter receives only this
				// batch through setItemList; the handler message then triggers the redraw.
				mDataList.addAll(0, dataList);
				mDataAdapter.setItemList(dataList);
				
				Message msg = new Message();
				mUserListDataHandler.sendMessage(msg);
			}
		} 
	}
}
