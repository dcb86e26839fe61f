/*
 * Entry screen with three paths. The tutorial and register buttons first send a temporary-account
 * command, then start the language picker or the login screen flagged for registration; the login
 * link opens the login screen directly. In builds with the development channel value, a button
 * cycles the server setting through four environments and switches the chat key set, and
 * setSwitchBtnText keeps its label in step. Command results come back through onSuccess and
 * onError, which only defer to the base class.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.utils.ChannelUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.ServiceUtil;

public class WelcomeActivity extends BaseActivity {
	private ProgressDialog mProgress;
	
	private Button switchBtn;

	@Override
	protected void onCreateContent(Bundle savedInstanceState)
	{
	    Logger.d(tag, "onCreateContent");

		setContentView(R.layout.welcome2);
		
		Button tutorialBtn = (Button) findViewById(R.id.welcome_tutorial_btn);
		tutorialBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The command is sent and the tutorial starts right after; no result is checked
				// here.
				loadTempAccount();
				enterTutorial();
			}
		});
		TextView loginBtn = (TextView) findViewById(R.id.welcome_login);
		// The login label string is parsed as HTML so its markup shows as styled text.
		loginBtn.setText(Html.fromHtml(this.getResources().getString(R.string.welcom_login)));
		loginBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				WelcomeActivity.this.startActivity(intent);
			}
		});
		
		Button regBtn = (Button) findViewById(R.id.welcome_register);
		regBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    loadTempAccount();
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
				// Unlike the plain login link, this start carries the register flag.
				intent.putExtra("register", true);
				WelcomeActivity.this.startActivity(intent);
			}
		});
		
		ImageView channelLogo = (ImageView) findViewById(R.id.welcome_channel_logo);
		// The channel logo is made visible only for this one channel value; for every other
		// channel the layout's setting stays.
		if ("360".equals(ChannelUtil.getChannel()))
		{
			channelLogo.setVisibility(View.VISIBLE);
			channelLogo.setImageResource(R.drawable.img_welcome_logo_360);
		}
		
		mProgress = new ProgressDialog(this);
		
		switchBtn=(Button)findViewById(R.id.welcome_switch_server);
		// Only the development channel value shows the server switch; every other build hides it.
		if("dev_telrotor".equals(ChannelUtil.getChannel())){
			switchBtn.setVisibility(View.VISIBLE);
		}else{
			switchBtn.setVisibility(View.GONE);
		}
		
		setSwitchBtnText();
		
		// cycles through the server environments
		switchBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The cycle runs develop, test, image, product, then back to develop. Moving to
				// test or image loads the test chat key; moving to product or develop loads the
				// product key. A server value that matches none of the four changes nothing except
				// the label refresh.
				if(ServiceUtil.SERVER_TYPE().equals("-dev.vendor.example")){
					ServiceUtil.setServerType("-test.vendor.example:80", "203.0.113.10");
					ChatMD.changeToTestKey();
					
				}else if(ServiceUtil.SERVER_TYPE().equals("-test.vendor.example:80")){
					ServiceUtil.setServerType("-image.app.example", "203.0.113.11");
					ChatMD.changeToTestKey();
					
				}else if(ServiceUtil.SERVER_TYPE().equals("-image.app.example")){
					ServiceUtil.setServerType(".app.example", "203.0.113.12");
					ChatMD.changeToProductKey();
					
				}else if(ServiceUtil.SERVER_TYPE().equals(".app.example")){
					ServiceUtil.setServerType("-dev.vendor.example", "push-dev.vendor.example");
					ChatMD.changeToProductKey();					
				}
				setSwitchBtnText();
			}
			
		});
	}
	
	@Override
	protected void onCreateActionBar(){
		super.onCreateActionBar();
		// Hides the action bar after the base setup, so this screen shows none.
		CompatUtil.hidActionBar(this);
	}
	
	
	/**
	 * Maps the current server value to a short label; a value matching none of the four leaves the
	 * previous text.
	 */
	private void setSwitchBtnText(){
		if(ServiceUtil.SERVER_TYPE().equals("-dev.vendor.example")){
			switchBtn.setText("develop");
		}else if(ServiceUtil.SERVER_TYPE().equals("-test.vendor.example:80")){
			switchBtn.setText("test");
		}else if(ServiceUtil.SERVER_TYPE().equals("-image.app.example")){
			switchBtn.setText("image");
		}else if(ServiceUtil.SERVER_TYPE().equals(".app.example")){
			switchBtn.setText("product");
		}
	}
	
	private void loadTempAccount()
	{
        Request request = new Request();
        // Sends the temporary-account command with an empty Request.
        doCommand(CommandID.TEMP_ACCOUNT, request);
	}
	
	@Override
    public void onError(Response response)
    {
	    super.onError(response);
    }
	
	@Override
    public void onSuccess(Response response)
    {
	    super.onSuccess(response);
    }
	private void enterTutorial()
    {
        Intent intent = new Intent(WelcomeActivity.this, SelectLanugageActivity.class);
        // Opens the language picker with single selection, learning and tutorial flags set.
        intent.putExtra("singleSelection", true);
        intent.putExtra("isLearn", true);
        intent.putExtra("isTutorial", true);
        WelcomeActivity.this.startActivity(intent);
    }
}
