/*
 * Shows a borderless popover below a target view, 76% of the screen wide and pinned near the right
 * screen edge, with an arrow image shifted to sit over the target. Text may be set before or after
 * the dialog is created: the setters store it and, once onCreate has found the text view, also
 * apply it. Position and arrow offset are computed once in onCreate from the target's current
 * window location and height, so the target needs to be laid out when the dialog is first shown.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrotor.sociallanguage.utils.DeviceUtil;

public class PopOverDialog extends Dialog {

	/**
	 * Share of the screen width the dialog takes; a 1080 px screen gives 820 px after the int
	 * cast.
	 */
	private static final float WIDTH = 0.76f;
	/**
	 * Right margin in dp, converted with DeviceUtil.dip2px before use.
	 */
	private static final int MARGIN = 8;

	private TextView mTextView = null;
	private String mText = null;
	private Spanned mSpannedText = null;
	private ImageView mArrowIcon = null;
	private Activity mParent = null;
	/**
	 * May be null, in which case the dialog keeps the window's default position and the arrow
	 * keeps its layout position.
	 */
	private View mTargetView = null;

	public PopOverDialog(Activity context, View targetView) {
		super(context);
		mParent = context;
		mTargetView = targetView;
	}

	public void setText(String text) {
		mText = text;
		if (mTextView != null) {
			mTextView.setText(mText);
			mTextView.invalidate();
		}
	}

	public void setText(Spanned text) {
		mSpannedText = text;
		if (mTextView != null) {
			mTextView.setText(mSpannedText);
			mTextView.invalidate();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Transparent window background so only the popover layout is drawn.
		getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));

		int width = (int) (WIDTH * DeviceUtil.screenWidth());
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(width,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		View rootView = LayoutInflater.from(getContext()).inflate(
				R.layout.popover, null);
		setContentView(rootView, lp);

		mTextView = (TextView) findViewById(R.id.popover_text);
		// Spanned text wins over plain text when both were set before creation.
		if (mSpannedText != null) {
			mTextView.setText(mSpannedText);
		} else if (mText != null) {
			mTextView.setText(mText);
		}

		mArrowIcon = (ImageView) findViewById(R.id.popover_arrow);

		if (mTargetView != null) {
			int location[] = new int[2];
			mTargetView.getLocationInWindow(location);

			int statusBarHeight = DeviceUtil.getStatusBarHeight(mParent);
			// The top of the popover is the target's bottom edge in window coordinates minus the
			// status bar height.
			int actualY = location[1] + mTargetView.getHeight()
					- statusBarHeight;

			WindowManager.LayoutParams wmlp = getWindow().getAttributes();
			wmlp.gravity = Gravity.LEFT | Gravity.TOP;
			// Right-aligns the dialog: with a 1080 px screen, an 820 px width and an 8 dp margin
			// of 24 px, x is 236.
			wmlp.x = DeviceUtil.screenWidth() - width
					- DeviceUtil.dip2px(MARGIN);
			wmlp.y = actualY;


			// The arrow margin is measured from the dialog's left edge; a target at x 900 with the
			// dialog at 236 gives 664.
			int arrowX = location[0] - wmlp.x;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = arrowX;
			mArrowIcon.setLayoutParams(params);
		}
	}
}
