/*
 * Requests one category of user profiles from the server and turns the reply into lists of
 * UserProfile keyed by language. request builds a UTF-8 form from the session, the per-language
 * paging lists and an optional FilterCondition, posts it through HttpTool and hands the response
 * to parseResult. parseJSON and its helpers read mCategory, which request stores, to choose
 * between a flat array and an object of arrays per language, and to choose which profile type to
 * build. request must therefore run on the instance before its reply is parsed.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.vo.FilterCondition;
import com.telrotor.sociallanguage.vo.UserFeaturedProflle;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadUserListService extends BaseService {
	private static final String TAG = "LoadUserListService";
	private boolean isCustom = false;
	/**
	 * Category of the latest request, read by parseJSON and parsArray; each request call
	 * overwrites it, so one instance serves one category at a time.
	 */
	private String mCategory = null;
	
	/**
	 * indexs, counts and languages are parallel lists: position i gives the start index and page
	 * size for languages[i].
	 */
	public RequestResult request(String url, String category, List<Integer> indexs, 
			List<Integer> counts, List<String> languages, FilterCondition filterCondition) {
		this.url = url;
		this.mCategory = category;
		
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("session", ModelUtil.getSession()));
		nameValuePairs.add(new BasicNameValuePair("user_id", ModelUtil.getMyUserId()));
		nameValuePairs.add(new BasicNameValuePair("module_id", "SOCIALLEARNING"));
		nameValuePairs.add(new BasicNameValuePair("category", category));

		try {
			// Builds language_count_index. For languages [en, fr], indexs [0, 20] and counts [10,
			// 10] it yields {"en":{"index":0,"count":10},"fr":{"index":20,"count":10}}. A language
			// whose position lies past the end of either other list is skipped, and a null
			// language list sends {}.
			JSONObject languageObjs = new JSONObject();
			if (languages != null) {
				for (int i = 0; i < languages.size(); i++) {
					String language = languages.get(i);

					JSONObject lan = new JSONObject();
					if (counts != null && counts.size() > i
							&& indexs != null && indexs.size() > i) {
						lan.put("index", indexs.get(i));
						lan.put("count", counts.get(i));
						languageObjs.put(language, lan);
					}
				}
			}
			
			String languageStr = languageObjs.toString();
			nameValuePairs.add(new BasicNameValuePair("language_count_index",languageStr));
			
			// A filter adds a custom_condition object holding only the fields that are set, plus a
			// count and index taken from the filter rather than from the per-language lists.
			if (filterCondition != null) {
				isCustom = true;
				JSONObject conditionObj = new JSONObject();
	
				if (filterCondition.nickname != null) {
					conditionObj.put("nickname", filterCondition.nickname);
				}
				if (filterCondition.country != null) {
					conditionObj.put("country", filterCondition.country);
				}
				if (filterCondition.city != null) {
					conditionObj.put("city", filterCondition.city);
				}
				// The age object is always added, so when ageMin and ageMax are both zero or
				// below, the server receives "age":{}.
				JSONObject ageObj = new JSONObject();
				if (filterCondition.ageMin > 0) {
					ageObj.put("min", filterCondition.ageMin);
				}
				if (filterCondition.ageMax > 0) {
					ageObj.put("max", filterCondition.ageMax);
				}
				conditionObj.put("age", ageObj);
				// A gender value of 2 leaves gender out of the condition.
				if (filterCondition.gender != 2) {
					conditionObj.put("gender", filterCondition.gender);
				}
				// Both language arrays depend on teachLanguages alone, so learnLanguages must be
				// non-null whenever teachLanguages is, or the loop below throws
				// NullPointerException.
				if (filterCondition.teachLanguages != null) {
					JSONArray teachArray = new JSONArray();
					for (String lan : filterCondition.teachLanguages) {
						teachArray.put(lan);
					}
					conditionObj.put("teaching_languages", teachArray);
					JSONArray learnArray = new JSONArray();
					for (String lan : filterCondition.learnLanguages) {
						learnArray.put(lan);
					}
					conditionObj.put("learning_languages", learnArray);
				}
				if(filterCondition.sort != null)
				{
					conditionObj.put("sort", filterCondition.sort);
				}
				conditionObj.toString();
				nameValuePairs.add(new BasicNameValuePair("custom_condition",conditionObj.toString()));
				
				nameValuePairs.add(new BasicNameValuePair("count",""+filterCondition.filterCount));
				nameValuePairs.add(new BasicNameValuePair("index",""+filterCondition.filterIndex));
			}
			
			// ONLINE pages by the first entries of counts and indexs, so both lists must be
			// non-null and non-empty for this category. If a filter is also present, a second
			// count and index pair is sent.
			if ("ONLINE".equals(mCategory)) {
				nameValuePairs.add(new BasicNameValuePair("count",""+ String.valueOf(counts.get(0))));
				nameValuePairs.add(new BasicNameValuePair("index",""+ String.valueOf(indexs.get(0))));
			}
		} catch (JSONException e) {
			// A JSON failure is only logged: the request still goes out with whatever pairs were
			// added before the failing step.
			Logger.d(tag, "JSON put value error!!!");
			e.printStackTrace();
		}

		RequestResult requestResult = new RequestResult();

		try {
			// If the UTF-8 form encoding is refused, the result becomes a fresh one carrying
			// PARAM_ERROR and no data.
			UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
			HttpResponse httpResponse = HttpTool.doPost(url,entity);
			requestResult = parseResult(httpResponse);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Logger.d(TAG, e.toString());
			requestResult = new RequestResult();
			requestResult.resultCode = ResultCode.PARAM_ERROR;
		}
		
		return requestResult;
	}

	@Override
	protected RequestResult parseJSON(String strResult) throws JSONException {
		Logger.d(tag, strResult);

		RequestResult requestResult = new RequestResult();
		JSONObject jsonObject = new JSONObject(strResult);

		// result code
		int resultCode = jsonObject.getInt("result_code");
		if (resultCode == 0) {
			requestResult.resultCode = 0;
		} else {
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}

		// data
		if (jsonObject.has("data")) {
			Map<String, List<UserProfile>> map;
			// CUSTOM, ONLINE and RECOMMEND replies carry a flat array, which is wrapped under the
			// single key "ALL" so the result is still a map. Other categories carry an object of
			// arrays per language.
			if ("CUSTOM".equals(mCategory) || "ONLINE".equals(mCategory)||"RECOMMEND".equals(mCategory)) {
				JSONArray array = jsonObject.getJSONArray("data");
				List<UserProfile> list = parsArray(array);
				map = new HashMap<String, List<UserProfile>>();
				map.put("ALL", list);
			} else {
				map = parsObj(jsonObject);
			}
			requestResult.data = map;
		}

		return requestResult;
	}
	
	/**
	 * Turns {"data":{"en":[...],"fr":[...]}} into a map with keys en and fr, each holding its
	 * parsed profiles. getJSONObject throws JSONException if data is not an object.
	 */
	public Map<String, List<UserProfile>> parsObj(JSONObject jsonObject) throws JSONException {
		JSONObject dataObj = jsonObject.getJSONObject("data");
		Map<String, List<UserProfile>> map = new HashMap<String, List<UserProfile>>();
		for (Iterator<?> iterator = dataObj.keys(); iterator.hasNext();) {
			String language = (String) iterator.next();

			JSONArray array = dataObj.getJSONArray(language);
			List<UserProfile> list = parsArray(array);

			map.put(language, list);
		}
		return map;
	}

	/**
	 * Builds one profile per array element, setting only the fields that element carries; a
	 * missing key leaves the profile's default.
	 */
	public List<UserProfile> parsArray(JSONArray array) throws JSONException {
		List<UserProfile> list = new ArrayList<UserProfile>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject object = array.getJSONObject(i);

			UserProfile profile = new UserProfile();
			// Featured recommendations use the UserFeaturedProflle subtype so that recommend_title
			// can be stored below.
			if(mCategory!=null&&mCategory.equals("RECOMMEND_FEATURED"))
			{
				profile = new UserFeaturedProflle();
			}
			if (object.has("user_id")) {
				profile.setUserId(object.getString("user_id"));
			}
			if (object.has("nick_name")) {
				profile.setNickname(object.getString("nick_name"));
			}
			// A nested avatars object must carry url, url_middle and url_small, because getString
			// throws JSONException for a missing key, which aborts the whole parse.
			if (object.has("avatars")) {
				JSONObject avatarsObj = object.getJSONObject("avatars");
				profile.setAvatar(avatarsObj.getString("url"));
				profile.setAvatarMiddle(avatarsObj.getString("url_middle"));
				profile.setAvatarSmall(avatarsObj.getString("url_small"));
			}
			// The flat avatar keys are read after the nested object, so when both are present the
			// flat values win.
			if (object.has("avatar")) {
				profile.setAvatar(object.getString("avatar"));
			}
			if (object.has("avatar_small")) {
				profile.setAvatarSmall(object.getString("avatar_small"));
			}
			if (object.has("avatar_middle")) {
				profile.setAvatarMiddle(object.getString("avatar_middle"));
			}
			if (object.has("gender")) {
				profile.setGender(object.getInt("gender"));
			}
			if (object.has("max_likes")) {
				profile.setMaxLikeNum(object.getInt("max_likes"));
			}
			if (object.has("max_likes_language")) {
				profile.setMaxLikeLanguage(object.getString("max_likes_language"));
			}
			if (object.has("introduction")) {
				profile.setIntro(object.getString("introduction"));
			}
			if (object.has("last_active")) {
				profile.setLastActive(object.getString("last_active"));
			}

			if(object.has("recommend_title")&&profile instanceof UserFeaturedProflle )
			{
				((UserFeaturedProflle)profile).setRecommendTitle(object.getString("recommend_title"));
			}
			// Every profile from an ONLINE list is marked online, whatever its last_active value.
			if("ONLINE".equals(mCategory))
			{
				profile.setForceOnline(true);
			}
			list.add(profile);
		}
		return list;
	}
}
