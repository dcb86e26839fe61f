/*
 * Each getInstance call builds a fresh proxy around the context's LOCATION_SERVICE, so callers
 * never share one instance.
 */
package com.amap.mapapi.location;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationListener;
import android.location.LocationManager;

/*
 * Stand-in for the old AMap SDK's com.amap.mapapi.location.LocationManagerProxy (not available):
 * hands each call on to the platform's android.location.LocationManager.
 */
public class LocationManagerProxy {

	private final LocationManager mLocationManager;

	private LocationManagerProxy(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		return mLocationManager.getBestProvider(criteria, enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		mLocationManager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		mLocationManager.removeUpdates(listener);
	}
}
