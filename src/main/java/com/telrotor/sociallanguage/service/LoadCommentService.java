/*
 * Loads the comment attached to one learning record. request posts the module id, session, user id
 * and learn id, then passes the response to the inherited parseResult. parseJSON, the base-class
 * hook override, builds a single Comment from the data object. Unlike the sibling services, it
 * copies result_code as sent instead of folding non-zero values into SERVER_ERROR.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.Comment;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * HttpService for loading comment from server
 */
public class LoadCommentService extends BaseService
{
	public RequestResult request(String userId, String session,
			String learnId)
	{
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_LOAD_COMMENT();
		MultipartEntity multiPart = new MultipartEntity();
        try 
        {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("learn_id", new StringBody(learnId));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} 
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			// An encoding failure while the form fields are built becomes PARAM_ERROR, and the
			// server is never contacted.
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}

		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException 
	{
		RequestResult requestResult = new RequestResult();
		
		// If result_code is absent, resultCode keeps whatever value a new RequestResult
		// starts with.
		JSONObject jsonObject = new JSONObject(strResult);
		requestResult.resultCode = jsonObject.optInt("result_code", requestResult.resultCode);

		if (jsonObject.has("data")) 
		{
			// data must be an object. score, lesson_name and the comment array are required, and
			// if any is missing JSONException is thrown; like is optional.
			JSONObject data = jsonObject.getJSONObject("data");
			
			Comment c = new Comment();
			c.score = data.getInt("score");
			if(data.has("like"))
				c.isLike = data.getBoolean("like");
			c.lessonName = data.getString("lesson_name");
			JSONArray commentArray = data.getJSONArray("comment");
			// Only the first comment's url is kept. An empty array such as [] leaves commentURL
			// unset.
			if(commentArray != null && commentArray.length() > 0)
			{
				c.commentURL = commentArray.getJSONObject(0).getString("url");
			}

			requestResult.data = c;
        }

		return requestResult;
	}

}
