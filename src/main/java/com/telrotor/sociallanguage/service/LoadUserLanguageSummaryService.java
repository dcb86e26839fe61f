/*
 * Loads the languages a target user learns and teaches, and returns them as a UserLanguageSummary.
 * request posts the module, session, caller id and target id to the language-summary URL and hands
 * the response to the inherited parseResult. parseJSON then turns the reply's data object into two
 * lists of LanguageProfile.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadUserLanguageSummaryService extends BaseService {

	/**
	 * If a StringBody cannot be built, the call ends with PARAM_ERROR and a result with no data.
	 */
	public RequestResult request(String userId, String session, String targetUserId) {
		RequestResult requestResult = new RequestResult();

		String url = ServiceUtil.URL_LOAD_USER_LANGUAGE_SUMMARY();
		MultipartEntity multiPart = new MultipartEntity();

		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("target_user_id", new StringBody(targetUserId));
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}
		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException
	{
		RequestResult requestResult = new RequestResult();

		JSONObject jsonObject = new JSONObject(strResult);
		int responseResult = jsonObject.getInt("result_code");
		// All nonzero codes map to SERVER_ERROR, and data is still parsed afterwards when present.
		if (responseResult == 0)
		{
			requestResult.resultCode = 0;
		}
		else
		{
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}
		if (jsonObject.has("data"))
		{
			JSONObject object = jsonObject.getJSONObject("data");
			// The summary is returned whenever data exists, even if it holds neither learn nor
			// teach.
			UserLanguageSummary summary = new UserLanguageSummary();
			if (object.has("learn")) {
				JSONArray learnArray = object.getJSONArray("learn");
				// An empty learn array leaves learnLanguages unassigned rather than set to an
				// empty list, so callers see the same value as when the key is missing.
				if (learnArray != null && learnArray.length() > 0) {
					ArrayList<LanguageProfile> learnList =
							new ArrayList<LanguageProfile>();
					for (int i=0; i< learnArray.length(); i++) {
						JSONObject obj = learnArray.getJSONObject(i);
						LanguageProfile lp = new LanguageProfile();
						// Each entry must have language, because a missing key makes getString
						// throw and the whole parse fail. stars, count_tutor and current_chapter
						// are optional and are skipped when absent or JSON null, so
						// {"language":"en","stars":null} sets only the language.
						lp.setLanguage(obj.getString("language"));
						if (obj.has("stars") && !obj.isNull("stars")) {
							lp.setStarNum(obj.getInt("stars"));
						}
						if (obj.has("count_tutor") && !obj.isNull("count_tutor")) {
							lp.setTutorNum(obj.getInt("count_tutor"));
						}
						if (obj.has("current_chapter") && !obj.isNull("current_chapter")) {
							lp.setCurrentChapter(obj.getInt("current_chapter"));
						}
						learnList.add(lp);
					}
					summary.learnLanguages = learnList;
				}
			}
			if (object.has("teach")) {
				JSONArray teachArray = object.getJSONArray("teach");
				// The teach array follows the same rules as learn. An empty array leaves
				// teachLanguages unassigned, language is required, and likes and count_student are
				// read only when present and not null.
				if (teachArray != null && teachArray.length() > 0) {
					ArrayList<LanguageProfile> teachList =
							new ArrayList<LanguageProfile>();
					for (int i=0; i< teachArray.length(); i++) {
						JSONObject obj = teachArray.getJSONObject(i);
						LanguageProfile lp = new LanguageProfile();
						lp.setLanguage(obj.getString("language"));
						if (obj.has("likes") && !obj.isNull("likes")) {
							lp.setLikeNum(obj.getInt("likes"));
						}
						if (obj.has("count_student") && !obj.isNull("count_student")) {
							lp.setStudentNum(obj.getInt("count_student"));
						}
						teachList.add(lp);
					}
					summary.teachLanguages = teachList;
				}
			}
			requestResult.data = summary;
		}
		return requestResult;
	}

}
