/*
 * Discards a drift bottle: request posts the session, user id and bottle id as a multipart form to
 * the URL that ServiceUtil names for throwing drift bottles, then passes the response to the
 * inherited parseResult. parseJSON overrides the base class's JSON hook and yields success or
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

public class SubmitDriftBottleDiscardService extends BaseService {

	public SubmitDriftBottleDiscardService() {

	}

	public RequestResult request(String userId, String session, String bottleId) {
		RequestResult requestResult = new RequestResult();

		// The bottle is reported through the throw endpoint; no separate discard URL is used.
		String url = ServiceUtil.URL_SUBMIT_DRIFT_THROW();

		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			// bottle_id identifies which bottle the user is letting go.
			multiPart.addPart("bottle_id", new StringBody(bottleId));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			Logger.d(this.tag, e.toString());
			// Only StringBody encoding failures are caught, returning PARAM_ERROR.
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
		// Any non-zero code, for example 450, is collapsed to SERVER_ERROR.
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			// 其它： 450 数据错误
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}

		if (jsonObject.has("data")) {
		}

		return requestResult;
	}
}
