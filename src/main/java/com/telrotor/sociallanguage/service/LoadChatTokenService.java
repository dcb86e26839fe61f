/*
 * Fetches a chat token. request posts the module id, session and user id to the chat-token URL and
 * hands the response to the inherited parseResult. parseJSON, the base-class hook override, maps
 * result_code 0 to success and any other value to SERVER_ERROR. It stores the data field as a
 * String token in RequestResult.data. As in the friend-list service, the URL goes into the
 * inherited url field.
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

/**
 * HttpService for loading chat token from server
 */
public class LoadChatTokenService extends BaseService
{
	public RequestResult request(String userId, String session)
	{
		RequestResult requestResult = new RequestResult();
		url = ServiceUtil.URL_CHAT_TOKEN();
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
			// If building a StringBody fails on encoding, the result is reported as PARAM_ERROR
			// before any POST is made.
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
	
		// Without a data key, data keeps whatever a new RequestResult starts with, so a reply with
		// result_code 0 and no data gives success with no token.
		if(jsonObject.has("data"))
		{
			String token = jsonObject.getString("data");
			requestResult.data = token;
		}
		
		return requestResult;
	}


}
