/*
 * Fetches one user's full profile. request posts the caller's session and user id, together with
 * the target user id, as a multipart form. parseJSON turns the reply's data object into a single
 * UserProfile stored as the result data. A non-zero result_code becomes SERVER_ERROR, and a reply
 * without data leaves the data unset.
 */
package com.telrotor.sociallanguage.service;

import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.HttpTool;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.Photo;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadUserProfileService extends BaseService {

	/**
	 * Each argument becomes a StringBody; an UnsupportedEncodingException while building those
	 * parts is reported as PARAM_ERROR on the result created here.
	 */
	public RequestResult request(String userId, String session, String targetUserId) {
		RequestResult requestResult = new RequestResult();

		String url = ServiceUtil.URL_LOAD_USER_PROFILE();
		MultipartEntity multiPart = new MultipartEntity();
		try {
			multiPart.addPart("module_id", new StringBody("SOCIALLEARNING"));
			multiPart.addPart("session", new StringBody(session));
			multiPart.addPart("user_id", new StringBody(userId));
			multiPart.addPart("target_user_id", new StringBody(targetUserId));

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
	protected RequestResult parseJSON(String strResult) throws JSONException {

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
			JSONObject object = jsonObject.getJSONObject("data");
			
			UserProfile profile = new UserProfile();
			
			if (object.has("user_id")) {
				profile.setUserId(object.getString("user_id"));
			}
			if (object.has("nick_name")) {
				profile.setNickname(object.getString("nick_name"));
			}
			// Here avatars is an array and only the first entry's url is kept; an empty array
			// leaves the avatar unset.
			if (object.has("avatars")) {
				JSONArray avatarArray = object.getJSONArray("avatars");
				if (avatarArray != null && avatarArray.length() >0) {
					profile.setAvatar(avatarArray.getJSONObject(0).getString("url"));
				}
			}
			if (object.has("gender")) {
				profile.setGender(object.getInt("gender"));
			}
			// dob, city, country and bio are also checked with isNull, so a JSON null leaves the
			// field at its default.
			if (object.has("dob")
					&& !object.isNull("dob")) {
				profile.setDob(object.getInt("dob"));
			}

			if (object.has("city")&&!object.isNull("city")) {
				profile.setCity(object.getString("city"));
			}
			
			if (object.has("country")&&!object.isNull("country")) {
				profile.setCountry(object.getString("country"));
			}
			
			// getInt throws JSONException when the value cannot be read as a number, and that
			// fails the whole parse.
			if(object.has("count_follows"))
			{
				profile.setFollowingNum(object.getInt("count_follows"));
			}
			
			if(object.has("count_followers"))
			{
				profile.setFollowerNum(object.getInt("count_followers"));
			}
			
			if(object.has("bio")&&!object.isNull("bio"))
			{
				profile.setBio(object.getString("bio"));
			}
			
			// The photo list is set only when the array has entries. Each Photo takes whichever of
			// url, index, url_middle and url_small its element carries.
			if(object.has("photos"))
			{
				JSONArray photoArray = object.getJSONArray("photos");
				if(photoArray!=null&&photoArray.length()>0)
				{
					ArrayList<Photo> photos = new ArrayList<Photo>();
					for(int sizePhoto = 0;sizePhoto<photoArray.length();sizePhoto++)
					{
						JSONObject photo = photoArray.getJSONObject(sizePhoto);
						Photo p = new Photo();
						if(photo.has("url"))
						{
							p.url = photo.getString("url");
						}
						if(photo.has("index"))
						{
							p.index = photo.getInt("index");
						}
						if(photo.has("url_middle"))
						{
							p.urlMiddle = photo.getString("url_middle");
						}
						if(photo.has("url_small"))
						{
							p.urlSmall = photo.getString("url_small");
						}
						photos.add(p);
					}
					profile.setPhotos(photos);
				}
			}
			
			// Only the first introductions entry is used, and its url becomes the profile's intro.
			if(object.has("introductions"))
			{
				JSONArray photoArray = object.getJSONArray("introductions");
				if(photoArray!=null&&photoArray.length()>0)
				{
					JSONObject intro = photoArray.getJSONObject(0);
					if(intro.has("url"))
					{
						profile.setIntro(intro.getString("url"));
					}
				}
			}
			
			// is_following, coins, chat_status and last_active are copied only when present, and
			// unlike dob, city, country and bio they get no null check.
			if (object.has("is_following")) {
				profile.setFollowing(object.getBoolean("is_following"));
			}
			
			if(object.has("coins"))
			{
				profile.setCoin(object.getInt("coins"));
			}
			
			if(object.has("chat_status"))
			{
				profile.setChatStatus(object.getString("chat_status"));
			}
			
			if(object.has("last_active"))
			{
				profile.setLastActive(object.getString("last_active"));
			}
			
			requestResult.data = profile;
		}
		
		return requestResult;
	}
}
