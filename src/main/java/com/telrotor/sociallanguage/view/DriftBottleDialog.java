/*
 * Dialog that shows one drift bottle: an avatar loaded by URL, a title built from the sender's
 * country and language, an open button and a close button. Each setter stores its value in a field
 * and applies it to the view only if onCreate has already found that view; onCreate then applies
 * whatever was stored before the dialog was first shown. The window is sized as a fraction of the
 * screen with a minimum height, and it cannot be cancelled, so only the two buttons' listeners
 * close it.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;

public class DriftBottleDialog extends Dialog {
	/**
	 * Fractions of the screen's width and height. HEIGHT_MIN is in dip and converted to pixels in
	 * onCreate.
	 */
	private final static float WIDTH = 0.76F;
	private final static float HEIGHT = 0.5F;
	private final static float HEIGHT_MIN = 340;

	private View.OnClickListener mOnCloseListener = null;
	private View.OnClickListener mOnOpenListener = null;
	
	private ImageButton mCloseBtn = null;
	
	private MaskImageView mAvatar = null;
	private ImageView mAvatarBG = null;
	private AQuery aq = null;
	
	private TextView mTitle = null;
	private Button mOpenBtn = null;
	
	private String mAvatarURL = null;
	
	private String mCountry = null;
	private String mLanguage = null;
	
	/**
	 * Once set to true, empty mode hides the avatar and replaces the title and button text.
	 * setEmpty(false) changes no view.
	 */
	private boolean mIsEmpty = false;
	
	public DriftBottleDialog(Context context) {
		super(context);
	}
	
	public void setAvatar(String avatar){
		mAvatarURL = avatar;
		// Before onCreate, mAvatar is null, so the URL is only stored and onCreate loads it. A
		// null URL loads nothing.
		if(mAvatar != null && mAvatarURL != null){
			if(aq == null){
				aq = new AQuery(getContext());
			}
			
			// The AQuery arguments enable the memory cache and the file cache, with target width 0
			// and no fallback image. The callback puts the returned bitmap straight into the view.
			aq.id(mAvatar).image(mAvatarURL, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(bm);
				}	
			});
		}
	}
	
	public void setCountry(String country){
		mCountry = country;
		handleTitle();
	}
	
	public void setLanguage(String language){
		// An empty or null code leaves the previous language and title unchanged. Only "en_US" and
		// "zh_CN" map to names; any other code clears mLanguage, so the title uses the default
		// language wording.
		if(!StringUtil.isEmpty(language)){
			if(language.equals("en_US")){
				mLanguage = Controller.getInstance().getResources().getString(R.string.language_english);
			} else if(language.equals("zh_CN")){
				mLanguage = Controller.getInstance().getResources().getString(R.string.language_chinese);
			} else {
				mLanguage = null;
			}
			
			handleTitle();
		}
	}
	
	private void handleTitle(){
		if(mTitle != null){
			Resources rcs = Controller.getInstance().getResources();
			String langStr;
			if(StringUtil.isEmpty(mLanguage)){
				langStr = rcs.getString(R.string.drift_bottle_title_language_default);
			} else {
				langStr = mLanguage;
			}
			
			// The country part is included only when a country is set, and the formatted text is
			// parsed as HTML, so the string resources may carry markup.
			String str = rcs.getString(R.string.drift_bottle_title, 
					StringUtil.isEmpty(mCountry) ? "" : rcs.getString(R.string.drift_bottle_title_from, mCountry),
					langStr);
			mTitle.setText(Html.fromHtml(str));
		}
	}
	
	public void setEmpty(boolean value){
		mIsEmpty = value;
		handleEmpty();
	}
	
	private void handleEmpty(){
		if(mIsEmpty){
			if(mAvatar != null){
				mAvatar.setVisibility(View.GONE);
			}
			if(mAvatarBG != null){
				mAvatarBG.setImageResource(R.drawable.img_drift_bottle_empty_avatar);
			}
			if(mOpenBtn != null){
				mOpenBtn.setText(R.string.ok);
			}
			if(mTitle != null){
				mTitle.setText(R.string.drift_bottle_title_empty);
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.drift_bottle_dialog);
		
		mCloseBtn = (ImageButton)findViewById(R.id.drift_dialog_close);
		if(mOnCloseListener != null){
			mCloseBtn.setOnClickListener(mOnCloseListener);
		}
		
		mAvatar = (MaskImageView)findViewById(R.id.drift_dialog_avatar);
		
		if(mAvatarURL != null){
			aq = new AQuery(getContext());
			aq.id(mAvatar).image(mAvatarURL, true, true, 0, 0, new BitmapAjaxCallback() {
				@Override
				protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
					iv.setImageBitmap(bm);
				}	
			});
		}
		
		mAvatarBG = (ImageView)findViewById(R.id.drift_dialog_avatar_bg);
		mTitle = (TextView)findViewById(R.id.drift_dialog_title);
		// The title is applied before handleEmpty, so in empty mode the empty-title text replaces
		// it.
		handleTitle();
		
		mOpenBtn = (Button)findViewById(R.id.drift_dialog_open);
		if(mOnOpenListener != null){
			mOpenBtn.setOnClickListener(mOnOpenListener);
		}
		handleEmpty();
		
		Window window = getWindow();
		window.setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		int width = (int)(DeviceUtil.screenWidth() * WIDTH);
		int height = (int)(DeviceUtil.screenHeight() * HEIGHT);
		// For example, on a 1280-pixel-high screen HEIGHT gives 640; if dip2px(340) returns 680,
		// the window is 680 pixels high.
		int heightMin = DeviceUtil.dip2px(HEIGHT_MIN);
		if(height < heightMin){
			height = heightMin;
		}
		
		window.setLayout(width, height);
		// Back presses do not dismiss the dialog, so the user must choose open or close, and the
		// activity's listeners run for every dismissal.
		setCancelable(false);
	}
	
	public void setOnOpenListener(View.OnClickListener onOpenListener) {
		mOnOpenListener = onOpenListener;
		
		// Before onCreate the button does not exist yet; onCreate attaches the stored listener
		// instead.
		if (mOpenBtn != null) {
			mOpenBtn.setOnClickListener(mOnOpenListener);
		}
	}
	
	public void setOnCloseListener(View.OnClickListener onCloseListener) {
		mOnCloseListener = onCloseListener;

		if (mCloseBtn != null) {
			mCloseBtn.setOnClickListener(mOnCloseListener);
		}
	}
}
