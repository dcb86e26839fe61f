package com.telrotor.sociallanguage.view.base;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The HeaderGridView used in layouts where the grid's items size themselves to its column width
 * (see UserListAdapter).
 */
public class CustomHeaderGridView extends HeaderGridView {

	public CustomHeaderGridView(Context context) {
		super(context);
	}

	public CustomHeaderGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
