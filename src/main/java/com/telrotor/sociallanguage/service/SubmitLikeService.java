/*
 * Sends a like or unlike for one learn item as a multipart POST through HttpTool.doPost, carrying
 * the session, user id, item id and flag as text parts. The boolean is sent as the text "true" or
 * "false". parseJSON reduces the reply to a success code: 0 stays 0 and any other server code
 * becomes ResultCode.SERVER_ERROR. No reply data is read.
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

public class SubmitLikeService extends BaseService {
	public RequestResult request(String uid, String session, String learnId, boolean like){
		
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_SUBMIT_LIKE();
		
		MultipartEntity multiPart = new MultipartEntity();
		try{
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(uid));
			multiPart.addPart("learn_id", new StringBody(learnId));
			multiPart.addPart("like", new StringBody(String.valueOf(like)));
			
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
		// Unlike the lesson submission, this does not keep the server's own non-zero code; callers
		// only learn that the server refused.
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
