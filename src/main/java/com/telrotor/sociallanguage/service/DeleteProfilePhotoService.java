/*
 * Asks the server to remove profile photos by their list position. request turns the PhotoAction
 * list into a JSON array holding one PHOTOS category with the list of indices. It posts that array
 * together with the session and user id. parseResult and parseJSON turn the reply into a result
 * code only.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.PhotoAction;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeleteProfilePhotoService extends BaseService {

	/**
	 * for User Profile photo delete, only delete the index in the list
	 * 
	 * @param userId
	 * @param session
	 * @param actions
	 * @return
	 */
	public RequestResult request(String userId, String session,
			List<PhotoAction> actions) {

		RequestResult result = new RequestResult();

		String url = ServiceUtil.URL_DELETE_PROFILE();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("session",
					new StringBody(session));
			multiPart.addPart("user_id",
					new StringBody(userId));

			// Example: actions with index 2 and 5 send data as
			// [{"category":"PHOTOS","index":[2,5]}]. Null actions send "[]".
			JSONArray jsonCats = new JSONArray();

			// A non-null but empty list still sends one PHOTOS category with an empty index array.
			if (actions != null) {
				JSONArray jsonIndex = new JSONArray();
				for (int i = 0; i < actions.size(); i++) {
					PhotoAction action = actions.get(i);
					jsonIndex.put(action.index);
				}

				// after all extracted for one category, add to cats
				JSONObject upd = new JSONObject();
				upd.put("category", "PHOTOS");
				upd.put("index", jsonIndex);
				jsonCats.put(upd);
			}

			String data = jsonCats.toString();
			multiPart.addPart("data", new StringBody(data));
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			result = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			result.resultCode = ResultCode.PARAM_ERROR;
		} catch (JSONException e) {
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

		// Only the code is mapped: nonzero becomes SERVER_ERROR, and result.data stays unset in
		// every case.
		if (resultCode == 0) {

			result.resultCode = 0;
		} else {

			result.resultCode = ResultCode.SERVER_ERROR;
		}

		if (jsonObj.has("data")) {

		}
		return result;
	}
}
