/*
 * Signs the current user out. It sends the stored user id, session and device id to the server,
 * then clears local state whatever the server answers. Chat is disconnected and its conversation
 * list cleared. The password, session, user id, chat token, push flag and feed unread count are
 * removed from shared preferences, and the cached chapter, poke, tutorial and feed data are
 * dropped. No response data is set and no listener is called here.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.FeedsDao;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.MyProfileDao;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LogoutService;
import com.telrotor.sociallanguage.utils.ChannelUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;

public class LogoutCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		LogoutService service = new LogoutService();
		
		String deviceId = DeviceUtil.getDeviceId();
		String deviceType = "android";
		// The device type follows the same rule as login: gcm when ChannelUtil.isGuoWai is true,
		// otherwise android.
		if(ChannelUtil.isGuoWai()){
			deviceType = "gcm";
		}
		
		// The service result is ignored, so the local cleanup below runs even if the request
		// fails.
		service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), deviceId, deviceType);
		
		ChatMD.disconnect(false);
		ChatMD.clearConversationList();
		SharedPreferenceMD.clearPassword();
		SharedPreferenceMD.clearSession();
		SharedPreferenceMD.clearUserId();
		SharedPreferenceMD.clearChatToken();
		SharedPreferenceMD.clearPushEnabled();
		SharedPreferenceMD.clearFeedsUnread();
		
		MyProfileDao myProfileDao = DatabaseHelper.getInstance().getMyProfileDao();
		myProfileDao.setLogin(false);
		myProfileDao.clearCurrentChapterCache();
		
		UserProfileDao userProfileDao = DatabaseHelper.getInstance().getProfileDao();
		userProfileDao.clearPokeCache();
		
		TutorialUtil.clearLearnCache();

		
		DatabaseHelper.getInstance().getLessonUnitDao();
		
		FeedsDao feedsDao = DatabaseHelper.getInstance().getFeedsDao();
		feedsDao.deleteAll();
		
	}

}
