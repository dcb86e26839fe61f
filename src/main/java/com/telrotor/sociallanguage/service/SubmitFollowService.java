/*
 * Follows or unfollows another user: request picks the endpoint from the follow flag, posts the
 * session, user id and target user id as a multipart form, and passes the response to the
 * inherited parseResult. parseJSON overrides the base class's JSON hook and returns success or
 * SERVER_ERROR.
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

public class SubmitFollowService extends BaseService {

	public SubmitFollowService() {

	}

	public RequestResult request(String userId, String session,
			String targetUserId, boolean follow) {

		RequestResult requestResult = new RequestResult();

		String url = null;
		// true selects the follow URL and false the unfollow URL; the form fields are identical
		// for both.
		if (follow) {
			url = ServiceUtil.URL_SUBMIT_FOLLOW();
		} else {
			url = ServiceUtil.URL_SUBMIT_UNFOLLOW();
		}

		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));

			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			// The target is always sent, so it must be supplied for either action.
			multiPart.addPart("target_user_id", new StringBody(targetUserId));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			Logger.d(this.tag, e.toString());
			// Only StringBody encoding failures are caught, giving PARAM_ERROR.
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
		// Any non-zero server code becomes SERVER_ERROR.
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}

		if (jsonObject.has("data")) {
		}

		return requestResult;
	}
}
