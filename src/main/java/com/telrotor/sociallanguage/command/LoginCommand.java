/*
 * Logs in with an email and password, then sets up the signed-in session. On success the
 * credentials, user id and session are stored in shared preferences and the my-profile DAO, and
 * the user is marked logged in before the listener hears the result. After notifying, a successful
 * login makes sure a chat token exists, loading one when none is stored. It then connects chat,
 * applies the saved push setting and tags Crashlytics reports with the user id. Null request data
 * produces no response.
 */
package com.telrotor.sociallanguage.command;

import com.crashlytics.android.Crashlytics;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.MyProfileDao;
import com.telrotor.sociallanguage.model.PushMD;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.model.TrackMD;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LoadChatTokenService;
import com.telrotor.sociallanguage.service.LoginService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.ChannelUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

public class LoginCommand extends AbstractCommand {
	private String mUserId = null;
	private String mSession = null;

	@Override
	protected void go() {
		Logger.d(tag, "go");

		LoginParam param = (LoginParam)request.getData();
		if (param != null) {
			LoginService service = new LoginService();

			// When needMD5 is set, the password is replaced by its MD5 hash before sending, and
			// that hashed value is what gets saved on success.
			if(param.needMD5){
				param.password = StringUtil.md5(param.password);
			}
			String deviceID = DeviceUtil.getDeviceId();
			String deviceType = "android";
			// By default the device id also serves as the push token, with type android. When
			// ChannelUtil.isGuoWai is true, the push id from PushMD and type gcm are sent instead.
			String deviceToken = deviceID;
			
			if(ChannelUtil.isGuoWai()){
				deviceToken = PushMD.getPushId();
				deviceType = "gcm";
			}
			RequestResult result = service.request(param.email, param.password, deviceID, deviceType, deviceToken);
			MyProfileDao myProfileDao = DatabaseHelper.getInstance().getMyProfileDao();
			
			if(result.resultCode == 0){
				SharedPreferenceMD.putIdentity(param.email);
				SharedPreferenceMD.putPassword(param.password);
				
				// A successful login returns the user id at index 0 and the session at index 1.
				Object[] data = (Object[]) result.data;
				mUserId = (String)data[0];
				mSession = (String)data[1];
				SharedPreferenceMD.putUserId(mUserId);
				SharedPreferenceMD.putSession(mSession);
				
				myProfileDao.setMyUserId(mUserId);
				myProfileDao.setSession(mSession);
				myProfileDao.setLogin(true);

				UserProfileDao userProfileDao = DatabaseHelper.getInstance().getProfileDao();
				// Tracking is sent only when a profile for this user is already in the local
				// database.
				UserProfile userProfile = userProfileDao.searchById(mUserId);
				if(userProfile != null){
					TrackMD.trackUserInfo(userProfile.getNickname(), mUserId, param.email);
				}
			}

			response.setData(result.data);
			response.setResultCode(result.resultCode);
			notifyListener(response.isSuccess());
			
			if(result.resultCode == 0){
				String token = SharedPreferenceMD.getChatToken();
				// A stored chat token is reused, and a new one is requested only when none is
				// stored. If that request fails, ChatMD.connect still receives the stored value.
				if(StringUtil.isEmpty(token) && mUserId!=null && mSession!=null){
					LoadChatTokenService service2 = new LoadChatTokenService();
					result = service2.request(mUserId, mSession);
					if (result != null && result.resultCode == 0) {
						token = (String) result.data;
						SharedPreferenceMD.putChatToken(token);
					}
				}
				ChatMD.connect(token);
				
				boolean isPushOn = SharedPreferenceMD.getPushEnabled();
				PushMD.switchPush(isPushOn);

				if(!StringUtil.isEmpty(mUserId)){
					Crashlytics.setUserIdentifier(mUserId);
				}
			}
			
		}
	}
}
