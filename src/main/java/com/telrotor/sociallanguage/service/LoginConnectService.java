/*
 * Logs in with an email identity and password while attaching a third-party account given by
 * open_id, token and from. request sends these as a multipart form to the login-connect URL.
 * parseJSON keeps the server's result_code as it is and returns the new user id and session.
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

public class LoginConnectService extends BaseService {

	/**
	 * identity, pswd, open_id, token, from and deviceType are always sent. An
	 * UnsupportedEncodingException while building the parts is reported as PARAM_ERROR.
	 */
	public RequestResult request(String identity, String pswd, String open_id,
			String token, String from, String token_secret,
			String deviceId, String deviceType) {
		RequestResult requestResult = new RequestResult();

		url = ServiceUtil.URL_LOGIN_CONNECT();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("identity",new StringBody(identity));
			multiPart.addPart("password", new StringBody(pswd));
			multiPart.addPart("type",	new StringBody("email"));
			multiPart.addPart("open_id",new StringBody(open_id));
			multiPart.addPart("token",new StringBody(token));
			multiPart.addPart("from",new StringBody(from));
			if(token_secret!=null&&token_secret.length()>0)
			{
				multiPart.addPart("token_secret" ,new StringBody(token_secret));
			}
			
			// The device id doubles as the push id; a null deviceId sends neither field.
			if (deviceId != null) {
				multiPart.addPart("device_id",new StringBody(deviceId));
				multiPart.addPart("push_id",new StringBody(deviceId));
			}
			multiPart.addPart("device_type",new StringBody(deviceType));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}

		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException {

		RequestResult requestResult = new RequestResult();
		JSONObject jsonObject = new JSONObject(strResult);

		// result code
		int resultCode = jsonObject.getInt("result_code");
		// Unlike the profile services, a non-zero result_code is passed through unchanged rather
		// than mapped to SERVER_ERROR.
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			requestResult.resultCode = resultCode;
		}

		// data
		if (jsonObject.has("data")) {
			JSONObject dataObj = jsonObject.getJSONObject("data");
			String session = dataObj.getString("session");
			String userId = dataObj.getString("user_id");
			// The data array holds the user id first, then the session. Once data is present both
			// keys are required, since getString throws JSONException when one is missing.
			Object[] data = { userId, session };
			requestResult.data = data;
		}
		
		return requestResult;
	}

}
