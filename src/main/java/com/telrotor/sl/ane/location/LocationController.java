/*
 * Static entry points that forward location requests to the GetLocationFunction and
 * GetLocationNameFunction singletons; init does nothing.
 */
package com.telrotor.sl.ane.location;

import android.content.Context;

import com.telrotor.sl.ane.location.gn.GetLocationFunction;
import com.telrotor.sl.ane.location.gn.GetLocationNameFunction;

public class LocationController {
	
	
	public static void init(Context cxt) {
		
	}
	
	public static void getLocation(Context cxt) {
		GetLocationFunction.getInstance().call(cxt);
	}
	
	/**
	 * With no type given, the place name is requested in English via TYPE_EN.
	 */
	public static void getLocationName(Context cxt) {
		GetLocationNameFunction.getInstance().call(cxt, LocationType.TYPE_EN);
	}
	
	/**
	 * locationType takes LocationType values; any value other than 2 uses the device locale's
	 * language.
	 */
	public static void getLocationName(Context cxt, int locationType) {
		GetLocationNameFunction.getInstance().call(cxt, locationType);
	}
	
}
