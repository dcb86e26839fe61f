/*
 * Uploads profile media in one multipart request through HttpTool.uploadFile: gallery photos, an
 * optional avatar and an optional introduction. Each file is sent as a binary part, and a JSON
 * "data" part describes them under category UPLOADPROFILE. A single fileKey counter names the
 * binary parts across all three kinds; JSON entries point at parts by that key, while index
 * records each item's slot. Any exception while loading files or building parts, not only encoding
 * or JSON errors, becomes ResultCode.PARAM_ERROR. parseJSON keeps the server's result_code as it
 * is.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.IOUtil;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.PhotoAction;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadProfileService extends BaseService {
	public RequestResult request(String uid, String session, List<PhotoAction> photoList, String avatarPath, String introPath){
		
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_UPLOAD_PROFILE();
		
		MultipartEntity multiPart = new MultipartEntity();
		try{
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(uid));
			
			//Json string
			JSONObject dataJSON = new JSONObject();
			JSONObject itemsJSON = new JSONObject();
			
			//photo
			int fileKey = 0;
			
			JSONArray photoArray = new JSONArray();
			if(photoList != null){
				// fileKey advances together with i in the loop header, so after n photos it equals
				// n, and the avatar, if any, takes key n.
				for(int i=0;i<photoList.size();i++,fileKey++){
					PhotoAction action = photoList.get(i);
					
					byte[] buffer = IOUtil.loadFileByte(action.url);
					String fileName = StringUtil.getFileName(action.url);
					
					multiPart.addPart(fileKey+"", new ByteArrayBody(buffer, fileName));
					
					JSONObject itemJSON = new JSONObject();
					// index comes from the PhotoAction, so it can differ from the upload order.
					// For photos in slots 3 and 5, the entries are {index:3,file_key:0} and
					// {index:5,file_key:1}.
					itemJSON.put("index", action.index);
					itemJSON.put("file_key",  fileKey);
					
					photoArray.put(itemJSON);
				}
			}
			
			// photos is always present, as an empty array when photoList is null or empty; avatars
			// and introductions appear only when a path is given.
			itemsJSON.put("photos", photoArray);
			
			//avatar
			if(avatarPath != null && !StringUtil.isEmpty(avatarPath)){
				JSONArray avatarArray = new JSONArray();
				JSONObject avatarObj = new JSONObject();
				
				byte[] buffer = IOUtil.loadFileByte(avatarPath);
				String fileName = StringUtil.getFileName(avatarPath);
				
				multiPart.addPart(fileKey + "", new ByteArrayBody(buffer, fileName));
				avatarObj.put("index", 0);
				// The post-increment writes the current key and then advances it. With two photos,
				// the avatar uses key 2 and an introduction uses key 3, or key 2 when no avatar is
				// sent.
				avatarObj.put("file_key", fileKey++);
				
				avatarArray.put(avatarObj);
				itemsJSON.put("avatars", avatarArray);
			}
			
			//introduction
			if(introPath != null && !StringUtil.isEmpty(introPath)){
				JSONArray introArray = new JSONArray();
				JSONObject introObj = new JSONObject();
				
				byte[] buffer = IOUtil.loadFileByte(introPath);
				String fileName = StringUtil.getFileName(introPath);
				
				multiPart.addPart(fileKey + "", new ByteArrayBody(buffer, fileName));
				introObj.put("index", 0);
				introObj.put("file_key", fileKey++);
				
				introArray.put(introObj);
				itemsJSON.put("introductions", introArray);
			}
			
			dataJSON.put("category", "UPLOADPROFILE");
			dataJSON.put("items", itemsJSON);
			
			String dataStr = dataJSON.toString();
			multiPart.addPart("data", new StringBody(dataStr));
			
			HttpResponse httpResponse = HttpTool.uploadFile(url, multiPart);
			requestResult = parseResult(httpResponse);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		} catch (JSONException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		} catch (Exception e) {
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
			requestResult.resultCode = resultCode;
		}
		
		if(jsonObject.has("data")){
		}
		
		return requestResult;
	}

}
