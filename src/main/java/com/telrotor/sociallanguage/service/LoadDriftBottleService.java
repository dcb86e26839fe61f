/*
 * Fetches one drift bottle. request posts the module id, session and user id and passes the
 * response to the inherited parseResult. parseJSON, overriding the base hook, builds a DriftBottle
 * with its audio files, avatar and country. A JSON null for data or files is treated like an
 * absent key, so a reply with "data": null yields a result with no bottle rather than an
 * exception.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.DriftBottle;
import com.telrotor.sociallanguage.vo.FileVO;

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
 * HttpService for loading drift-bottle from server
 */
public class LoadDriftBottleService extends BaseService
{
	public RequestResult request(String userId, String session)
	{
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_LOAD_DRIFT_BOTTLE();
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
			// An encoding failure in any form field is reported as PARAM_ERROR without a POST.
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
	
		// isNull also catches the JSON literal null, which getJSONObject would reject with
		// JSONException.
		if(jsonObject.has("data") && !jsonObject.isNull("data"))
		{
			JSONObject dataObj = jsonObject.getJSONObject("data");
			DriftBottle bottle = new DriftBottle();
			// These six string fields are required; if any is absent, JSONException leaves
			// parseJSON.
			bottle.setBottleId(dataObj.getString("bottle_id"));
			bottle.setUserId(dataObj.getString("user_id"));
			bottle.setLessonName(dataObj.getString("lesson_name"));
			bottle.setLanguage(dataObj.getString("language"));
			bottle.setLessonId(dataObj.getString("lesson_id"));
			bottle.setLearnId(dataObj.getString("learn_id"));
			if(dataObj.has("files") && !dataObj.isNull("files"))
			{
				// Each file entry needs an integer index and a url. Entries are kept in array
				// order, and index is stored as sent rather than used for sorting.
				JSONArray audioArray = dataObj.getJSONArray("files");
				List<FileVO> fileList = new ArrayList<FileVO>();
				for(int i = 0; i < audioArray.length(); i++)
				{
					JSONObject obj = audioArray.getJSONObject(i);
					FileVO file = new FileVO();
					file.index = obj.getInt("index");
					file.url = obj.getString("url");
					fileList.add(file);
				}
				bottle.setAudios(fileList);
			}
			// The avatar preference is small, then middle, then full size, and it stays unset when
			// none is present. country is optional.
			if(dataObj.has("avatar_small"))
				bottle.setAvatar(dataObj.getString("avatar_small"));
			else if(dataObj.has("avatar_middle"))
				bottle.setAvatar(dataObj.getString("avatar_middle"));
			else if(dataObj.has("avatar"))
				bottle.setAvatar(dataObj.getString("avatar"));
			if(dataObj.has("country"))
				bottle.setCountry(dataObj.getString("country"));
			requestResult.data = bottle;
		}
		
		return requestResult;
	}


}
