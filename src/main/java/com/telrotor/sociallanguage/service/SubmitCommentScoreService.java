/*
 * Submits a numeric score for a learning item: request posts the session, user id, learn id and
 * score as a multipart form to the comment URL and passes the response to the inherited
 * parseResult. parseJSON overrides the base class's JSON hook and turns the reply into success or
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

public class SubmitCommentScoreService extends BaseService {

	public SubmitCommentScoreService() {

	}
	
	public RequestResult request(String userId, String session, String learnId, int score) {
		RequestResult requestResult = new RequestResult();
		
		String url = ServiceUtil.URL_SUBMIT_COMMENT();

		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("learn_id", new StringBody(learnId));
			// The int is sent as decimal text, so a score of 4 goes out as "4" and -1 as "-1"; no
			// range check is made here.
			multiPart.addPart("score", new StringBody(Integer.toString(score)));
			
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			Logger.d(this.tag, e.toString());
			// Only StringBody encoding failures reach this catch, giving PARAM_ERROR.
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
		// Zero stays 0; every other code, such as 450, becomes SERVER_ERROR.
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
