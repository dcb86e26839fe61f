package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

/**
 * A Spinner that reports a selection to its OnItemSelectedListener even when the chosen item is
 * the one already selected (a plain Spinner stays silent then). Listeners must ignore such repeats
 * themselves if they do not want them.
 */
public class CustomSpinner extends Spinner {

	public CustomSpinner(Context context) {
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setSelection(int position) {
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position);
		if (same) {
			reportReselection(position);
		}
	}

	@Override
	public void setSelection(int position, boolean animate) {
		boolean same = position == getSelectedItemPosition();
		super.setSelection(position, animate);
		if (same) {
			reportReselection(position);
		}
	}

	private void reportReselection(int position) {
		OnItemSelectedListener listener = getOnItemSelectedListener();
		if (listener != null && position >= 0) {
			listener.onItemSelected(this, getSelectedView(), position, getSelectedItemId());
		}
	}
}
