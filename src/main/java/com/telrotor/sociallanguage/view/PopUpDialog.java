/*
 * Shows a confirm-style dialog 89% of the screen wide, with an optional title, a message, an OK
 * button and an optional cancel button. Setters return the dialog so calls can be chained. They
 * store values that onCreate applies, and the title, text and button-label setters also update
 * views that already exist. Each button dismisses the dialog and then calls the listener supplied
 * for it, if any.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telrotor.sociallanguage.utils.DeviceUtil;

public class PopUpDialog extends Dialog {
	/**
	 * Share of the screen width; a 1080 px screen gives 961 px after the int cast.
	 */
	private static final float WIDTH = 0.89f;

	private TextView mTitleView = null;
	private TextView mTextView = null;
	private Button mOKBtn = null;
	private Button mCancelBtn = null;
	
	private View.OnClickListener mOnOKListener = null;
	private View.OnClickListener mOnCancelListener = null;

	private String mText = null;
	private Spanned mSpannedText = null;
	private String mtitle = null;
	private boolean mHasCancel = false;
	private String mOKText = null;
	private String mCancelText = null;
	
	public PopUpDialog(Context context) {
		super(context);
	}

	/**
	 * Read only in onCreate, so it must be set before the dialog is first shown to take effect.
	 */
	public PopUpDialog setHasCancel(boolean value) {
		mHasCancel = value;
		return this;
	}

	public PopUpDialog setOnCancelListener(View.OnClickListener onCancelListener) {
		mOnCancelListener = onCancelListener;
		return this;
	}
	
	public PopUpDialog setOnOKListener(View.OnClickListener onOKListener) {
		mOnOKListener = onOKListener;
		return this;
	}
	
	public PopUpDialog setTitle(String title) {
		mtitle = title;
		if (mTitleView != null) {
			mTitleView.setText(mtitle);
			// Setting a title after creation also reveals the view that onCreate hid when no title
			// was given.
			mTitleView.setVisibility(View.VISIBLE);
			mTitleView.invalidate();
		}
		return this;
	}
	
	public PopUpDialog setText(String text) {
		mText = text;
		if (mTextView != null) {
			mTextView.setText(mText);
			mTextView.invalidate();
		}
		return this;
	}

	public PopUpDialog setText(Spanned text) {
		mSpannedText = text;
		if (mTextView != null) {
			mTextView.setText(mSpannedText);
			mTextView.invalidate();
		}
		return this;
	}

	public PopUpDialog setOKText(String text) {
		mOKText = text;
		// A null label leaves the button's current text unchanged, so the layout default stays.
		if (mOKBtn != null && text != null) {
			mOKBtn.setText(text);
		}
		return this;
	}

	public PopUpDialog setCancelText(String text) {
		mCancelText = text;
		if (mCancelBtn != null && text != null) {
			mCancelBtn.setText(text);
		}
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Requested before setContentView, because the framework requires window features to be
		// set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		int width = (int) (WIDTH * DeviceUtil.screenWidth());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.popup_dialog, null);
		setContentView(rootView, lp);

		mTextView = (TextView) findViewById(R.id.popup_text);
		if (mSpannedText != null) {
			mTextView.setText(mSpannedText);
		} else if (mText != null) {
			mTextView.setText(mText);
		}
		
		mTitleView = (TextView) findViewById(R.id.popup_title);
		// The title view is hidden when no title was set.
		if (mtitle != null) {
			mTitleView.setText(mtitle);
			mTitleView.setVisibility(View.VISIBLE);
		} else {
			mTitleView.setVisibility(View.GONE);
		}
		
		mOKBtn = (Button) findViewById(R.id.popup_btn_positive);
		if (mOKText != null) {
			mOKBtn.setText(mOKText);
		}
		mOKBtn.setOnClickListener(mOnOKClick);
		
		mCancelBtn = (Button) findViewById(R.id.popup_btn_negtive);
		mCancelBtn.setOnClickListener(mOnCancelClick);
		if (mCancelText != null) {
			mCancelBtn.setText(mCancelText);
		}
		
		// The cancel button is hidden unless setHasCancel(true) was called before creation.
		if (mHasCancel) {
			mCancelBtn.setVisibility(View.VISIBLE);
		} else {
			mCancelBtn.setVisibility(View.GONE);
		}
	}
	
	private View.OnClickListener mOnOKClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Dismisses before calling the listener; with no listener set, the button just closes
			// the dialog.
			dismiss();
			if (mOnOKListener != null) {
				mOnOKListener.onClick(v);
			}
		}
	};
	
	private View.OnClickListener mOnCancelClick = new View.OnClickListener() {
		public void onClick(View v) {
			dismiss();
			if (mOnCancelListener != null) {
				mOnCancelListener.onClick(v);
			}
		}
	};
	

}
