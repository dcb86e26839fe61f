/*
 * Submits a quiz score for a unit and language and reads back the award for it. request posts the
 * form. parseResult checks the HTTP response and calls parseJSON, which fills a QuizAward from
 * whichever fields the reply contains.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.QuizAward;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class GetQuizScoreService extends BaseService {

	/**
	 * submit a quiz score and get the award for it
	 * 
	 * @param userId
	 * @param session
	 * @param unitId :String
	 * @param language : String (语言类型，如en_US、zh_CN等)
	 * @param score : int (成绩)
	 * @return
	 */
	public RequestResult request(String userId, String session,
			String unitId, String language, int score) {

		RequestResult result = new RequestResult();

		String url = ServiceUtil.URL_GET_QUIZ_AWARD();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));

			multiPart.addPart("user_id", new StringBody(
					userId));
			
			multiPart.addPart("unit_id", new StringBody(unitId));
			multiPart.addPart("language", new StringBody(language));
			// The score is sent as decimal text; 85 becomes "85".
			multiPart.addPart("score", new StringBody(score + ""));
			
									
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			result = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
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

		if (resultCode == 0) {
			result.resultCode = 0;
		} else {
			// A nonzero code becomes SERVER_ERROR, but the data block is still parsed below.
			result.resultCode = ResultCode.SERVER_ERROR;
		}

		if (jsonObj.has("data")) {
			JSONObject data = jsonObj.getJSONObject("data");
			
			// Each field is read only when its key exists, so a missing key leaves the QuizAward
			// default in place. Keys map as highest_score to historyHighest, coins to quizAward
			// and bonus_coins to bonusAward. A present but non-numeric value throws, which becomes
			// PARSE_DATA_ERROR.
			QuizAward quizAward = new QuizAward();
			if (data.has("score")){
				quizAward.score = data.getInt("score");
			}
			
			if (data.has("highest_score")){
				quizAward.historyHighest = data.getInt("highest_score");
			}
			
			if (data.has("coins")){
				quizAward.quizAward = data.getInt("coins");
			}
			
			if (data.has("bonus_coins")){
				quizAward.bonusAward = data.getInt("bonus_coins");
			}
			
			result.data = quizAward;
		}

		return result;
	}
}
