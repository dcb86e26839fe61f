/*
 * Asks the server whether a third-party account, given by open_id and from, is already known.
 * request posts those two fields as a multipart form. parseJSON returns the server's result_code
 * unchanged, with a Boolean as the data.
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

public class LoginThirdPartyCheckService extends BaseService {

	public RequestResult request(String openId, String from) {
		RequestResult requestResult = new RequestResult();

		url = ServiceUtil.URL_LOGIN_THIRDPARTYCHECK();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("open_id", new StringBody(openId));
			multiPart.addPart("from", new StringBody(from));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			// Encoding failures from the StringBody parts end as PARAM_ERROR.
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
		boolean exists = resultCode == 0 ? jsonObject.getBoolean("data") : jsonObject.optBoolean("data");
		requestResult.data = exists;

		return requestResult;
	}

}
