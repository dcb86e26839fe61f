package com.telrotor.sl.ane.location.gn.util;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the JSON text sent as the "level" extra of the LOCATION broadcast. A success carries
 * its object under "data" (e.g. {"code":0,"data":{"lat":..,"long":..}}); an error carries only
 * "code" and "msg". Never returns null.
 */
public class ResultUtil {

	public static String makeResult(int code, JSONObject data) {
		JSONObject result = new JSONObject();
		try {
			result.put("code", code);
			result.put("data", data);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	public static String makeResult(int code, String msg) {
		JSONObject result = new JSONObject();
		try {
			result.put("code", code);
			result.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Copies the city, province and country names found in the bundle; null for a null bundle.
	 */
	public static JSONObject bundleToJson(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		JSONObject json = new JSONObject();
		try {
			for (String key : new String[] {"city", "province", "country"}) {
				if (bundle.getString(key) != null) {
					json.put(key, bundle.getString(key));
				}
			}
		} catch (JSONException e) {
			return null;
		}
		return json;
	}
}
