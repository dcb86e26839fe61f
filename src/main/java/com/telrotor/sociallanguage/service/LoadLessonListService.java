/*
 * Loads lesson entries for a category, owner, language and unit. request posts these along with
 * the module id, session and user id, and passes the response to the inherited parseResult.
 * parseJSON, overriding the base hook, builds UserLessonIntro objects and returns them as a List
 * of AbstractLesson.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.AbstractLesson;
import com.telrotor.sociallanguage.vo.UserLessonIntro;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpService for loading lesson list from server
 */
public class LoadLessonListService extends BaseService
{
	public RequestResult request(String userId, String session,	String category, String ownerId, String language, String unitId)
	{
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_LOAD_LESSON_LIST();
		MultipartEntity multiPart = new MultipartEntity();
        try 
        {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("category", new StringBody(category));
			multiPart.addPart("owner_id", new StringBody(ownerId));
			multiPart.addPart("language", new StringBody(language));
			multiPart.addPart("unit_id", new StringBody(unitId));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} 
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			// An encoding failure while building fields produces PARAM_ERROR, and no POST is made.
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}

		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException 
	{
		RequestResult requestResult = new RequestResult();
		
		// This stays null when the reply has no data key, and that null is what ends up in
		// requestResult.data.
		List<AbstractLesson> list = null;
		JSONObject jsonObject = new JSONObject(strResult);		
		int resultCode = jsonObject.getInt("result_code");
		if(resultCode == 0)
			requestResult.resultCode = 0;
		else
			requestResult.resultCode = ResultCode.SERVER_ERROR;
	
		if(jsonObject.has("data"))
		{
			JSONArray array = jsonObject.getJSONArray("data");
			list = new ArrayList<AbstractLesson>();
			for(int i = 0; i < array.length(); i++)
			{
				UserLessonIntro userLesson = new UserLessonIntro();
				JSONObject obj = array.getJSONObject(i);
				// lesson_id is the only required field per entry. learn_id, publish_id, score and
				// coins are set only when present, and coins is stored through setPrice.
				userLesson.setLessonId(obj.getString("lesson_id"));
				if(obj.has("learn_id"))
					userLesson.setLearnId(obj.getString("learn_id"));
				if(obj.has("publish_id"))
					userLesson.setPublishId(obj.getString("publish_id"));
				if(obj.has("score"))
					userLesson.setScore(obj.getInt("score"));
				if(obj.has("coins"))
					userLesson.setPrice(obj.getInt("coins"));
				list.add(userLesson);
			}	
		}
		
		// data is assigned in every case, so a reply without data yields null, while an empty
		// array yields an empty list.
		requestResult.data = list;
		return requestResult;
	}
}
