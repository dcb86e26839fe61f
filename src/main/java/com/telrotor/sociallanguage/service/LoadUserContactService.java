/*
 * Fetches one page of a user's contacts from the server and turns the JSON reply into a
 * UserContacts object. request picks an endpoint from the contact type, posts the form fields with
 * HttpTool, and passes the response to the inherited parseResult. The overridden parseJSON then
 * reads the reply. The type is kept in mType so parsing can tell two reply shapes apart: the
 * all-contacts shape is an object holding counts and four arrays, and the single-list shape is a
 * bare array. Because that field is shared, a reply is always parsed by the type given to the most
 * recent request call on the same instance.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.UserContacts;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadUserContactService extends BaseService {

	// 0 = tutors, 1 = students, 2 = followings, 3 = followers, 4 = all contacts
	private int mType = 0;

	/**
	 * Posts the module, session, caller id, target id and paging values as multipart text parts,
	 * and returns the parsed result. index and count are sent as decimal strings, so index 20 and
	 * count 10 become "20" and "10".
	 */
	public RequestResult request(String userId, String session, int type, String targetUserId, int index, int count) {
		RequestResult requestResult = new RequestResult();
		mType = type;
		String url = null;
		// Any type outside 0 to 4 falls back to the all-contacts URL, while mType still keeps the
		// given value.
		switch (type)
		{
		case 2:
			url = ServiceUtil.URL_USER_CONTACT_FOLLOWINGS();
			break;
		case 3:
			url = ServiceUtil.URL_USER_CONTACT_FOLLOWERS();
			break;
		case 1:
			url = ServiceUtil.URL_USER_CONTACT_STUDENTS();
			break;
		case 0:
			url = ServiceUtil.URL_USER_CONTACT_TUTORS();
			break;
		case 4:
			url = ServiceUtil.URL_USER_CONTACT_ALL();
			break;
		default:
			url = ServiceUtil.URL_USER_CONTACT_ALL();
			break;
		}

		MultipartEntity multiPart = new MultipartEntity();

		// Building a StringBody can throw UnsupportedEncodingException. In that case the call
		// returns a fresh result with PARAM_ERROR and no data, and nothing is posted because
		// doPost comes after all the parts.
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("target_user_id", new StringBody(targetUserId));
			multiPart.addPart("index", new StringBody(String.valueOf(index)));
			multiPart.addPart("count", new StringBody(String.valueOf(count)));

			HttpResponse httpResponse = HttpTool.doPost(url, multiPart);
			requestResult = parseResult(httpResponse);
		} catch (UnsupportedEncodingException e) {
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
		// getInt throws JSONException if result_code is missing or not numeric, so that key is
		// required.
		int responseResult = jsonObject.getInt("result_code");
		// Every nonzero code collapses to SERVER_ERROR, so result_code 3 gives SERVER_ERROR rather
		// than 3.
		if (responseResult == 0)
		{
			requestResult.resultCode = 0;
		}
		else
		{
			requestResult.resultCode = ResultCode.SERVER_ERROR;
		}
		// data is parsed even when result_code is nonzero, so an error reply that carries data
		// still fills requestResult.data. With no data key, data stays unset.
		if (jsonObject.has("data"))
		{
			Object obj;
			// Only type 4 uses the object layout. Every other stored type, including out-of-range
			// values, goes through parseSingle.
			if (mType == 4)
			{
				obj = parseAllContacts(jsonObject);
			}
			else
			{
				obj = parseSingle(jsonObject);
			}
			requestResult.data = obj;
		}
		return requestResult;
	}
	
	/**
	 * Reads data as an object. The four count keys are optional and keep their defaults when
	 * absent. The followings, followers, tutors and students arrays are read with getJSONArray, so
	 * a missing array throws JSONException and aborts the whole parse. Each profile entry copies
	 * only the keys it has, so an entry {"user_id":"u1"} yields a profile with just its user id
	 * set.
	 */
	private UserContacts parseAllContacts(JSONObject jsonObject) throws JSONException {
		JSONObject object = jsonObject.getJSONObject("data");
		UserContacts contacts = new UserContacts();
		if (object.has("count_followings")) {
			contacts.followingNum = object.getInt("count_followings");
		}
		if (object.has("count_followers")) {
			contacts.followerNum = object.getInt("count_followers");
		}
		if (object.has("count_students")) {
			contacts.studentNum = object.getInt("count_students");
		}
		if (object.has("count_tutors")) {
			contacts.tutorNum = object.getInt("count_tutors");
		}
		contacts.followingList = new ArrayList<UserProfile>();
		JSONArray followingArray = object.getJSONArray("followings");
		for (int i=0; i<followingArray.length(); i++) {
			JSONObject profileObj = followingArray.getJSONObject(i);
			UserProfile profile = new UserProfile();
			if (profileObj.has("user_id")) {
				profile.setUserId(profileObj.getString("user_id"));
			}
			if (profileObj.has("nick_name")) {
				profile.setNickname(profileObj.getString("nick_name"));
			}
			if (profileObj.has("avatar")) {
				profile.setAvatar(profileObj.getString("avatar"));
			}
			if (profileObj.has("avatar_small")) {
				profile.setAvatarSmall(profileObj.getString("avatar_small"));
			}
			if (profileObj.has("avatar_middle")) {
				profile.setAvatarMiddle(profileObj.getString("avatar_middle"));
			}
			if (profileObj.has("max_likes")) {
				profile.setMaxLikeNum(profileObj.getInt("max_likes"));
			}
			if (profileObj.has("gender")) {
				profile.setGender(profileObj.getInt("gender"));
			}
			contacts.followingList.add(profile);
		}
		contacts.followerList = new ArrayList<UserProfile>();
		JSONArray followerArray = object.getJSONArray("followers");
		for (int i=0; i<followerArray.length(); i++) {
			JSONObject profileObj = followerArray.getJSONObject(i);
			UserProfile profile = new UserProfile();
			if (profileObj.has("user_id")) {
				profile.setUserId(profileObj.getString("user_id"));
			}
			if (profileObj.has("nick_name")) {
				profile.setNickname(profileObj.getString("nick_name"));
			}
			if (profileObj.has("avatar")) {
				profile.setAvatar(profileObj.getString("avatar"));
			}
			if (profileObj.has("avatar_small")) {
				profile.setAvatarSmall(profileObj.getString("avatar_small"));
			}
			if (profileObj.has("avatar_middle")) {
				profile.setAvatarMiddle(profileObj.getString("avatar_middle"));
			}
			if (profileObj.has("max_likes")) {
				profile.setMaxLikeNum(profileObj.getInt("max_likes"));
			}
			if (profileObj.has("gender")) {
				profile.setGender(profileObj.getInt("gender"));
			}
			contacts.followerList.add(profile);
		}
		contacts.tutorList = new ArrayList<UserProfile>();
		JSONArray tutorArray = object.getJSONArray("tutors");
		for (int i=0; i<tutorArray.length(); i++) {
			JSONObject profileObj = tutorArray.getJSONObject(i);
			UserProfile profile = new UserProfile();
			if (profileObj.has("user_id")) {
				profile.setUserId(profileObj.getString("user_id"));
			}
			if (profileObj.has("nick_name")) {
				profile.setNickname(profileObj.getString("nick_name"));
			}
			if (profileObj.has("avatar")) {
				profile.setAvatar(profileObj.getString("avatar"));
			}
			if (profileObj.has("avatar_small")) {
				profile.setAvatarSmall(profileObj.getString("avatar_small"));
			}
			if (profileObj.has("avatar_middle")) {
				profile.setAvatarMiddle(profileObj.getString("avatar_middle"));
			}
			if (profileObj.has("max_likes")) {
				profile.setMaxLikeNum(profileObj.getInt("max_likes"));
			}
			if (profileObj.has("gender")) {
				profile.setGender(profileObj.getInt("gender"));
			}
			contacts.tutorList.add(profile);
		}
		contacts.studentList = new ArrayList<UserProfile>();
		JSONArray studentArray = object.getJSONArray("students");
		for (int i=0; i<studentArray.length(); i++) {
			JSONObject profileObj = studentArray.getJSONObject(i);
			UserProfile profile = new UserProfile();
			if (profileObj.has("user_id")) {
				profile.setUserId(profileObj.getString("user_id"));
			}
			if (profileObj.has("nick_name")) {
				profile.setNickname(profileObj.getString("nick_name"));
			}
			if (profileObj.has("avatar")) {
				profile.setAvatar(profileObj.getString("avatar"));
			}
			if (profileObj.has("avatar_small")) {
				profile.setAvatarSmall(profileObj.getString("avatar_small"));
			}
			if (profileObj.has("avatar_middle")) {
				profile.setAvatarMiddle(profileObj.getString("avatar_middle"));
			}
			if (profileObj.has("max_likes")) {
				profile.setMaxLikeNum(profileObj.getInt("max_likes"));
			}
			if (profileObj.has("gender")) {
				profile.setGender(profileObj.getInt("gender"));
			}
			contacts.studentList.add(profile);
		}
		return contacts;
	}
	
	/**
	 * Reads data as a JSON array rather than an object, so an object at that key makes
	 * getJSONArray throw. Profiles are built with the same optional-key rules as parseAllContacts,
	 * and an empty array gives an empty list.
	 */
	private UserContacts parseSingle(JSONObject jsonObject) throws JSONException {
		UserContacts contacts = new UserContacts();
		List<UserProfile> list = new ArrayList<UserProfile>();
		JSONArray array = jsonObject.getJSONArray("data");
		for (int i=0; i<array.length(); i++) {
			JSONObject object = array.getJSONObject(i);
			UserProfile profile = new UserProfile();
			if (object.has("user_id")) {
				profile.setUserId(object.getString("user_id"));
			}
			if (object.has("nick_name")) {
				profile.setNickname(object.getString("nick_name"));
			}
			if (object.has("avatar")) {
				profile.setAvatar(object.getString("avatar"));
			}
			if (object.has("avatar_small")) {
				profile.setAvatarSmall(object.getString("avatar_small"));
			}
			if (object.has("avatar_middle")) {
				profile.setAvatarMiddle(object.getString("avatar_middle"));
			}
			if (object.has("max_likes")) {
				profile.setMaxLikeNum(object.getInt("max_likes"));
			}
			if (object.has("gender")) {
				profile.setGender(object.getInt("gender"));
			}
			list.add(profile);
		}
		// The list is stored only in the field matching mType, and the other three lists stay
		// unset. For a type outside 0 to 3, none of the four lists is set.
		if (mType == 3) {
			contacts.followerList = list;
		} else if (mType == 2) {
			contacts.followingList = list;
		} else if (mType == 1) {
			contacts.studentList = list;
		} else if (mType == 0) {
			contacts.tutorList = list;
		}
		return contacts;
	}

}
