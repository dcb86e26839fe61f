/*
 * Registers an account by email: request posts the module tag, identity, password, a fixed type of
 * "email" and the channel as a multipart form, then passes the response to the inherited
 * parseResult. parseJSON overrides the base class's JSON hook, copying result_code and, when
 * present, the new user's id into the result's data.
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

public class RegisterService extends BaseService {

	public RegisterService() {

	}
	
	public RequestResult request(String identity, String pswd, String channel) {
		RequestResult requestResult = new RequestResult();

		String url = ServiceUtil.URL_REGISTER();

		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("identity", new StringBody(identity));
			multiPart.addPart("password", new StringBody(pswd));
			// The account type is always sent as "email", whatever form identity takes.
			multiPart.addPart("type", new StringBody("email"));
			multiPart.addPart("channel", new StringBody(channel));
			
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			Logger.d(this.tag, e.toString());
			// Only a StringBody encoding failure lands here; the returned result then carries
			// PARAM_ERROR and no data.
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
		int resultCode = jsonObject.getInt("result_code");
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			// Non-zero codes are passed through unchanged, as is 0.
			requestResult.resultCode = resultCode;
		}

		if (jsonObject.has("data")) {
			// If data is present it must be an object holding user_id, or getJSONObject or
			// getString throws JSONException; data stays unset when the key is absent.
			String userId = jsonObject.getJSONObject("data").getString("user_id");
			requestResult.data = userId;
		}

		return requestResult;
	}

}
