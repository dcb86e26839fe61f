/*
 * Decides whether the current user holds at least the coin amount given as request data. go takes
 * the DAO first, because getCacheData and storeToCache need it. It uses the locally stored profile
 * and only loads it from the server when there is none or its balance is zero or less. A
 * successful load is written back to the DAO. The answer is a Boolean with result code 0; no
 * profile gives HTTP_ERROR and no request data gives PARAM_ERROR.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LoadUserProfileService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.UserProfile;

public class CheckCoinCommand extends AbstractCommand {
	
	private UserProfileDao mUserProfileDao = null;

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
		
		if (request.getData() != null) {
			// Request data must be an Integer; any other type throws here.
			int coinRequired = (Integer) request.getData();
			UserProfile profile = getCacheData();
			// A cached profile with a positive balance is used as is, without asking the server.
			if (profile == null || profile.getCoin() <= 0) {
				LoadUserProfileService loadUserProfileService = new LoadUserProfileService();
				RequestResult result = loadUserProfileService.request(
						ModelUtil.getMyUserId(), 
						ModelUtil.getSession(), 
						ModelUtil.getMyUserId());
				
				// If the load fails but result.data still holds a profile, that profile is used
				// but not cached.
				profile = (UserProfile) result.data;
				
				if (result.resultCode == 0) {
					// store to cache for future usage
					storeToCache(profile);
				}
			}
			
			if (profile != null) {
				int myCoinAmount = profile.getCoin();
				// E.g. 50 coins against 30 required gives true, against 60 gives false; both are
				// reported as success with code 0.
				boolean coinAllowed = myCoinAmount >= coinRequired;

				response.setResultCode(0);
				response.setData(coinAllowed);

				notifyListener(true);
			} else {
				response.setResultCode(ResultCode.HTTP_ERROR);
				notifyListener(false);
			}
		} else {
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		}
	}
	
	protected UserProfile getCacheData() {
		UserProfile profile = null;
		String userId = ModelUtil.getMyUserId();
		if (userId != null) {
			profile = mUserProfileDao.searchById(userId);
		}
		return profile;
	}
	
	protected void storeToCache(UserProfile profile) {
		// Profiles without a user id are never written.
		if (profile != null && profile.getUserId() != null) {
			mUserProfileDao.update(profile);
		}
	}

}
