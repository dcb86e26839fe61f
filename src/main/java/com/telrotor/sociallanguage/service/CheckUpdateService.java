/*
 * Asks the server whether a newer app version exists for a channel and current version. request
 * posts a multipart form and passes the response to the inherited parseResult, which calls this
 * class's parseJSON to build an UpdateInfo. A failure to encode a form part returns PARAM_ERROR.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.UpdateInfo;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateService extends BaseService {	
	
	public RequestResult request(String userId, String session, String channel, String currentVersion) {

		RequestResult result = new RequestResult();

		String url = ServiceUtil.URL_CHECK_UPDATE();
		MultipartEntity multiPart = new MultipartEntity();
		
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("channel", new StringBody(channel));
			multiPart.addPart("current_version", new StringBody(currentVersion));

			HttpResponse httpResponse = null;
			httpResponse = HttpTool.doPost(url, multiPart);
			
			result = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			result.resultCode = ResultCode.PARAM_ERROR;
		}
		return result;
	}

	@Override
	protected RequestResult parseJSON(String msg) throws JSONException {
		RequestResult result = new RequestResult();
			
		JSONObject jsonObj = new JSONObject(msg);
		int resultCode = jsonObj.getInt("result_code");
		
		// Every nonzero server code becomes SERVER_ERROR, and the data block is still parsed if
		// present.
		if (resultCode == 0) {
			
			result.resultCode = 0;
		} else {
			
			result.resultCode = ResultCode.SERVER_ERROR;
		}
		
		// If data is present but version is missing or null, result.data gets an UpdateInfo with
		// default fields. If there is no data, result.data is left unset.
		if (jsonObj.has("data")) {
			JSONObject data = jsonObj.getJSONObject("data");
			UpdateInfo update = new UpdateInfo();
			
			if (data.has("version") && !data.isNull("version"))
			{
				JSONObject version = data.getJSONObject("version");
				// These four keys are required; getString and getBoolean throw JSONException when
				// one is missing, which parseResult turns into PARSE_DATA_ERROR. Only force_update
				// is optional.
				update.versionCode = version.getString("version_code");
				update.hasNewerVersion = version.getBoolean("newer_version");
				update.downloadURL = version.getString("update_url");
				update.updateInfo = version.getString("update_tips");
				if (version.has("force_update"))
				{
					update.forceUpdate = version.getBoolean("force_update");
				}
			}		
			
			result.data = update;
		}
		
		return result;
	}
}
