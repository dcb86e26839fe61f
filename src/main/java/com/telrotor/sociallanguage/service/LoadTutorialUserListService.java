/*
 * Loads a page of user profiles from a caller-given url and turns the reply into a list of
 * UserProfile. request sends a URL-encoded form, stores the category in a field and passes the
 * response to the inherited parseResult. parseJSON, which overrides the base hook, reads that
 * field to decide whether each entry becomes a UserFeaturedProflle. The category is not sent to
 * the server and only shapes parsing, so parseJSON relies on request having set it first.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.vo.UserFeaturedProflle;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadTutorialUserListService extends BaseService {

	private static final String TAG = "LoadUserListService";
	/**
	 * Set by each request call and read by parseJSON; null means plain profiles.
	 */
	private String mCategory = null;

	/**
	 * Unlike the sibling services, the endpoint url is a parameter here.
	 */
	public RequestResult request(String userId, String session, String url,
			int count, int index, String category, String language) {
		mCategory = category;

		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session", session));
		nameValuePairs.add(new BasicNameValuePair("user_id", userId));
		nameValuePairs.add(new BasicNameValuePair("module_id", "SOCIALLEARNING"));
		// Concatenating with "" turns the ints into decimal strings, e.g. index 0 becomes "0".
		nameValuePairs.add(new BasicNameValuePair("index", "" + index));
		nameValuePairs.add(new BasicNameValuePair("count", "" + count));
		nameValuePairs.add(new BasicNameValuePair("language", language));

		RequestResult result;
		try {
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
					nameValuePairs);
			Logger.d(TAG, nameValuePairs.toString());
			HttpResponse response = HttpTool.doPost(url, entity);
			result = parseResult(response);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(TAG, e.toString());
			result = new RequestResult();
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
			result.resultCode = ResultCode.SERVER_ERROR;
		}
		if (jsonObject.has("data")) {
			List<UserProfile> list = new ArrayList<UserProfile>();
			// Here data is itself an array, not an object; getJSONArray throws if it holds
			// anything else.
			JSONArray contentArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < contentArray.length(); i++) {
				JSONObject obj = contentArray.getJSONObject(i);
				UserProfile user = new UserProfile();
				// Only the exact category RECOMMEND_FEATURED yields featured profiles; any other
				// value, or null, keeps a plain UserProfile.
				if (mCategory != null
						&& mCategory.equals("RECOMMEND_FEATURED")) {
					user = new UserFeaturedProflle();
				}
				// Every field is optional: an absent key leaves that setter uncalled, so even an
				// empty object still adds a profile to the list.
				if (obj.has("user_id")) {
					user.setUserId(obj.getString("user_id"));
				}
				if (obj.has("nick_name")) {
					user.setNickname(obj.getString("nick_name"));
				}
				if (obj.has("avatar")) {
					user.setAvatar(obj.getString("avatar"));
				}
				if (obj.has("avatar_small")) {
					user.setAvatarSmall(obj.getString("avatar_small"));
				}
				if (obj.has("avatar_middle")) {
					user.setAvatarMiddle(obj.getString("avatar_middle"));
				}
				if (obj.has("gender")) {
					user.setGender(obj.getInt("gender"));
				}
				if (obj.has("max_likes")) {
					user.setMaxLikeNum(obj.getInt("max_likes"));
				}
				if (obj.has("max_likes_language")) {
					user.setMaxLikeLanguage(obj.getString("max_likes_language"));
				}
				if (obj.has("introduction")) {
					user.setIntro(obj.getString("introduction"));
				}

				// The recommend title is kept only for featured profiles; for plain ones it is
				// ignored even when present.
				if (obj.has("recommend_title")
						&& user instanceof UserFeaturedProflle) {
					((UserFeaturedProflle) user).setRecommendTitle(obj
							.getString("recommend_title"));
				}

				list.add(user);
			}
			result.data = list;
		}
		return result;
	}

}
