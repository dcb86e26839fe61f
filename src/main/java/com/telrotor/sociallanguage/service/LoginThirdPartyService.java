/*
 * Logs in through a third-party account identified by open_id, token and from. request posts a
 * multipart form to the third-party login URL with device details and an optional token secret.
 * parseJSON keeps the server's result_code and, when data is present, returns the user id and
 * session.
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

public class LoginThirdPartyService extends BaseService {

	public RequestResult request(String openId, String token, String from,String deviceId,String deviceType,String tokenSecret) {
		RequestResult requestResult = new RequestResult();

		url = ServiceUtil.URL_LOGIN_THIRDPARTY();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id",new StringBody("SOCIALLEARNING"));
			multiPart.addPart("open_id", new StringBody(openId));
			multiPart.addPart("token",new StringBody(token));
			multiPart.addPart("from", new StringBody(from));
			// The device id doubles as the push id, so a null deviceId sends neither field.
			if (deviceId != null) {
				multiPart.addPart("device_id",new StringBody(deviceId));
				multiPart.addPart("push_id",new StringBody(deviceId));
			}
			multiPart.addPart("device_type",new StringBody(deviceType));
			// token_secret is left out entirely when it is null or empty, rather than sent blank.
			if(tokenSecret!=null&&tokenSecret.length()>0)
			{
				multiPart.addPart("token_secret" ,new StringBody(tokenSecret));
			}

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			// An UnsupportedEncodingException from building the parts becomes PARAM_ERROR on the
			// result created at the top.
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
			// This uses the same layout as the other login services: user id at position 0 and
			// session at position 1. getString throws JSONException if either key is missing.
			Object[] data = { userId, session };
			requestResult.data = data;
		}

		return requestResult;
	}

}
