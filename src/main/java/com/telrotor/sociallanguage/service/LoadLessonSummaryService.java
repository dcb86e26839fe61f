/*
 * Posts a lesson-summary request for a target user and language as a multipart form, then turns
 * the JSON reply into a PublishedUnit. request builds the form and hands the HTTP response to the
 * inherited parseResult, and parseJSON, which overrides the base class hook, reads the reply text.
 * The reply's data object supplies the owner id, the language and an optional map of units keyed
 * by unit id.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.PublishedUnit;
import com.telrotor.sociallanguage.vo.UnitData;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadLessonSummaryService extends BaseService {

	public RequestResult request(String userId, String session,
			String targetUserId, String language) {
		RequestResult result = new RequestResult();

		String url = ServiceUtil.URL_LOAD_LESSON_SUMMARY();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			// The module id is fixed; the other four fields come straight from the caller's
			// arguments.
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart
					.addPart("target_user_id", new StringBody(targetUserId));
			multiPart.addPart("language", new StringBody(language));
			HttpResponse response = HttpTool.doPost(url, multiPart);
			result = parseResult(response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			result.resultCode = ResultCode.PARAM_ERROR;
		}

		return result;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException {
		RequestResult result = new RequestResult();
		JSONObject jsonObject = new JSONObject(strResult);
		int resultCode = jsonObject.getInt("result_code");
		// Any nonzero code, e.g. 3, collapses to SERVER_ERROR, yet data is still parsed below if
		// it is present.
		if (resultCode == 0) {
			result.resultCode = 0;
		} else {
			result.resultCode = ResultCode.SERVER_ERROR;
		}
		// A missing or JSON-null data leaves result.data unset.
		if (jsonObject.has("data") && !jsonObject.isNull("data")) {
			JSONObject dataObject = jsonObject.getJSONObject("data");
			
			
			PublishedUnit unitObj = new PublishedUnit();
			
			// user_id and language are required inside data; getString throws JSONException if
			// either is missing.
			unitObj.setUserId(dataObject.getString("user_id"));
			
			String language=dataObject.getString("language");
			unitObj.setLanguage(language);
			
			if(dataObject.has("units")){
				JSONObject unitsObj=dataObject.getJSONObject("units");
				
				
				ArrayList<UnitData> units=new ArrayList<UnitData>();
				
				// Units are appended in the order the keys iterator yields them; nothing sorts
				// them afterwards.
				Iterator it=unitsObj.keys();		
		        while(it.hasNext()){
		        	String key=(String)it.next();
		        	JSONObject each=unitsObj.getJSONObject(key);
		        	
		        	UnitData unit=new UnitData();
		        	
		        	// The map key becomes the unit id, and each count below is set only when its
		        	// field is present.
		        	unit.setId(key);
		        	if(each.has("title"))
		        		unit.setName(each.getString("title"));
		        	if(each.has("num"))
		        		unit.setPublishedNum(each.getInt("num"));
		        	if(each.has("total"))
		        		unit.setLessonNum(each.getInt("total"));
		        	if(each.has("learned"))
		        		unit.setLearnedNum(each.getInt("learned"));
		        	// Every unit takes the top-level language rather than reading one of its own.
		        	unit.setLanguage(language);
		        	
		        	units.add(unit);
		        }
				
		        unitObj.setUnits(units);
			}
			
			result.data = unitObj;
		}
		return result;
	}

}
