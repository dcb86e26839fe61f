/*
 * Loads one page of drift-bottle history. request posts the module id, session and user id, plus
 * the paging values index and count as decimal strings (count 20 is sent as "20"). It passes the
 * response to the inherited parseResult. parseJSON, overriding the base hook, turns the data array
 * into a List of DriftBottleHistory, one per entry, in server order.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.DriftBottleHistory;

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
 * HttpService for loading drift-bottle history from server
 */
public class LoadDriftBottleHistoryService extends BaseService
{
	public RequestResult request(String userId, String session, int index, int count)
	{
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_LOAD_DRIFT_BOTTLE_HISTORY();
		MultipartEntity multiPart = new MultipartEntity();
        try
        {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("index", new StringBody(String.valueOf(index)));
			multiPart.addPart("count", new StringBody(String.valueOf(count)));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
	        requestResult = parseResult(httpResponse);
        } 
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			// If a form field fails to encode, nothing is posted and the caller gets PARAM_ERROR.
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}

		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException 
	{
		RequestResult requestResult = new RequestResult();
		JSONObject jsonObject = new JSONObject(strResult);
		// result_code is mandatory: getInt throws JSONException if it is missing. 0 maps to
		// success and anything else to SERVER_ERROR.
		int resultCode = jsonObject.getInt("result_code");
		if(resultCode == 0)
			requestResult.resultCode = 0;
		else
			requestResult.resultCode = ResultCode.SERVER_ERROR;
	
		if(jsonObject.has("data"))
		{
			List<DriftBottleHistory> list = new ArrayList<DriftBottleHistory>();
			// data must be a JSON array; a value that is present but not an array throws
			// JSONException.
			JSONArray dataArray = jsonObject.getJSONArray("data");
			
			for(int i = 0; i < dataArray.length(); i++)
			{
				JSONObject obj = dataArray.getJSONObject(i);
				DriftBottleHistory h = new DriftBottleHistory();
				// Six fields are required for each entry. If a single entry lacks one, such as
				// lesson_id, parseJSON throws and no list is produced.
				h.setCategory(obj.getString("category"));
				h.setUserId(obj.getString("user_id"));
				h.setNickname(obj.getString("nick_name"));
				h.setLearnId(obj.getString("learn_id"));
				h.setLessonId(obj.getString("lesson_id"));
				h.setDate(obj.getString("date"));
				// The smallest available avatar wins. With only avatar_middle and avatar present,
				// avatar_middle is used; with none of the three, the avatar URL is never set.
				if(obj.has("avatar_small"))
					h.setAvatarURL(obj.getString("avatar_small"));
				else if(obj.has("avatar_middle"))
					h.setAvatarURL(obj.getString("avatar_middle"));
				else if(obj.has("avatar"))
					h.setAvatarURL(obj.getString("avatar"));
				list.add(h);
			}

			requestResult.data = list;
		}
		
		return requestResult;
	}


}
