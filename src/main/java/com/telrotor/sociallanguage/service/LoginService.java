/*
 * Logs in with an identity and password. request posts them as a multipart form to the login URL
 * along with device details. parseJSON returns the server's result_code unchanged and, when data
 * is present, the user id and session.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginService extends BaseService {

	public RequestResult request(String identity, String pswd, String deviceId,String deviceType,String pushId) {
		RequestResult requestResult = new RequestResult();

		url = ServiceUtil.URL_LOGIN();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id",	new StringBody("SOCIALLEARNING"));
			multiPart.addPart("identity",new StringBody(identity));
			multiPart.addPart("password", new StringBody(pswd));
			// device_id is sent only for a non-null deviceId. Unlike the third-party logins it is
			// not reused as push_id, which comes from pushId and is sent only when
			// StringUtil.isEmpty reports it non-empty.
			if (deviceId != null) {
				multiPart.addPart("device_id",new StringBody(deviceId));
			}
			multiPart.addPart("device_type",new StringBody(deviceType));
			if(!StringUtil.isEmpty(pushId))
			{
				multiPart.addPart("push_id",new StringBody(pushId));
			}

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			// Encoding failures from the StringBody parts end as PARAM_ERROR on the result created
			// at the top.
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
			// The result data is an Object array holding the user id, then the session; a data
			// object missing either key throws JSONException.
			Object[] data = { userId, session };
			requestResult.data = data;
		}

		return requestResult;
	}

}
