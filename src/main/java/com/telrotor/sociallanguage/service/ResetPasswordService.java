/*
 * Asks the server to reset a password for an email address: request posts the module tag and email
 * as a multipart form and passes the response to the inherited parseResult. parseJSON overrides
 * the base class's JSON hook and returns only the server's result_code.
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

public class ResetPasswordService extends BaseService {

	public ResetPasswordService() {
		
	}
	
	public RequestResult request(String email) {
		RequestResult requestResult = new RequestResult();

		String url = ServiceUtil.URL_RESET_PSWD();

		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			
			// The email is the only caller-supplied field; no user id or session is sent.
			multiPart.addPart("email", new StringBody(email));
			
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			Logger.d(this.tag, e.toString());
			// Reached only when a StringBody cannot be built; the caller then sees PARAM_ERROR.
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
		// A missing result_code throws JSONException; any present value, zero or not, is copied as
		// is.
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
