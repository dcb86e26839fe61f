/*
 * Fetches the coins awarded to a user from an endpoint chosen by the caller. The url is stored in
 * the inherited field so parseResult logs it. parseJSON reduces the reply to a single Integer coin
 * count in result.data.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAwardService extends BaseService {

	/**
	 * load the coins awarded to the user from the given url
	 * 
	 * @param url
	 * @param userId
	 * @param session
	 * @return
	 */
	public RequestResult request(String url, String userId, String session) {

		RequestResult result = new RequestResult();

		// The field and the parameter share a name, so this.url is needed to assign the field.
		this.url = url;
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));

			multiPart.addPart("user_id", new StringBody(
					userId));
			
			
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			result = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			result.resultCode = ResultCode.PARAM_ERROR;
		}
		return result;
	}


	@Override
	protected RequestResult parseJSON(String msg) throws JSONException {
		RequestResult result = new RequestResult();

		JSONObject jsonObj = new JSONObject(msg);
		int resultCode = jsonObj.getInt("result_code");

		if (resultCode == 0) {
			result.resultCode = 0;
		} else {
			// A nonzero server code is passed through unchanged.
			result.resultCode = resultCode;
		}

		// Stays 0 when data or coins is absent, so result.data is always set, even for a nonzero
		// code. Callers must check resultCode to tell a real zero from a failure.
		int coin = 0;
		if (jsonObj.has("data")) {
			JSONObject data = jsonObj.getJSONObject("data");
			
			if (data.has("coins"))
			{
				coin = data.getInt("coins");
			}
		}
		
		result.data = coin;
		Logger.d(tag, "====================coins: " + coin);

		return result;
	}
}
