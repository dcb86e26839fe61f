/*
 * Gets a single coarse location fix and reports it as a LOCATION broadcast. call stores the
 * context and asks the location manager for updates from the best enabled provider that allows no
 * cost, with this singleton as listener. The first fix is sent as a JSON result with code
 * "getLocation", after which updates are removed and the manager is cleared. mContext and
 * locationManager are shared singleton state that each call overwrites.
 */
package com.telrotor.sl.ane.location.gn;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import com.amap.mapapi.location.LocationManagerProxy;
import com.telrotor.sl.ane.location.gn.util.ResultUtil;
import com.telrotor.sl.ane.location.gn.util.SLLogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationFunction implements LocationListener {

	private static final String TAG = "GetLocationFunction";
	
	private static GetLocationFunction instance;
	
	/**
	 * Lazily creates the shared instance without locking.
	 */
	public static GetLocationFunction getInstance() {
		if (instance == null) {
			instance = new GetLocationFunction();
		}
		
		return instance;
	}
	
	private Context mContext;
	private LocationManagerProxy locationManager = null;
	
	private GetLocationFunction() {
		
	}
	
	
	/**
	 * A second call made before a fix arrives replaces locationManager and registers this listener
	 * again.
	 */
	public void call(Context context) {
		SLLogUtil.d(TAG,"call");

		mContext = context;
		
		locationManager = LocationManagerProxy.getInstance(mContext);
		enableMyLocation();

	}
	
	public boolean enableMyLocation() {
		boolean canLocaitonFlag = true;
		Criteria cri = new Criteria();
		//根据条件选择最佳Provider
		cri.setAccuracy(Criteria.ACCURACY_COARSE);
		cri.setAltitudeRequired(false);
		cri.setBearingRequired(false);
		cri.setCostAllowed(false);
		String provider = locationManager.getBestProvider(cri, true);
		
		// Updates are requested at most every 2000 ms and after at least 10 m of movement.
		locationManager.requestLocationUpdates(provider, 2000, 10, this);
		return canLocaitonFlag;
	}
	
	/**
	 * Valid only between call and the first fix, since onLocationChanged sets locationManager to
	 * null.
	 */
	public void disableMyLocation() {
		locationManager.removeUpdates(this);
	}
	
	@Override
	public void onLocationChanged(Location location) {
		SLLogUtil.d(TAG,"onLocationChanged: " + location.toString());
		if (location != null) {
	          //获得 维度数据
		      Double geoLat = location.getLatitude();
		      //获得 经度数据
		      Double geoLng = location.getLongitude();
	
		      //JSON
		      JSONObject json = new JSONObject();
		      try {
				// Example: a fix at 31.2, 121.5 gives {"lat":31.2,"long":121.5}, which is passed
				// to makeResult with status 0.
				json.put("lat", geoLat);
				json.put("long", geoLng);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		      this.dispatchResult("getLocation", ResultUtil.makeResult(0, json));
	        
		      // Removing the listener means only the first fix after call is reported.
		      if(locationManager != null) {
		      	locationManager.removeUpdates(this);
		      }
	        
		      locationManager = null;
	        } else {
	        	this.dispatchResult("getLocation", ResultUtil.makeResult(100, "result error"));
			}

	}

	public void onProviderDisabled(String provider) {
	}
	public void onProviderEnabled(String provider) {
	}
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * code carries the request name and level carries the result string. mContext must already be
	 * set by call, and the broadcast is limited to this app's package.
	 */
	private void dispatchResult(String code, String level) {
		Intent intent = new Intent();
		intent.setAction("LOCATION");
		intent.setPackage(mContext.getPackageName());
		intent.putExtra("code", code);
		intent.putExtra("level", level);
		mContext.sendBroadcast(intent);
	}
	
}
