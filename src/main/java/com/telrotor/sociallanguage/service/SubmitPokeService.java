/*
 * Pokes another user in a given language. request posts the caller's session and user id, together
 * with the target user id and language taken from a PokeParam, as a multipart POST through
 * HttpTool.doPost. The response is turned into the returned RequestResult by parseResult.
 * parseJSON keeps the server's result_code exactly, so callers see the specific failure code, and
 * it reads nothing from the reply data.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.command.param.PokeParam;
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

public class SubmitPokeService extends BaseService {
	public RequestResult request(String uid, String session, PokeParam param){
		
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_POKE();
		
		MultipartEntity multiPart = new MultipartEntity();
		try{
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(uid));
			
			// param must not be null: a NullPointerException here is not one of the caught
			// exceptions and reaches the caller.
			multiPart.addPart("target_user_id", new StringBody(param.targetUserId));
			multiPart.addPart("language", new StringBody(param.language));
			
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
		// Both branches keep the server's code, so 0 means success and any other value passes
		// through unchanged.
		if(resultCode == 0){
			requestResult.resultCode = 0;
		}else{
			requestResult.resultCode = resultCode;
		}
		
		if(jsonObject.has("data")){
		}
		
		return requestResult;
	}

}
