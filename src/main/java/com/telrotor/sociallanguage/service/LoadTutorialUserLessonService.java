/*
 * Loads one published lesson of a target user and turns the reply into a PublishedLesson whose
 * sentence files are sorted. request posts a multipart form and passes the response to the
 * inherited parseResult. parseJSON, which overrides the base hook, reads the reply and hands the
 * data object to parsePublished, which builds the lesson and its file list.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.FileComparator;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.FileVO;
import com.telrotor.sociallanguage.vo.PublishedLesson;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTutorialUserLessonService extends BaseService {

	public RequestResult request(String userId, String session,
			String targetUserId, String lessonId) {
		RequestResult result = new RequestResult();

		String url = ServiceUtil.URL_TUTORIAL_LESSON();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("target_user_id", new StringBody(targetUserId));
			multiPart.addPart("lesson_id", new StringBody(lessonId));
			HttpResponse response = HttpTool.doPost(url, multiPart);
			result = parseResult(response);
		} catch (Exception e) {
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
		if (resultCode == 0) {
			result.resultCode = 0;
		} else {
			// Unlike the sibling services, a nonzero code is kept as sent, e.g. 5 stays 5, rather
			// than mapped to SERVER_ERROR.
			result.resultCode = resultCode;
		}
		if (jsonObject.has("data")) {
			JSONObject dataObject = jsonObject.getJSONObject("data");
			PublishedLesson publish = parsePublished(dataObject);
			result.data = publish;
		}
		return result;
	}

	/**
	 * Every field read here is required: getString, getJSONArray and getInt throw JSONException
	 * when user_id, lesson_id, publish_id, files, or a file's index or url is missing.
	 */
	private PublishedLesson parsePublished(JSONObject dataObject)
			throws JSONException {
		PublishedLesson publish = new PublishedLesson();
		publish.setOwnerId(dataObject.getString("user_id"));
		publish.setLessonId(dataObject.getString("lesson_id"));
		publish.setPublishId(dataObject.getString("publish_id"));

		ArrayList<FileVO> sentenceList = new ArrayList<FileVO>();
		JSONArray filesArray = dataObject.getJSONArray("files");
		for (int i = 0; i < filesArray.length(); i++) {
			JSONObject obj = filesArray.getJSONObject(i);
			FileVO file = new FileVO();
			file.index = obj.getInt("index");
			file.url = obj.getString("url");
			sentenceList.add(file);
		}

		FileComparator fc = new FileComparator();
		// Sorting runs after all files are collected, so the server's listing order does not carry
		// into sentenceList; the order is whatever FileComparator defines.
		Collections.sort(sentenceList, fc);

		publish.setSentenceList(sentenceList);

		return publish;
	}
}
