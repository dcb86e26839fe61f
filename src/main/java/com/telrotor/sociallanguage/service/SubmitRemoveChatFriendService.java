/*
 * Removes a chat friend by posting the session, user id, target user id and a remove_from_target
 * flag as multipart text parts through HttpTool.doPost. The flag is sent as the text "true" or
 * "false". parseJSON maps result_code 0 to success and every other code to
 * ResultCode.SERVER_ERROR, and it reads nothing from the reply data.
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

public class SubmitRemoveChatFriendService extends BaseService {
	public RequestResult request(String uid, String session, String targetId, boolean removeOther){
		
		RequestResult requestResult = new RequestResult();
		// The address is assigned to the inherited url field rather than to a local variable, so
		// it stays on the service object after the call.
		url = ServiceUtil.URL_CHAT_REMOVE_FRIEND();
		
		MultipartEntity multiPart = new MultipartEntity();
		try{
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(uid));
			multiPart.addPart("target_user_id", new StringBody(targetId));
			multiPart.addPart("remove_from_target", new StringBody(String.valueOf(removeOther)));
			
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
	protected RequestResult parseJSON(String strResult) throws JSONException {
		RequestResult requestResult = new RequestResult();
		
		JSONObject jsonObject = new JSONObject (strResult);
		
		int resultCode = jsonObject.getInt("result_code");
		// Any non-zero code collapses to ResultCode.SERVER_ERROR, so the server's specific reason
		// is not passed on to the caller.
		if(resultCode == 0){
			requestResult.resultCode = 0;
		}else{
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}
		
		if(jsonObject.has("data")){
		}
		
		return requestResult;
	}

}
