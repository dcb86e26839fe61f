/*
 * Loads one page of feed news for a category. request stores the category in mCategory and posts
 * it as the type field, along with the module id, session, user id, index and count. It then
 * passes the response to the inherited parseResult. parseJSON, overriding the base hook, reads
 * mCategory to decide the reply's shape, so request must run first on the same instance. The
 * result data is a two-element Object array: the List of FeedsNews and an Integer unread count.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.FeedsNews;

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
 * HttpService for loading feeds news from server
 */
public class LoadFeedsService extends BaseService
{
	/**
	 * This is set by request and read by parseJSON. While it is still null, parseJSON throws
	 * NullPointerException at the category check.
	 */
	private String mCategory = null;

	public RequestResult request(String userId, String session,
			String category, int index, int count)
	{
		RequestResult requestResult = new RequestResult();
		mCategory = category;
		String url = ServiceUtil.URL_LOAD_FEEDS();
		MultipartEntity multiPart = new MultipartEntity();
        try 
        {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("type", new StringBody(category));
			multiPart.addPart("index", new StringBody(String.valueOf(index)));
			multiPart.addPart("count", new StringBody(String.valueOf(count)));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} 
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			// If a form field cannot be encoded, nothing is posted and the result carries
			// PARAM_ERROR.
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}

		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException 
	{
		RequestResult requestResult = new RequestResult();
		
		JSONObject jsonObject = new JSONObject(strResult);
		int resultCode = jsonObject.getInt("result_code");
		if(resultCode == 0)
			requestResult.resultCode = 0;
		else
			requestResult.resultCode = ResultCode.SERVER_ERROR;
	
		if (jsonObject.has("data")) 
		{			
			List<FeedsNews> list = new ArrayList<FeedsNews>();
			JSONArray array;
			int unread = 0;
			// For ACTION, data is an object such as {"count_unread":3,"list":[...]}, which gives
			// unread 3. For any other category, data is the array itself and unread stays 0.
			if(mCategory.equals("ACTION"))
			{
				JSONObject dataObj = jsonObject.getJSONObject("data");
				unread = dataObj.getInt("count_unread");
				array = dataObj.getJSONArray("list");
			}
			else
			{
				array = jsonObject.getJSONArray("data");
			}
			
			for(int i = 0; i < array.length(); i++)
			{
				JSONObject obj = array.getJSONObject(i);
				FeedsNews feeds = new FeedsNews();
				if(obj.has("id"))
					feeds.setId(obj.getString("id"));
				// Every item is tagged with the requested category, while the item's own category
				// key is stored as its type.
				feeds.setCategory(mCategory);
				feeds.setType(obj.getString("category"));
				String dateStr = obj.getString("date");
				feeds.setDate(dateStr);
				if(obj.has("read"))
					feeds.setReadStatus(obj.getBoolean("read"));
				// The item's data value is a string holding JSON, so it is parsed a second time
				// here; a string that is not JSON throws JSONException.
				String dataStr = obj.getString("data");
				JSONObject dataObj = new JSONObject(dataStr);
				if(dataObj.has("user_id"))
					feeds.setUserId(dataObj.getString("user_id"));
				// student_id and student_name are checked after user_id and nick_name, so when
				// both of a pair are present the student value wins.
				if(dataObj.has("student_id"))
					feeds.setUserId(dataObj.getString("student_id"));
				if(dataObj.has("nick_name"))
					feeds.setNickname(dataObj.getString("nick_name"));
				if(dataObj.has("student_name"))
					feeds.setNickname(dataObj.getString("student_name"));
				String avatar = null;
				// The first match wins across six keys, with the general avatars checked before
				// the student ones. If none is present, avatar stays null and null is stored.
				if(dataObj.has("avatar_small"))
					avatar = dataObj.getString("avatar_small");
				else if(dataObj.has("avatar_middle"))
					avatar = dataObj.getString("avatar_middle");
				else if(dataObj.has("avatar"))
					avatar = dataObj.getString("avatar");
				else if(dataObj.has("student_avatar_small"))
					avatar = dataObj.getString("student_avatar_small");
				else if(dataObj.has("student_avatar_middle"))
					avatar = dataObj.getString("student_avatar_middle");
				else if(dataObj.has("student_avatar"))
					avatar = dataObj.getString("student_avatar");
				feeds.setAvatarURL(avatar);
				if(dataObj.has("learn_id"))
					feeds.setLearnId(dataObj.getString("learn_id"));
				if(dataObj.has("tutor_id"))
					feeds.setTutorId(dataObj.getString("tutor_id"));
				if(dataObj.has("language"))
					feeds.setPokeLanguage(dataObj.getString("language"));
				if(dataObj.has("lesson_id"))
					feeds.setLessonId(dataObj.getString("lesson_id"));
				if(dataObj.has("lesson_name"))
					feeds.setLessonName(dataObj.getString("lesson_name"));

				list.add(feeds);
			}
			
			// data[1] holds unread as an Integer through autoboxing.
			Object[] data = new Object[2];
			data[0] = list;
			data[1] = unread;
			requestResult.data = data;
        }

		return requestResult;
	}

}
