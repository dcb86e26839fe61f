/*
 * Asks the server for a temporary account with an empty POST and returns its user id and session.
 * request passes the response to the inherited parseResult, and parseJSON, which overrides the
 * base hook, reads the reply.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTempAccountService extends BaseService {

	public RequestResult request() {
		RequestResult result = new RequestResult();

		String url = ServiceUtil.URL_TEMP_ACCOUNT();
		MultipartEntity multiPart = new MultipartEntity();
		// No form fields are sent; the body passed is null.
		HttpResponse response = HttpTool.doPost(url, null);
		result = parseResult(response);
		return result;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException {
		RequestResult result = new RequestResult();
		JSONObject jsonObject = new JSONObject(strResult);
		int resultCode = jsonObject.getInt("result_code");
		// Any nonzero code maps to SERVER_ERROR, but the account fields are still read when data
		// exists.
		if (resultCode == 0) {
			result.resultCode = 0;
		} else {
			result.resultCode = ResultCode.SERVER_ERROR;
		}
		if (jsonObject.has("data")) {
			// session and user_id are both required once data is present; getString throws
			// JSONException otherwise.
			JSONObject dataObject = jsonObject.getJSONObject("data");
			String session = dataObject.getString("session");
			String user_id = dataObject.getString("user_id");
			// Callers must read index 0 as the user id and index 1 as the session.
			Object[] data = { user_id, session };
			result.data = data;
		}
		return result;
	}

}
