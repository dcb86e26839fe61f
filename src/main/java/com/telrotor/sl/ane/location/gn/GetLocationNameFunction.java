/*
 * Gets a single coarse fix and reverse-geocodes it into city, province and country names. call
 * picks the query language, reads the geocoding URL from preferences and registers this singleton
 * for location updates. The first fix starts a worker thread that makes an HTTP GET and parses
 * results[0].address_components. On success, a Bundle is posted to cityname_get_handler, which
 * broadcasts it as a LOCATION result with code "getLocationName". Errors are broadcast directly
 * from the worker thread: 100 for no or unparsable results, 101 for network failures.
 */
package com.telrotor.sl.ane.location.gn;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.mapapi.location.LocationManagerProxy;
import com.telrotor.sl.ane.location.gn.util.ResultUtil;
import com.telrotor.sl.ane.location.gn.util.SLLogUtil;

import java.io.IOException;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetLocationNameFunction implements LocationListener {
	private static final String TAG = "GetLocationNameFunction";
	private static GetLocationNameFunction instance;
	public static GetLocationNameFunction getInstance() {
		if (instance == null) {
			instance = new GetLocationNameFunction();
		}
		
		return instance;
	}
	
	private Context mContext;
	/**
	 * The most recently started lookup thread; the handler clears it once a result arrives.
	 */
	private Thread thread;
	/**
	 * Language code sent in the query: "EN", or the device locale's language such as "de".
	 */
	private String m_type;
	// Reverse-geocoding URL: the "config" preference "geocode_url", by default the local stand-in.
	private static final String GEOCODE_URL = "http://127.0.0.1:8870/maps/api/geocode/json";
	/**
	 * Read from preferences on every call, so a changed setting applies to the next lookup.
	 */
	private String m_url;
	
	private LocationManagerProxy locationManager = null;
	
	private GetLocationNameFunction() {
		
	}
	
	/**
	 * Example: type 2 gives language "EN"; type 1 or 0 on a French-locale device gives "fr".
	 */
	public void call(Context context, int type) {
		SLLogUtil.d(TAG,"call" + ", type: " + type);
		if (1 == type) { //系统语言
			m_type = Locale.getDefault().getLanguage();
		}else if (2 == type) {
			m_type = "EN";
		}else {
			m_type = Locale.getDefault().getLanguage();
		}
		mContext = context;
		m_url = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("geocode_url", GEOCODE_URL);
		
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
		
		if (locationManager != null) {		
			locationManager.requestLocationUpdates(provider, 2000, 10, this);
		}
		
		return canLocaitonFlag;
	}
	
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
		      
			  cityname_get_runnable r = new cityname_get_runnable(geoLat, geoLng);
		      thread = new Thread(r);
		      thread.start();
		      
		      // Removing updates means only the first fix after call starts a lookup.
		      locationManager.removeUpdates(this);
		      locationManager = null;
	    }       
	}
	public void onProviderDisabled(String provider) {
	}
	public void onProviderEnabled(String provider) {
	}
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	/**
	 * Created with the singleton, so it runs on the looper of the thread that first calls
	 * getInstance. If bundleToJson returns null, nothing is broadcast.
	 */
	private Handler cityname_get_handler = new Handler()
	{
		@Override
        public void handleMessage(Message msg) {
			JSONObject location = ResultUtil.bundleToJson(msg.getData());
			if(location != null){
				if (thread != null) {
					cityname_get_handler.removeCallbacks(thread);
					thread = null;
				}
				GetLocationNameFunction.this.dispatchResult("getLocationName", ResultUtil.makeResult(0, location));
			}
		}
	};
	
	/**
	 * Keeps the coordinates of one fix. m_url and m_type are read when run executes, so a later
	 * call can change them before the request is built.
	 */
	private class cityname_get_runnable implements Runnable {

		private Double latitude;
		private Double longtitude;
		
		public cityname_get_runnable(Double geoLat, Double geoLng) {
			this.latitude = geoLat;
			this.longtitude = geoLng;
		}
		
		@Override
		public void run() {
			// Example: 48.85, 2.35 with "EN" requests m_url +
			// "?latlng=48.85,2.35&language=EN&sensor=true".
			HttpGet httpGet = new HttpGet(m_url + "?latlng="+ latitude + "," + longtitude + "&language=" + m_type + "&sensor=true");
			SLLogUtil.d(TAG, "getting city name... ");
			HttpResponse response;
			JSONArray jsonObjs = null;
			try {
				response = new DefaultHttpClient().execute(httpGet);
				if(response != null){
					HttpEntity httpEntity = response.getEntity();
					String strResult = EntityUtils.toString(httpEntity);
					JSONObject jsonResult = new JSONObject(strResult);
					// A response without a "results" array throws JSONException, which is reported
					// as 100 "result none".
					jsonObjs = jsonResult.getJSONArray("results");
                                        if (jsonObjs.length() > 0) {
						JSONArray jo0 = jsonObjs.getJSONObject(0).getJSONArray("address_components");
						Bundle bundle = new Bundle(); 
                                            if (jo0.length() > 0) {
								for(int i = 0 ; i < jo0.length(); i++){
								JSONObject jo1 = jo0.getJSONObject(i);
								JSONArray ja2 = jo1.getJSONArray("types");
									if(ja2.length() > 0){
										// Only the first entry of each component's types array is
										// checked. For example, ["locality","political"] with
										// long_name "Paris" sets city=Paris, while
										// ["political","locality"] is skipped. A later match for
										// the same key overwrites an earlier one.
										if ( ja2.get(0).equals("locality"))
										{
											bundle.putString("city", jo1.getString("long_name"));
										}
										else if (ja2.get(0).equals("administrative_area_level_1"))
										{
											bundle.putString("province", jo1.getString("long_name"));
										}
										else if (ja2.get(0).equals("country"))
										{
											bundle.putString("country", jo1.getString("long_name"));
										}
									}
								}
							}
                                            // The bundle is sent even when no component matched,
                                            // so the result may have no fields.
                                            Message msg=new Message();
		                                    msg.setData(bundle);

						    // The success result is handed to the handler's thread for
						    // broadcasting; error results are broadcast from this worker thread.
						    cityname_get_handler.sendMessage(msg);
                                        } else {
						GetLocationNameFunction.this.dispatchResult("getLocationName", ResultUtil.makeResult(100, "result none"));
					}
				} else {
					GetLocationNameFunction.this.dispatchResult("getLocationName", ResultUtil.makeResult(101, "maybe network error"));
				}
					
			} catch (ClientProtocolException e1) {
				e1.printStackTrace();
				GetLocationNameFunction.this.dispatchResult("getLocationName", ResultUtil.makeResult(101, "maybe network error"));
			} catch (IOException e1) {
				e1.printStackTrace();
				GetLocationNameFunction.this.dispatchResult("getLocationName", ResultUtil.makeResult(101, "maybe network error"));
			} catch (JSONException e1) {
				e1.printStackTrace();
				GetLocationNameFunction.this.dispatchResult("getLocationName", ResultUtil.makeResult(100, "result none"));
			}				
		}
		
	}
	
	/**
	 * Same broadcast as in GetLocationFunction; it is called both from the worker thread and from
	 * cityname_get_handler.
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
