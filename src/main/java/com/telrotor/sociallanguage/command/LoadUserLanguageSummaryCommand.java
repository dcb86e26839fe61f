/*
 * Loads a user's learn and teach languages, answering first from the cached user profile and then
 * again from the remote service. go stores the target id in a field that getCacheData and
 * storeToCache both read. getCacheData also sets the profile DAO field that storeToCache uses, so
 * the cache read must run first. A successful remote result is written back into the profile, and
 * the listener is notified once for a usable cache hit and once more for the remote outcome.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LoadUserLanguageSummaryService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;
import com.telrotor.sociallanguage.vo.UserProfile;

/**
 * 
 * LoadUserLanguageSummaryCommand
 *
 */
public class LoadUserLanguageSummaryCommand extends AbstractCommand {
	
	private String mTargetUserId = null;
	private UserProfileDao mUserProfileDao = null;

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		mTargetUserId = (String) request.getData();
		if (mTargetUserId != null) {
			UserLanguageSummary cacheData = getCacheData();
			if (cacheData != null) {
				// The cached summary is sent only when both lists are present; otherwise the
				// caller waits for the remote answer.
				if ( (cacheData.learnLanguages != null) && (cacheData.teachLanguages != null) ) {
					response.setResultCode(0);
					response.setData(cacheData);
					notifyListener(true);
				}
				
				// User Cache Language Summary Data cache first, then try to get remote language summary.
			}
			
			LoadUserLanguageSummaryService  service = new LoadUserLanguageSummaryService();
			RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mTargetUserId);
			UserLanguageSummary data = (UserLanguageSummary) result.data;
			
			// Only result code 0 updates the cache; the remote data and code are still reported
			// either way.
			if (result.resultCode == 0) {
				storeToCache(data);
			}
			response.setData(result.data);
			response.setResultCode(result.resultCode);
			notifyListener(response.isSuccess());
		} else {
			// A missing target id is reported as a parameter error with a failed notification.
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		}
	}

	protected UserLanguageSummary getCacheData() {
		mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
		
		UserLanguageSummary cacheLanguageSummary = null;	
		UserProfile profile = null;
		if (mTargetUserId != null) {
			profile = mUserProfileDao.searchById(mTargetUserId);
			if (profile != null) {
				cacheLanguageSummary = new UserLanguageSummary();
				cacheLanguageSummary.learnLanguages = profile.getLearnLanguages();
				cacheLanguageSummary.teachLanguages = profile.getTeachLanguages();
			}
		}
		return cacheLanguageSummary;
	}
	
	protected void storeToCache(UserLanguageSummary data) {
		if ( (mTargetUserId != null) && (data != null) ) {
			UserProfile profile = mUserProfileDao.searchById(mTargetUserId);
			if (profile != null) {
				// Both lists must be non-empty; e.g. a summary with two learn languages and zero
				// teach languages leaves the stored profile unchanged.
				if ( (data.learnLanguages != null) && (data.learnLanguages.size() > 0) &&
					 (data.teachLanguages != null) && (data.teachLanguages.size() > 0) ) {
					profile.setLearnLanguages(data.learnLanguages);
					profile.setTeachLanguages(data.teachLanguages);
					
					mUserProfileDao.update(profile);
				}
			}
		}
	}
}
