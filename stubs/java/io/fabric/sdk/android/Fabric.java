/*
 * Stand-in for the Fabric SDK entry point (io.fabric.sdk.android.Fabric), which is not available
 * here. Only with() is called; it just logs which kits were started.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Fabric {
	private static final String TAG = "Fabric";

	public static void with(Context context, Crashlytics... kits) {
		Log.i(TAG, "started " + kits.length + " kit(s) for " + context.getPackageName());
	}
}
