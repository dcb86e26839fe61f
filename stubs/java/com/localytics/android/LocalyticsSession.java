// Stand-in for com.localytics.android.LocalyticsSession (Localytics analytics), which can't be
// had: nothing is sent anywhere; each call is written to the log.
package com.localytics.android;

import android.content.Context;
import android.util.Log;

import java.util.List;
import java.util.Map;

/**
 * Writes each call to the Android log; unlike the Localytics library, it records and uploads no
 * analytics data.
 */
public class LocalyticsSession {

	private static final String TAG = "LocalyticsSession";

	public LocalyticsSession(Context context) {
		Log.d(TAG, "new session for " + context.getPackageName());
	}

	public void open(List<String> customDimensions) {
		Log.d(TAG, "open " + customDimensions);
	}

	public void close(List<String> customDimensions) {
		Log.d(TAG, "close " + customDimensions);
	}

	public void upload() {
		Log.d(TAG, "upload");
	}

	public void setCustomerName(String name) {
		Log.d(TAG, "customer name " + name);
	}

	public void setCustomerId(String id) {
		Log.d(TAG, "customer id " + id);
	}

	public void setCustomerEmail(String email) {
		Log.d(TAG, "customer email " + email);
	}

	public void tagEvent(String event, Map<String, String> attributes, List<String> customDimensions) {
		Log.d(TAG, "event " + event + " " + attributes + " " + customDimensions);
	}
}
