/*
 * Submits a lesson to the server as one multipart upload through HttpTool.uploadFile. Each given
 * file becomes a binary part, and a JSON "data" part describes the lesson and lists those files.
 * request builds every part before sending anything, so a file that cannot be read stops the whole
 * upload. Encoding, I/O and JSON failures are all reported as ResultCode.PARAM_ERROR. parseJSON,
 * the BaseService override for reading a reply, turns the server's answer into a RequestResult
 * whose data holds the coins returned.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitLessonService extends BaseService{
	public RequestResult request(String uid, String session, String category, String lessonId,
								 String articleId, String ownerId, List<String> fileList, String language, String unitId){
		
		RequestResult requestResult = new RequestResult();
		String url = ServiceUtil.URL_SUBMIT_LESSON();
		
		MultipartEntity multiPart = new MultipartEntity();
		try{
			JSONArray itemArray = new JSONArray();
			
			// A null list sends no file parts and an empty items array, but the remaining parts
			// are still sent.
			if(fileList != null){
				for(int i=0;i<fileList.size();i++){
					String filePath = fileList.get(i);
					
					File file = new File(filePath);
					// The whole file is read into memory, using a buffer sized from available().
					// The finally block closes the stream even when reading fails. A missing file
					// raises an IOException, which is caught below as PARAM_ERROR.
					FileInputStream fin = new FileInputStream(file);
					byte[] buffer;
					try{
						int length = fin.available();
						
						buffer = new byte[length];
						fin.read(buffer);
					}finally{
						fin.close();
					}

					String fileName = StringUtil.getFileName(filePath);
					
					// Each file part is named by its list position, and the matching items entry
					// repeats that position as both index and file_key. For two files the parts
					// are "0" and "1", and items is [{index:0,file_key:0},{index:1,file_key:1}].
					multiPart.addPart(i+"", new ByteArrayBody(buffer, fileName));
					
					JSONObject itemJSON = new JSONObject();
					itemJSON.put("index", i);
					itemJSON.put("file_key", i);
					
					itemArray.put(itemJSON);
				}
			}
			
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(uid));
			
			//Json string
			JSONObject dataJSON = new JSONObject();
			dataJSON.put("category", category);
			dataJSON.put("lesson_id", lessonId);
			
			dataJSON.put("user_id", uid);
			// The article id is sent as publish_id. Like unit_id below, it is left out of the JSON
			// when null.
			if(articleId != null){
				dataJSON.put("publish_id", articleId);
			}
			
			dataJSON.put("language", language);
			
			if(unitId != null){
				dataJSON.put("unit_id", unitId);
			}
			
			dataJSON.put("owner_id", ownerId);
			dataJSON.put("items", itemArray);
			
			multiPart.addPart("data", new StringBody(dataJSON.toString()));
			
			HttpResponse httpResponse = HttpTool.uploadFile(url, multiPart);
			requestResult = parseResult(httpResponse);
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		} catch (IOException e) {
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
		// Both branches keep the server's code unchanged, so any non-zero code reaches the caller
		// as is. A reply without result_code makes getInt throw JSONException.
		if(resultCode == 0){
			requestResult.resultCode = 0;
		}else{
			requestResult.resultCode = resultCode;
		}
		
		if(jsonObject.has("data")){
			JSONObject obj = jsonObject.getJSONObject("data");
			
			// When data is present but has no coins key, data is set to 0. When data is absent,
			// data keeps the new RequestResult's default.
			int coin = 0;
			
			if (obj.has("coins")){
				coin = obj.getInt("coins");
			}
			
			requestResult.data = coin;
		}
		
		return requestResult;
	}

}
