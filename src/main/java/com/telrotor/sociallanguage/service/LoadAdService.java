/*
 * Fetches ad entries for the languages being taught and for a channel. request stores the endpoint
 * in the inherited url field, so parseResult logs it, and posts the form. parseJSON gathers the
 * ads listed under the en_US and zh_CN keys of data into one AdData list.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.AdData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAdService extends BaseService {

	/**
	 * load the ads for the given languages and channel
	 * 
	 * @param userId
	 * @param session
	 * @param teachings
	 * @param channel
	 * @return
	 */
	public RequestResult request(String userId, String session,
			List<String> teachings, String channel) {

		RequestResult result = new RequestResult();

		url = ServiceUtil.URL_AD();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));

			multiPart.addPart("user_id", new StringBody(
					userId));
			
			// Languages are sent as a JSON array string, such as ["en_US","zh_CN"]. A null list
			// leaves out the language part, and an empty list sends "[]".
			if (teachings != null)
			{
				JSONArray jsonArray = new JSONArray();
				for (String pref : teachings) {
					jsonArray.put(pref);
				}
				
				multiPart.addPart("language",
						new StringBody(jsonArray.toString()));
			}		
			
			
			// A null channel leaves the channel part out of the form.
			if (channel != null)
			{
				multiPart.addPart("channel",
						new StringBody(channel));
			}		
			
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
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

		if (resultCode == 0) {
			result.resultCode = 0;
		} else {
			// The server's own nonzero code is passed through unchanged rather than being mapped
			// to SERVER_ERROR.
			result.resultCode = resultCode;
		}

		if (jsonObj.has("data")) {
			JSONObject data = jsonObj.getJSONObject("data");
			List<AdData> list = new ArrayList<AdData>();
			
			// Only these two language keys are read, so ads under any other key are ignored. The
			// combined list holds the en_US ads first, then zh_CN.
			if (data.has("en_US"))
			{
				List<AdData> temp = parseList(data.getJSONArray("en_US"));
				if (temp != null)
				{
					list.addAll(temp);
				}
			}
			
			if (data.has("zh_CN"))
			{
				List<AdData> temp = parseList(data.getJSONArray("zh_CN"));
				if (temp != null)
				{
					list.addAll(temp);
				}
			}
			
			result.data = list;
		}

		return result;
	}

	/**
	 * Builds one AdData per array element and sets thumbnail, image and url only when each key is
	 * present. An element that is not a JSON object makes getJSONObject throw, which fails the
	 * whole parse.
	 */
	private List<AdData> parseList(JSONArray array) throws JSONException{
		if (array == null)
			return null;
		List<AdData> list = new ArrayList<AdData>();
		
		for (int i = 0; i < array.length(); i ++)
		{
			JSONObject obj = array.getJSONObject(i);
			AdData ad = new AdData();
			if (obj.has("thumbnail"))
			{
				ad.thumbnail = obj.getString("thumbnail");
			}
			
			if (obj.has("image"))
			{
				ad.image = obj.getString("image");
			}
			
			if (obj.has("url"))
			{
				ad.url = obj.getString("url");
			}
			list.add(ad);
		}
		
		return list;
	}
}
