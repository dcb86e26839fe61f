/*
 * Loads one user's profile by id, answering first from the local profile DAO and then, in most
 * cases, from the server. A cached profile is sent to the listener at once, so a caller may be
 * notified twice: once with cached data and once with the remote result. The remote call is
 * skipped for the signed-in user's own id while TutorialUtil reports that profile registration has
 * not succeeded; a cache miss then yields DATABASE_NO_DATA. A successful remote profile is written
 * back through storeToCache.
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
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

public class LoadUserProfileCommand extends AbstractCommand{
	private String mTargetUserId = null;
	private UserProfileDao mUserProfileDao = null;
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		mTargetUserId = (String)request.getData();
		if(mTargetUserId != null){
			//local
			UserProfile userProfile = getCacheData();
			if(userProfile != null){
				response.setResultCode(0);
				response.setData(userProfile);
				notifyListener(true);
			}
			
			//remote
			boolean needRemote = true;
			// This is the user's own profile before registration has succeeded, so only the local
			// copy is used.
			if(!TutorialUtil.getRegisterProfileSuccess() && mTargetUserId.equals(ModelUtil.getMyUserId())){
				needRemote = false;
				if(userProfile == null){
					response.setResultCode(ResultCode.DATABASE_NO_DATA);
					notifyListener(false);
				}
			}
			if(needRemote){
				LoadUserProfileService service = new LoadUserProfileService();
				RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mTargetUserId);
				UserProfile remoteProfile = (UserProfile)result.data;
				// Only a successful result is cached, but the remote data and code reach the
				// listener either way.
				if(result.resultCode==0){
					storeToCache(remoteProfile);
				}
				
				response.setData(result.data);
				response.setResultCode(result.resultCode);
				notifyListener(response.isSuccess());
			}
		}else{
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		}
	}
	
	/**
	 * Also sets mUserProfileDao, which storeToCache uses, so this must run before storeToCache.
	 */
	protected UserProfile getCacheData(){
		UserProfile userProfile = null;
		mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
		if(mTargetUserId != null){
			userProfile = mUserProfileDao.searchById(mTargetUserId);
		}
		return userProfile;
		
	}
	protected void storeToCache(UserProfile userProfile){
		if(userProfile!=null && userProfile.getUserId()!=null){
			// The cached learn and teach languages overwrite those on the remote profile before
			// the update, so the local language lists are kept.
			UserProfile cacheUserProfile = mUserProfileDao.searchById(mTargetUserId);
			if(cacheUserProfile != null){
				userProfile.setLearnLanguages(cacheUserProfile.getLearnLanguages());
				userProfile.setTeachLanguages(cacheUserProfile.getTeachLanguages());
			}
			
			mUserProfileDao.update(userProfile);
		}
	}
}
