// Stand-in for de.ankri.views.Switch (a backport of the platform Switch), which can't be had: the
// platform android.widget.Switch is used as it is.
package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

	public Switch(Context context) {
		super(context);
	}

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
