/*
 * Logs in with a third-party account's openId, token, tokenSecret and source, then sets up the
 * session. On success the user id and session go to shared preferences and the my-profile DAO, and
 * the user is marked logged in before the listener hears the result. Afterwards a successful login
 * loads a chat token when none is stored, connects chat, applies the saved push setting and tags
 * Crashlytics. The cached tutorial lesson is uploaded only when param.register is set.
 */
package com.telrotor.sociallanguage.command;

import com.crashlytics.android.Crashlytics;
import com.telrotor.sociallanguage.command.param.LoginThirdPartyParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.MyProfileDao;
import com.telrotor.sociallanguage.model.PushMD;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.LoadChatTokenService;
import com.telrotor.sociallanguage.service.LoginThirdPartyService;
import com.telrotor.sociallanguage.service.SubmitLessonService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.vo.UserLessonIntro;

import java.util.ArrayList;

public class LoginThirdPartyCommand extends AbstractCommand {
	private String mUserId = null;
	private String mSession = null;

	@Override
	protected void go() {
		Logger.d(tag, "go");

		LoginThirdPartyParam param = (LoginThirdPartyParam)request.getData();
		if (param != null) {
			LoginThirdPartyService service = new LoginThirdPartyService();

			String deviceId = DeviceUtil.getDeviceId();
			String deviceType = "android";
			RequestResult result = service.request(param.openId, param.token, param.from, deviceId, deviceType, param.tokenSecret);
			MyProfileDao myProfileDao = DatabaseHelper.getInstance().getMyProfileDao();
			
			if(result.resultCode == 0){
				// Index 0 holds the user id and index 1 the session.
				Object[] data = (Object[]) result.data;
				mUserId = (String)data[0];
				mSession = (String)data[1];
				SharedPreferenceMD.putUserId(mUserId);
				SharedPreferenceMD.putSession(mSession);
				
				myProfileDao.setMyUserId(mUserId);
				myProfileDao.setSession(mSession);
				myProfileDao.setLogin(true);

			}

			response.setData(result.data);
			response.setResultCode(result.resultCode);
			notifyListener(response.isSuccess());
			
			if(result.resultCode == 0){
				String token = SharedPreferenceMD.getChatToken();
				// A new chat token is fetched only when none is stored. On failure, connect still
				// gets the stored value.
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
				
				// Only requests with register set upload the cached tutorial lesson.
				if(param.register){
					uploadTutorialLesson();
				}
			}
			
		}
	}
	
	/**
	 * Submits the tutorial's cached lesson and recorded audio paths as a LEARNTUTORIALLESSON. It
	 * returns null with no request when no lesson intro is cached.
	 */
	private RequestResult uploadTutorialLesson(){
		RequestResult result = null;
		SubmitLessonService service = new SubmitLessonService();
		ArrayList<String> recordPaths = TutorialUtil.getCacheLearnAudios();
		UserLessonIntro lessonIntro = TutorialUtil.getCacheLessonIntro();	
		if(lessonIntro != null){
			
			result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), "LEARNTUTORIALLESSON", lessonIntro.getLessonId(), lessonIntro.getPublishId(), lessonIntro.getOwnerId(), recordPaths, lessonIntro.getLanguage(), null);
		}	
		
		
		return result;
	}
}
