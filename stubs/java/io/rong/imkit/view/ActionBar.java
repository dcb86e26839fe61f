// Stand-in for io.rong.imkit.view.ActionBar (RongCloud IMKit), which can't be had: the bar on top
// of a conversation, a back button and a title in a row; added views go to its right end.
package io.rong.imkit.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionBar extends LinearLayout {

	private final ImageView mBack;
	private final TextView mTitle;

	public ActionBar(Context context) {
		this(context, null);
	}

	public ActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		mBack = new ImageView(context);
		mBack.setImageResource(android.R.drawable.ic_menu_revert);
		addView(mBack, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		mTitle = new TextView(context);
		mTitle.setSingleLine();
		mTitle.setTextSize(18);
		addView(mTitle, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
	}

	public TextView getTitleTextView() {
		return mTitle;
	}

	public void setOnBackClick(OnClickListener listener) {
		mBack.setOnClickListener(listener);
	}
}
