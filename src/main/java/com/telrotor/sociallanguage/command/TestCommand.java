/*
 * Builds one multipart POST to the profile upload endpoint. It carries the session, the user id,
 * an audio file, an image file, and a JSON data part that maps those file parts to an
 * introduction, a photo and an avatar. The request data must be a String array with the audio path
 * at index 0 and the image path at index 1. The server reply is printed to standard output and
 * parsed as JSON. Each caught exception is only printed, the HTTP client is shut down in every
 * case, and no result code or listener notification is produced.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.param.UserListParam;
import com.telrotor.sociallanguage.utils.ServiceUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestCommand extends AbstractCommand {
	private final static String TAG = "LoadUserListCommand";

	private UserListParam mParam = null;
	private UserProfileDao mUserProfileDao = null;
	private long time = 0;

	@Override
	protected void go() {
		// An array shorter than two elements throws before any request is made.
		String[] path = (String[])request.getData();
		String audioPath = path[0];
		String imgPath = path[1];
		DefaultHttpClient httpClient = new DefaultHttpClient();
		MultipartEntity entity = new MultipartEntity();
		try {
			entity.addPart("module_id", new StringBody("SOCIALLEARNING"));
			entity.addPart("session", new StringBody(ModelUtil.getSession()));
			entity.addPart("user_id", new StringBody(ModelUtil.getMyUserId()));
			
			File file = new File(audioPath);
			FileBody fileBody = new FileBody(file);
			// File parts are named by numeric keys "0", "1" and "2", and the file_key values in
			// the data JSON refer to these names.
			entity.addPart(String.valueOf(0), fileBody);
			
			File file2 = new File(imgPath);
			FileBody fileBody2 = new FileBody(file2);
			entity.addPart(String.valueOf(1), fileBody2);
			
			// Part 2 uploads the same image file again; the data JSON maps it as the avatar.
			File file3 = new File(imgPath);
			FileBody fileBody3 = new FileBody(file3);
			entity.addPart(String.valueOf(2), fileBody3);
			
			// The data part becomes
			// {"category":"UPLOADPROFILE","items":{"introductions":[{"index":0,"file_key":0}],"photos":[{"index":0,"file_key":1}],"avatars":[{"index":0,"file_key":2}]}},
			// though the keys may come in any order.
			JSONObject dataJsonObject = new JSONObject();
			dataJsonObject.put("category", "UPLOADPROFILE");
			
			JSONObject itemsJsonObject = new JSONObject();
			JSONArray introductions = new JSONArray();
			JSONObject item = new JSONObject();
			item.put("index", 0);
			item.put("file_key", 0);
			introductions.put(item);
			itemsJsonObject.put("introductions", introductions);
			
			JSONArray photos = new JSONArray();
			// The loop runs once and adds a single photo entry.
			for(int i=0; i<1; i++) {
				JSONObject photoItem = new JSONObject();
				photoItem.put("index", 0);
				photoItem.put("file_key", 1);
				photos.put(photoItem);
			}
			itemsJsonObject.put("photos", photos);
			
			JSONArray avatars = new JSONArray();
			JSONObject avatarItem = new JSONObject();
			avatarItem.put("index", 0);
			avatarItem.put("file_key", 2);
			avatars.put(avatarItem);
			itemsJsonObject.put("avatars", avatars);
			
			dataJsonObject.put("items", itemsJsonObject);
			entity.addPart("data", new StringBody(dataJsonObject.toString()));
			String url = dataJsonObject.toString();
			// The post goes to the profile upload endpoint of the server setting.
			url = ServiceUtil.URL_UPLOAD_PROFILE();
			
			HttpPost httpPost = new HttpPost(url);
			httpPost.setEntity(entity);
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity2 = response.getEntity();
			String strResult = EntityUtils.toString(entity2);
			System.out.println(strResult);
			JSONObject json = new JSONObject(strResult);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections whether the request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
