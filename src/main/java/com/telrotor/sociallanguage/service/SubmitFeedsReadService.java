/*
 * Marks a feed entry as read: request chooses the news or action endpoint and the matching id
 * field from the entry's category, posts them with the session and user id, and passes the
 * response to the inherited parseResult. parseJSON overrides the base class's JSON hook and
 * reduces the reply to success or SERVER_ERROR.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.FeedsNews;

import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitFeedsReadService extends BaseService {

	public SubmitFeedsReadService() {

	}

	public RequestResult request(String userId, String session, FeedsNews news) {
		RequestResult requestResult = new RequestResult();

		// Only the exact category "NEWS" selects the news endpoint; any other value, null
		// included, takes the action path. This sets the inherited url field.
		if ("NEWS".equals(news.getCategory())) {
			url = ServiceUtil.URL_SUBMIT_FEEDS_NEWS_READ_STATUS();
		} else {
			url = ServiceUtil.URL_SUBMIT_FEEDS_ACTION_READ_STATUS();
		}

		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody(
					"SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			// The same test as the URL choice, so the endpoint and the id field name always agree:
			// news_id for NEWS, action_id otherwise.
			if ("NEWS".equals(news.getCategory())) {
				multiPart.addPart("news_id", new StringBody(news.getId()));
			} else {
				multiPart.addPart("action_id", new StringBody(news.getId()));
			}

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();

			Logger.d(this.tag, e.toString());
			// Reached only on a StringBody encoding failure, which gives PARAM_ERROR.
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
		// Zero stays 0 and any other code becomes SERVER_ERROR.
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			// 其它： 450 数据错误
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}

		if (jsonObject.has("data")) {
		}

		return requestResult;
	}
}
