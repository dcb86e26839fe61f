/*
 * Sends a partial profile update. request copies the set fields of a UserProfile into one JSON
 * object and posts it as the UTF-8 "updates" part, alongside the session and user id parts. Fields
 * that are null, empty, zero or not positive are left out, so only values the profile holds are
 * sent; gender is the exception and is always included. Each language list is flattened into an
 * array of language values. parseJSON maps result_code 0 to success and any other code to
 * ResultCode.SERVER_ERROR.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitProfileService extends BaseService {
	public RequestResult request(String uid, String session, UserProfile up, String nativeLanguage){
		
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_SUBMIT_PROFILE();
		
		MultipartEntity multiPart = new MultipartEntity();
		try{
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(uid));
			
			//Json string
			JSONObject obj = new JSONObject();
			
			String nickName = up.getNickname();
			// A null or empty nickname is left out of the update; country and bio below follow the
			// same rule.
			if(nickName != null && !StringUtil.isEmpty(nickName)){
				obj.put("nick_name", nickName);
			}
			
			// Gender is written unconditionally, whatever value the profile holds.
			obj.put("gender", up.getGender());
			
			int birthday = up.getDob();
			// dob is an int and is sent only when positive, so 0 or a negative value counts as
			// unset.
			if(birthday > 0){
				obj.put("dob", birthday);
			}
			
			// City is sent whenever it is non-null, even when empty, unlike country and bio.
			if(up.getCity() != null){
				obj.put("city", up.getCity());
			}
			
			String country = up.getCountry();
			if(country != null && !StringUtil.isEmpty(country)){
				obj.put("country", country);
			}
			
			String bio = up.getBio();
			if(bio != null && !StringUtil.isEmpty(bio)){
				obj.put("bio", bio);
			}
			
			// Each LanguageProfile contributes its getLanguage() value. A null list, or one that
			// yields an empty array, leaves the teaching_languages key out; learning languages
			// below follow the same rule.
			ArrayList<LanguageProfile> teachLans = up.getTeachLanguages();
			if(teachLans != null){
				JSONArray array = new JSONArray();
				
				for(LanguageProfile lp : teachLans){
					array.put(lp.getLanguage());
				}
				
				if(array.length() > 0){
					obj.put("teaching_languages", array);
				}
			}
			
			ArrayList<LanguageProfile> learnLans = up.getLearnLanguages();
			if(learnLans != null){
				JSONArray array = new JSONArray();
				
				for(LanguageProfile lp : learnLans){
					array.put(lp.getLanguage());
				}
				
				if(array.length() > 0){
					obj.put("learning_languages", array);
				}
			}
			
			// native_language comes from the method parameter rather than from the profile, and is
			// skipped when empty.
			if(!StringUtil.isEmpty(nativeLanguage)){
				obj.put("native_language", nativeLanguage);
			}
			
			// Only non-zero values are sent, so a 0.0 longitude or latitude value never appears
			// in "updates".
			if(up.getLongitude() != 0.0){
				obj.put("long", up.getLongitude());
			}
			
			if(up.getLatitude() != 0.0){
				obj.put("lat", up.getLatitude());
			}
			
			String updatesStr = obj.toString();
			// Only this part is built with an explicit UTF-8 charset, so a non-ASCII nickname,
			// city or bio is encoded as UTF-8 inside the JSON text.
			multiPart.addPart("updates", new StringBody(updatesStr, Charset.forName("UTF-8")));
			
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		} catch (JSONException e) {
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
