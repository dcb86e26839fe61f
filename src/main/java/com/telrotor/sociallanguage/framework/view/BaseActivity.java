package com.telrotor.sociallanguage.framework.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.Controller;

/**
 * Base of the app's screens. onCreate builds the progress dialog, then calls onCreateContent and
 * after it onCreateActionBar, so an action bar hook may read fields the content hook has set.
 * Command results come back through onSuccess/onError, which do nothing here.
 */
public class BaseActivity extends ActionBarActivity implements IResponseListener {

	protected String tag = getClass().getSimpleName();

	protected ProgressDialog progress = null;

	/**
	 * Views of the custom action bar. They stay null when the window has no action bar (for
	 * example a NO_TITLE dialog activity).
	 */
	protected TextView actionTitleText = null;
	protected Button actionRightBtn = null;
	protected View actionBackBtn = null;
	protected View actionBackLayout = null;
	protected View actionRightLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.d(tag, "onCreate");

		progress = new ProgressDialog(this);

		// Nothing may touch the window before onCreateContent, which may still request window
		// features.
		onCreateContent(savedInstanceState);
		onCreateActionBar();
	}

	/**
	 * Sets the screen's content view.
	 */
	protected void onCreateContent(Bundle savedInstanceState) {
	}

	/**
	 * Puts the custom action bar in place: title, a back button that closes the screen and a right
	 * button that stays hidden until a screen shows it.
	 */
	protected void onCreateActionBar() {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar == null) {
			return;
		}

		View view = LayoutInflater.from(this).inflate(R.layout.action_bar_custom, null);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(view, new ActionBar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		actionTitleText = (TextView) view.findViewById(R.id.action_title_text);
		actionTitleText.setText(getTitle());

		View.OnClickListener backListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		actionBackLayout = view.findViewById(R.id.action_back_layout);
		actionBackLayout.setOnClickListener(backListener);
		actionBackBtn = view.findViewById(R.id.action_back_btn);
		actionBackBtn.setOnClickListener(backListener);

		actionRightLayout = view.findViewById(R.id.action_right_layout);
		actionRightBtn = (Button) view.findViewById(R.id.action_right_btn);
		actionRightBtn.setVisibility(View.INVISIBLE);
		actionRightBtn.setEnabled(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		Controller.getInstance().onActivityStart(this);
	}

	/**
	 * Runs a command; its result comes back to onSuccess or onError with the request's tag.
	 */
	protected void doCommand(int commandID, Request request) {
		Controller.getInstance().go(commandID, request, this);
	}

	@Override
	public void onSuccess(Response response) {
	}

	@Override
	public void onError(Response response) {
	}
}
