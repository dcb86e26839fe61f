/*
 * Fetches one page of the quiz ranking, given an index and count, for a language, and turns the
 * reply into a list of RankVO. request posts a multipart form and passes the response to the
 * inherited parseResult, and parseJSON, which overrides the base hook, reads the reply text.
 * Ranked entries come from the data object's "all" array, and when the reply includes the caller's
 * own entry it is added last.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.RankVO;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadRankService extends BaseService {

	public RequestResult request(String userId, String session, int index,
			int count, String language) {
		RequestResult result = new RequestResult();

		String url = ServiceUtil.URL_GET_QUIZ_RANK();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			// Numbers are sent as decimal strings, e.g. count 20 becomes "20".
			multiPart.addPart("count", new StringBody(String.valueOf(count)));
			multiPart.addPart("index", new StringBody(String.valueOf(index)));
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
		// getInt throws JSONException when result_code is absent, so a reply without it produces
		// no result from this method.
		int resultCode = jsonObject.getInt("result_code");
		if (resultCode == 0) {
			result.resultCode = 0;
		} else {
			result.resultCode = ResultCode.SERVER_ERROR;
		}
		if (jsonObject.has("data")) {
			JSONObject dataObject = jsonObject.getJSONObject("data");
			List<RankVO> list = new ArrayList<RankVO>();
			// The all array is required once data exists; getJSONArray throws if it is missing.
			JSONArray contentArray = dataObject.getJSONArray("all");
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject obj = contentArray.getJSONObject(i);
				RankVO rank = new RankVO();
				rank.setUserId(obj.getString("user_id"));
				rank.setNickname(obj.getString("nick_name"));
				// Score is set only for a present, non-null totalscore; otherwise setScore is not
				// called.
				if (obj.has("totalscore") && !obj.isNull("totalscore")) {
					rank.setScore(obj.getInt("totalscore"));
				}
				// Rank is the position in the array plus one, so the third entry (i = 2) gets rank
				// 3, whatever page index was sent.
				rank.setRank(i + 1);
				String avatar = null;
				// The first avatar key found wins: an entry with both avatar_middle and avatar
				// gets avatar_middle, and an entry with none gets null.
				if (obj.has("avatar_small")) {
					avatar = obj.getString("avatar_small");
				} else if (obj.has("avatar_middle")) {
					avatar = obj.getString("avatar_middle");
				} else if (obj.has("avatar")) {
					avatar = obj.getString("avatar");
				}
				rank.setAvatar(avatar);
				list.add(rank);
			}
			// Unlike the ranked entries, the user's rank is read from the server. A reply with 10
			// entries plus a user yields 11 items, the last being the caller's.
			if (dataObject.has("user") && !dataObject.isNull("user")) {
				JSONObject obj = dataObject.getJSONObject("user");
				RankVO rank = new RankVO();
				rank.setUserId(obj.getString("user_id"));
				rank.setNickname(obj.getString("nick_name"));
				if (obj.has("totalscore") && !obj.isNull("totalscore")) {
					rank.setScore(obj.getInt("totalscore"));
				}
				rank.setRank(obj.getInt("rank"));
				String avatar = null;
				if (obj.has("avatar_small")) {
					avatar = obj.getString("avatar_small");
				} else if (obj.has("avatar_middle")) {
					avatar = obj.getString("avatar_middle");
				} else if (obj.has("avatar")) {
					avatar = obj.getString("avatar");
				}
				rank.setAvatar(avatar);
				list.add(rank);
			}
			result.data = list;
		}
		return result;
	}

}
