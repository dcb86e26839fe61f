/*
 * Sends every message to the Crashlytics log as the flag, a space and the text; all five level
 * methods do the same, so the level chosen is not recorded.
 */
package com.telrotor.sociallanguage.framework.common;

import com.crashlytics.android.Crashlytics;

public class Logger {
	public static final boolean DEBUG = false;
	public static void d(String flag, String str) {
        Crashlytics.log(flag + " " + str);
	}
	public static void e(String flag, String str) {
        Crashlytics.log(flag + " " + str);
	}
	public static void i(String flag, String str) {
        Crashlytics.log(flag + " " + str);
	}
	public static void v(String flag, String str) {
        Crashlytics.log(flag + " " + str);
	}
	public static void w(String flag, String str) {
        Crashlytics.log(flag + " " + str);
	}
}
