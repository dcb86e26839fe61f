/*
 * Sends a chat invitation action: request picks the accept, invite or reject endpoint from the
 * parameter's category, posts the session, user id and optional target user, and passes the
 * response to the inherited parseResult. parseJSON overrides the base class's JSON hook and
 * reduces the reply to success or SERVER_ERROR.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.command.param.ChatInviteParam;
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

public class SubmitChatInviteService extends BaseService {

	public SubmitChatInviteService() {

	}
	
	public RequestResult request(String userId, String session, ChatInviteParam param) {
		RequestResult requestResult = new RequestResult();
		
		// url is the field inherited from BaseService, not a local; the category match is exact
		// and case-sensitive, so "accept" matches none of the three.
		if ("ACCEPT".equals(param.category)) {
			url = ServiceUtil.URL_CHAT_ACCEPT();
		}
		else if ("INVITE".equals(param.category)){
			url = ServiceUtil.URL_CHAT_INVITE();
		}
		else if ("REJECT".equals(param.category)){
			url = ServiceUtil.URL_CHAT_REJECT();
		}
		

		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			// target_user_id is left out of the form entirely when the parameter has none.
			if (param.targetUserId != null) {
				multiPart.addPart("target_user_id", new StringBody(param.targetUserId));
			}
			
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			Logger.d(this.tag, e.toString());
			// Only StringBody encoding failures are caught; they yield PARAM_ERROR.
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}

		return requestResult;
	}
	
	/**
	 * 解析
	 * 
	 * @param strResult
	 * @return
	 * @throws JSONException
	 */
	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException {

		RequestResult requestResult = new RequestResult();

		JSONObject jsonObject = new JSONObject(strResult);
		int resultCode = jsonObject.getInt("result_code");
		// Any non-zero code, such as 450, is collapsed to SERVER_ERROR, so callers cannot tell
		// server codes apart.
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			// 其它： 450 数据错误
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}

		if (jsonObject.has("data")) {
		}

		return requestResult;
	}
}
