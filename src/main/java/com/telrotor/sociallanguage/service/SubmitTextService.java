/*
 * Posts free text to one of two endpoints, chosen by SubmitTextParam.category: 1 sends it as
 * feedback, and 0 sends it as a report about another user. Both kinds share the session and user
 * id parts, and the text itself is encoded as UTF-8. parseJSON keeps the server's result_code
 * unchanged.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.SubmitTextParam;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitTextService extends BaseService {
	public RequestResult request(String uid, String session, SubmitTextParam param){
		
		RequestResult requestResult = new RequestResult();
		String url = null;
		
		MultipartEntity multiPart = new MultipartEntity();
		try{
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(uid));
			
			// Category 1 uses the feedback address and puts the text in a "feedback" part.
			// Category 0 uses the report address, puts the text in "content" and adds the reported
			// user's id as target_user_id.
			if(param.category == 1){
				url = ServiceUtil.URL_SUBMIT_FEEDBACK();
				// UTF-8 is given explicitly only for the user-written text; the id parts use the
				// single-argument StringBody constructor.
				multiPart.addPart("feedback", new StringBody(param.text,Charset.forName("UTF-8")));
				
			}else if(param.category == 0){
				url = ServiceUtil.URL_SUBMIT_REPORT();
				multiPart.addPart("content", new StringBody(param.text,Charset.forName("UTF-8")));
				multiPart.addPart("target_user_id", new StringBody(param.targetUserId));
			}
			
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
		// Both branches keep the code, so a failed feedback or report reaches the caller with the
		// server's own code.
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
