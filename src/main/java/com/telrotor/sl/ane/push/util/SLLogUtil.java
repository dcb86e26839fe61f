package com.telrotor.sl.ane.push.util;

import android.util.Log;

public class SLLogUtil {

	/**
	 * A null message is logged as "null": android.util.Log.d throws on null, and callers log
	 * received strings and exception messages that may be null.
	 */
	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
