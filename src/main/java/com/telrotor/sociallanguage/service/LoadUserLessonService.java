/*
 * Loads one lesson, either published or learned, and returns it as a PublishedLesson or a
 * LearnedLesson. request posts the category and, for the two known categories, the matching lesson
 * id. The response goes to the inherited parseResult, and parseJSON chooses a parser by which info
 * key the data object holds. Both parsers collect the files array into FileVO items and sort them
 * with FileComparator before storing them as the sentence list.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.UserLessonParam;
import com.telrotor.sociallanguage.utils.FileComparator;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.FileVO;
import com.telrotor.sociallanguage.vo.LearnedLesson;
import com.telrotor.sociallanguage.vo.PublishedLesson;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadUserLessonService extends BaseService {
	/**
	 * Any exception thrown inside the try, whether from building the parts, posting or parsing, is
	 * caught and reported as PARAM_ERROR with no data.
	 */
	public RequestResult request(String userId, String session, UserLessonParam param) {
		RequestResult requestResult = new RequestResult();

		String url = ServiceUtil.URL_LOAD_LESSON();
		MultipartEntity multiPart = new MultipartEntity();

		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("category", new StringBody(param.category));
			// For a category other than PUBLISHLESSON or LEARNLESSON, no lesson_id part is sent.
			if (param.category.equals("PUBLISHLESSON")) {
				multiPart.addPart("lesson_id", new StringBody(param.publishId));
			} else if (param.category.equals("LEARNLESSON")) {
				multiPart.addPart("lesson_id", new StringBody(param.learnId));
			}
			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.d(tag, e.toString());
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}
		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException
	{
		RequestResult requestResult = new RequestResult();

		JSONObject jsonObject = new JSONObject(strResult);
		int responseResult = jsonObject.getInt("result_code");
		// Nonzero codes become SERVER_ERROR, yet data is still parsed if present.
		if (responseResult == 0)
		{
			requestResult.resultCode = 0;
		}
		else
		{
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}
		if (jsonObject.has("data"))
		{
			JSONObject data = jsonObject.getJSONObject("data");
			Object obj = null;
			// published_lesson_info wins when both keys exist. With neither key, data is set to
			// null.
			if(data.has("published_lesson_info")) {
				JSONObject object = data.getJSONObject("published_lesson_info");
				obj = parsePublished(object);
			} else if (data.has("learned_lesson_info")) {
				JSONObject object = data.getJSONObject("learned_lesson_info");
				obj = parseLearned(object);
			}
			requestResult.data = obj;
		}
		return requestResult;
	}
	
	/**
	 * user_id, lesson_id, publish_id and files are all required, and each file needs index and
	 * url. Any missing key throws JSONException, and no lesson is returned.
	 */
	private PublishedLesson parsePublished(JSONObject object) throws JSONException {
		PublishedLesson lesson = new PublishedLesson();
		lesson.setOwnerId(object.getString("user_id"));
		lesson.setLessonId(object.getString("lesson_id"));
		lesson.setPublishId(object.getString("publish_id"));
		ArrayList<FileVO> fileList = new ArrayList<FileVO>();
		JSONArray fileArray = object.getJSONArray("files");
		for (int i=0; i<fileArray.length(); i++) {
			JSONObject fileObj = fileArray.getJSONObject(i);
			FileVO file = new FileVO();
			file.index = fileObj.getInt("index");
			file.url = fileObj.getString("url");
			fileList.add(file);
		}
		// setSentenceList receives the list in the order FileComparator gives, not the order the
		// server sent.
		FileComparator comparator = new FileComparator();
		Collections.sort(fileList, comparator);
		lesson.setSentenceList(fileList);
		return lesson;
	}
	
	/**
	 * All the id fields, score, comment and files are required keys. Only the first comment's url
	 * is kept: a comment array of three entries still sets one URL, and an empty array leaves the
	 * comment URL unset.
	 */
	private LearnedLesson parseLearned(JSONObject object) throws JSONException {
		LearnedLesson lesson = new LearnedLesson();
		lesson.setLearnId(object.getString("learn_id"));
		lesson.setUserId(object.getString("user_id"));
		lesson.setOwnerId(object.getString("owner_id"));
		lesson.setPublishId(object.getString("publish_id"));
		lesson.setLessonId(object.getString("lesson_id"));
		lesson.setScore(object.getInt("score"));
		JSONArray commentArray = object.getJSONArray("comment");
		if (commentArray.length() > 0) {
			lesson.setCommentURL((commentArray.getJSONObject(0)).getString("url"));
		}
		ArrayList<FileVO> fileList = new ArrayList<FileVO>();
		JSONArray fileArray = object.getJSONArray("files");
		for (int i=0; i<fileArray.length(); i++) {
			JSONObject fileObj = fileArray.getJSONObject(i);
			FileVO file = new FileVO();
			file.index = fileObj.getInt("index");
			file.url = fileObj.getString("url");
			fileList.add(file);
		}
		FileComparator comparator = new FileComparator();
		Collections.sort(fileList, comparator);
		lesson.setSentenceList(fileList);
		return lesson;
	}
}
