/*
 * Base class for HTTP services. A subclass builds and sends its request, then passes the response
 * to parseResult. parseResult checks for HTTP failures and hands the body to the subclass's
 * parseJSON. Every failure path returns a RequestResult carrying a ResultCode error instead of
 * throwing. tag is the simple class name used for logging, and url is logged only when a subclass
 * stores it in the field.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseService {

	protected String tag = null;

	protected String url = null;

	public BaseService() {
		String name = getClass().getName();
		// Keeps the text after the last dot; "...service.LoadAdService" gives "LoadAdService".
		tag = name.substring(name.lastIndexOf(".")+1);
	}

	/**
	 * Receives the raw body string and builds the final result. A JSONException thrown here
	 * becomes PARSE_DATA_ERROR in parseResult.
	 */
	protected abstract RequestResult parseJSON(String msg) throws JSONException;

	protected final RequestResult parseResult(HttpResponse response) {
		RequestResult result = new RequestResult();

		if (url != null)
			Logger.d(tag, url);

		if (response == null) {
			Logger.d(tag, "---------------------------httpResponse == null");
			result.resultCode = ResultCode.HTTP_ERROR;
			return result;
		}

		int statusCode = response.getStatusLine().getStatusCode();

		// Any status other than 200 returns HTTP_ERROR before the body is read.
		if (statusCode != 200) {
				Logger.d(tag, "----------------------------Http status code: " + statusCode);

				if (statusCode == 502) { // Proxy Error
					result.resultCode = ResultCode.HTTP_BAD_GATEWAY;
				}
				
				result.resultCode = ResultCode.HTTP_ERROR;
				return result;
		}

		HttpEntity entity = response.getEntity();

		if (entity == null) {
			Logger.d(tag, "----------------------------httpEntity == null");
			result.resultCode = ResultCode.HTTP_ERROR;
			return result;
		}

		String strResult = "";

		try {
			strResult = EntityUtils.toString(entity);

			JSONObject jsonObj = new JSONObject(strResult);
			// getInt throws JSONException when result_code is missing or not numeric, so such
			// bodies end as PARSE_DATA_ERROR. A nonzero code is only logged here; parseJSON
			// decides how to map it.
			int resultCode = jsonObj.getInt("result_code");
			Logger.d(tag, "----------------------------Result Code : " + resultCode + "-----");
			
			if (resultCode != 0) {
				String message = jsonObj.optString("message");
				Logger.d(tag, "----------------------------Message : " + message + "-----");
			} 
			
			// The subclass parses the body a second time, and its result replaces the one created
			// at the top of this method.
			result = parseJSON(strResult);
            
		} catch (ParseException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			result.resultCode = ResultCode.PARSE_DATA_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			result.resultCode = ResultCode.PARSE_DATA_ERROR;
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.d(tag, "----------------------------parseJSON error: " + e.toString());
			Logger.d(tag, strResult);
			result.resultCode = ResultCode.PARSE_DATA_ERROR;
		}

		return result;
	}
}
