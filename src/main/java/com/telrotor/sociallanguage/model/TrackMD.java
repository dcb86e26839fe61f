/*
 * Static facade that sends app analytics to two sinks, a Localytics session and TrackController.
 * init must run first, because it creates the session and the dimensions list that every later
 * call reuses. Calling any other method before init dereferences a null session. Activity
 * lifecycle hooks pair onPauseTrack (close and upload) with onResumeTrack (reopen and upload).
 * trackEvent sends the same event and attributes to both sinks.
 */
package com.telrotor.sociallanguage.model;

import android.app.Activity;
import android.content.Context;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.utils.ChannelUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.track.TrackController;
import com.localytics.android.LocalyticsSession;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackMD {

	private static String TAG = "TrackMD";

	/**
	 * Set by init and not read anywhere in this class.
	 */
	private static Context myContext = null;
	
	private static LocalyticsSession localyticsSession;
	private static List<String> custom_dimensions;
	
	public static void init(Context context) {
		Logger.d(TAG, "================init===============================");
		myContext = context;

		localyticsSession = new LocalyticsSession(context);
		String channel = ChannelUtil.getChannel();
		
		// The list holds exactly one value, the channel. It is passed to every open, close and
		// tagEvent call, so sessions and events all carry it.
		custom_dimensions = new ArrayList<String>();
		custom_dimensions.add(channel);
		
        localyticsSession.open(custom_dimensions);            // open the session
		localyticsSession.upload();                           // upload any data
		
		// TrackController starts after the Localytics session is opened and uploaded, and both use
		// the same Controller singleton.
		TrackController.init(Controller.getInstance());
	}

	public static void onPauseTrack() {
		localyticsSession.close(custom_dimensions);                       // close the session
        localyticsSession.upload();                           // upload data
		TrackController.onPauseTrack(Controller.getInstance());
	}

	public static void onResumeTrack(Activity activity) {
		localyticsSession.open(custom_dimensions);            // open the session
		localyticsSession.upload();                           // upload any data
		TrackController.onResumeTrack(Controller.getInstance(), activity);
	}
	
	public static void trackUserInfo(String name, String id, String email) {
		localyticsSession.setCustomerName(name);
		localyticsSession.setCustomerId(id);
		localyticsSession.setCustomerEmail(email);
	}
	
	public static void trackEvent(String event, Map<String, String> attributes){
		
		// An event with null attributes, or a name that StringUtil.isEmpty rejects, is dropped for
		// both sinks, not only for Localytics.
		if(attributes != null && !StringUtil.isEmpty(event))
		{
			localyticsSession.tagEvent(event, attributes, custom_dimensions);
			TrackController.trackAction(event, attributes);
		}
	}

}
