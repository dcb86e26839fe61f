/*
 * Fetches the user's chat friend list. request sends the module id, session and user id as
 * multipart form fields to the chat-friend-list URL. It then passes the HTTP response to the
 * inherited parseResult. parseJSON, which overrides the base class hook, turns a reply body into a
 * RequestResult whose data is a List of UserProfile. Unlike most sibling services, request stores
 * the URL in the inherited url field rather than in a local variable.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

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
 * HttpService for loading chat friend list from server
 */
public class LoadChatFriendListService extends BaseService
{
	public RequestResult request(String userId, String session)
	{
		RequestResult requestResult = new RequestResult();
		// This assigns the inherited url field, so the value stays on the instance after the call
		// returns.
		url = ServiceUtil.URL_CHAT_FRIEND_LIST();
		MultipartEntity multiPart = new MultipartEntity();
        try
        {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));

	        HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
	        requestResult = parseResult(httpResponse);
        } 
        catch (UnsupportedEncodingException e)
        {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			// StringBody can throw UnsupportedEncodingException while a field is built, which
			// happens before doPost. In that case no request is sent and the fresh result comes
			// back marked PARAM_ERROR.
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}

		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException 
	{
		RequestResult requestResult = new RequestResult();
		
		JSONObject jsonObject = new JSONObject(strResult);
		
		// getInt throws JSONException when result_code is absent. 0 is kept as success, and any
		// other value (for example 7) becomes ResultCode.SERVER_ERROR, so the server's own code is
		// not kept.
		int resultCode = jsonObject.getInt("result_code");
		if(resultCode == 0)
			requestResult.resultCode = 0;
		else
			requestResult.resultCode = ResultCode.SERVER_ERROR;
	
		if(jsonObject.has("data"))
		{
			List<UserProfile> list = new ArrayList<UserProfile>();
			JSONArray array = jsonObject.getJSONArray("data");
			if(array != null)
			{
				for(int i = 0; i < array.length(); i++)
				{
					JSONObject obj = array.getJSONObject(i);
					UserProfile profile = new UserProfile();
					// user_id is required, so one entry without it throws JSONException and no
					// list is returned. The other six fields are optional and stay unset when
					// missing.
					profile.setUserId(obj.getString("user_id"));
					if(obj.has("nick_name"))
						profile.setNickname(obj.getString("nick_name"));
					if(obj.has("avatar"))
						profile.setAvatar(obj.getString("avatar"));
					if(obj.has("avatar_middle"))
						profile.setAvatarMiddle(obj.getString("avatar_middle"));
					if(obj.has("avatar_small"))
						profile.setAvatarSmall(obj.getString("avatar_small"));
					if(obj.has("last_active"))
						profile.setLastActive(obj.getString("last_active"));
					if(obj.has("friend_time"))
						profile.setFriendTime(obj.getString("friend_time"));
					list.add(profile);
				}
			}

			requestResult.data = list;
		}
		
		return requestResult;
	}


}
