/*
 * Saves a user's language list for one category: request posts the session, user id, category and
 * the languages as a JSON array string in a multipart form, then passes the response to the
 * inherited parseResult. parseJSON overrides the base class's JSON hook and returns the server's
 * result_code unchanged.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitLanguageService extends BaseService {

	public SubmitLanguageService() {

	}

	public RequestResult request(String userId, String session, String category,
			List<String> languages) {
		RequestResult requestResult = new RequestResult();

		String url = ServiceUtil.URL_SUBMIT_LANGUAGE();

		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			// category is passed through as given, telling the server which language list the
			// array replaces or sets.
			multiPart.addPart("category", new StringBody(category));

			JSONArray array = new JSONArray();
			// A null list sends "[]"; ["en","fr"] is sent as the text ["en","fr"], in list order
			// and with duplicates kept.
			if (languages != null) {
				for (String string : languages) {
					array.put(string);
				}
			}
			String arrayStr = array.toString();
			multiPart.addPart("languages", new StringBody(arrayStr));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			Logger.d(this.tag, e.toString());
			// Only StringBody encoding failures are caught; the caller gets PARAM_ERROR.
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
		// Unlike the submit services that map failures to SERVER_ERROR, any code is copied here,
		// so 0 stays 0 and 450 stays 450.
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
