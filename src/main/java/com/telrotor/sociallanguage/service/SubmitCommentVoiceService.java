/*
 * Uploads spoken comments for a learning item: request reads each audio file into memory, adds it
 * as a numbered binary part, describes the files in a JSON "data" part with the learn id and
 * score, and sends everything through HttpTool.uploadFile. parseJSON overrides the base class's
 * JSON hook, mapping result_code to success or SERVER_ERROR and returning the coins the server
 * reports.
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

public class SubmitCommentVoiceService extends BaseService {

	public SubmitCommentVoiceService() {

	}
	
	public RequestResult request(String userId, String session, String learnId, List<String> filePaths, 
			int score) {
		RequestResult requestResult = new RequestResult();

		String url = ServiceUtil.URL_UPLOAD_COMMENT_VOICE();
		

		MultipartEntity multiPart = new MultipartEntity();
		try {
			
			JSONArray itemArray = new JSONArray();
			// A null list sends no file parts and an empty items array.
			if (filePaths != null) {
				for (int i = 0; i < filePaths.size(); i++) {
					String filePath = filePaths.get(i);
					File file = new File(filePath);
					// FileInputStream throws FileNotFoundException, an IOException, for a missing
					// path, which aborts the whole upload with PARAM_ERROR.
					FileInputStream fin = new FileInputStream(file);
					byte[] bytes;
					try {
						int len = fin.available();
						bytes = new byte[len];
						fin.read(bytes);
					} finally {
						// The finally block closes the stream even when reading fails.
						fin.close();
					}

					String fileName = StringUtil.getFileName(filePath);
					// Each file's part name is its list index as text, so two paths give parts "0"
					// and "1".
					multiPart.addPart(""+i, new ByteArrayBody(bytes,
							fileName));
					
					JSONObject itemJSON = new JSONObject();
					// index and file_key both hold i, tying each items entry to the part of the
					// same number; two files give
					// [{"index":0,"file_key":0},{"index":1,"file_key":1}].
					itemJSON.put("index", i);
					itemJSON.put("file_key", i);
					itemArray.put(itemJSON);
				}
			}
			
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			
			JSONObject dataObj = new JSONObject();
			// The text fields and the JSON data are added after the file parts, which are put in
			// first.
			dataObj.put("category", "UPLOADCOMMENT");
			dataObj.put("learn_id", learnId);
			dataObj.put("items", itemArray);
			dataObj.put("score", score);
			dataObj.toString();
		
			multiPart.addPart("data", new StringBody(dataObj.toString()));
			
			HttpResponse httpResponse = HttpTool.uploadFile(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			
			Logger.d(this.tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		} catch (IOException e) {
			e.printStackTrace();
			
			Logger.d(this.tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		} catch (JSONException e) {
			e.printStackTrace();
			
			Logger.d(this.tag, e.toString());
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
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			// 其它： 450 数据错误
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}

		// coin defaults to 0, so the result always holds an Integer:
		// {"result_code":0,"data":{"coins":5}} gives 5, and a reply with no data gives 0.
		int coin = 0;
		if (jsonObject.has("data")) {
			JSONObject obj = jsonObject.getJSONObject("data");
			if (obj.has("coins")) {
				coin = obj.getInt("coins");
			}
		}
		
		requestResult.data = coin;

		return requestResult;
	}
}
