/*
 * Shows a title-less full-window dialog whose two buttons both dismiss it, with the edit button
 * then calling the listener set through setEcitOKListener; blurShow first sets a blurred copy of
 * an activity's view as the background.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.FastBlur;

public class ProfileRemindDialog extends Dialog implements View.OnClickListener {
	
	private static final float WIDTH = 0.89f;

	private View.OnClickListener mEcitClickListener = null;

	public ProfileRemindDialog(Context context) {
		super(context);
	}

	public ProfileRemindDialog(Context context, int theme) {
		super(context, theme);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, as Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.complete_information_select);

		findViewById(R.id.ecit_profile).setOnClickListener(this);
		findViewById(R.id.complete_cross).setOnClickListener(this);

		Window window = getWindow();
		int width = (int) (DeviceUtil.screenWidth() * WIDTH);
		// -1 is MATCH_PARENT, so the window fills the screen in both directions.
		window.setLayout(-1, -1);
		setCancelable(true);
	}

	@Override
	public void onClick(View v) {
		dismiss();
		
		switch (v.getId()) {
		case R.id.ecit_profile:
				// Runs after dismiss, so the listener sees the dialog already closed.
				mEcitClickListener.onClick(v);
			break;
		case R.id.complete_cross:
			break;
		default:
			break;
		}
	}
	
	public void blurShow(Activity activity) {
		View overlay = activity.getWindow().getDecorView().getRootView(); 
		// The blur is built from the activity's root view, so that screen shows blurred behind the
		// dialog.
		Bitmap bitmap = FastBlur.doBlur(overlay); 
		Drawable draw = new BitmapDrawable(activity.getResources(), bitmap);  
		getWindow().setBackgroundDrawable(draw);
		
		show();
	}

	public void setEcitOKListener(android.view.View.OnClickListener onClickListener){
		mEcitClickListener = onClickListener;
	}
}
