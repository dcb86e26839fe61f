/*
 * Logs a session out: request posts a multipart form with the module tag, user id, session and
 * device identity to the logout URL and passes the response to the inherited parseResult.
 * parseJSON overrides the base class's JSON hook and keeps only result_code, so callers get a code
 * and no data.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoutService extends BaseService {

	public LogoutService() {

	}
	
	public RequestResult request(String userId, String session, String deviceId, String deviceType) {
		RequestResult requestResult = new RequestResult();

		String url = ServiceUtil.URL_LOGOUT();

		MultipartEntity multiPart = new MultipartEntity();
		try {
			// Each StringBody constructor can throw UnsupportedEncodingException, which is the
			// only failure caught here.
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("device_id", new StringBody(deviceId));
			multiPart.addPart("device_type", new StringBody(deviceType));
			
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			Logger.d(this.tag, e.toString());
			// On that failure the fresh, untouched result is returned with PARAM_ERROR and nothing
			// is sent.
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}

		return requestResult;
	}
	

	/**
	 * 解析
	 * 
	 * @param strResult
	 * @return
	 * @throws JSONException
	 */
	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException {

		RequestResult requestResult = new RequestResult();

		JSONObject jsonObject = new JSONObject(strResult);
		// getInt throws JSONException if result_code is absent or not numeric; both branches keep
		// the code as sent, so 401 reaches the caller as 401.
		int resultCode = jsonObject.getInt("result_code");
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			requestResult.resultCode = resultCode;
		}

		if (jsonObject.has("data")) {
		}

		return requestResult;
	}

}
