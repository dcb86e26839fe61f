/*
 * Loads a page of user profiles for the request's UserListParam and reports it to the listener as
 * a two-element array holding the param and the list. When needLocal is set it first asks
 * getCacheData for a list. A non-empty list is sent to the listener as a success, while an empty
 * or null result turns on the remote fetch. A remote fetch runs when forceRemote is set or the
 * local step came up empty, and isTutorial chooses between the tutorial service and the regular
 * list service. The tutorial branch may first create a temporary account, store its user id and
 * session, and then read the user id again.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.MyProfileDao;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LoadTempAccountService;
import com.telrotor.sociallanguage.service.LoadTutorialUserListService;
import com.telrotor.sociallanguage.service.LoadUserListService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.UserListParam;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.List;

public class LoadUserListCommand extends AbstractCommand{
	private static final String TAG = "LoadUserListCommand";
	private UserListParam mParam = null;
	private UserProfileDao mUserProfileDao = null;
	/**
	 * Start time in milliseconds, set at the top of go and read by notifyListener to log the
	 * elapsed time of each notification.
	 */
	private long time = 0;
	
	@Override
	protected void go() {
		Logger.d(TAG, "go");
		
		time = System.currentTimeMillis();
		
		mParam = (UserListParam)request.getData();
		if(mParam != null){
			// Set only when the local lookup was asked for and returned nothing, so a cache miss
			// falls through to the remote fetch.
			boolean needRemote = false;
			if(mParam.needLocal){
				List<UserProfile> list = getCacheData();
				if(list!=null && list.size()>0){
					// Element 0 is the request param and element 1 the list, the same two-element
					// shape the remote branch sends.
					Object[] resultData = new Object[2];
					resultData[0] = mParam;
					resultData[1] = list;
					
					response.setResultCode(0);
					response.setData(resultData);
					// If forceRemote is also set, the listener is notified here and again after
					// the remote fetch.
					notifyListener(true);
				}else{
					needRemote = true;
				}
			}
			if(mParam.forceRemote || needRemote){
				RequestResult result = null;
				if(mParam.isTutorial){
					String userId = ModelUtil.getMyUserId();
					if(StringUtil.isEmpty(userId)){
						// no account yet: create a temporary one first
						LoadTempAccountService service = new LoadTempAccountService();
						result = service.request();
						// On success, data holds the new user id at index 0 and the session at
						// index 1, as saveUserId reads them. On failure userId stays empty and the
						// tutorial list is not requested.
						if(result.resultCode==0){
							Object[] data = (Object[])result.data;
							saveUserId(data);
							userId = ModelUtil.getMyUserId();
						}
					}
					
					if(!StringUtil.isEmpty(userId)){
						String url = ServiceUtil.URL_TUTORIAL_USER_LIST();
						// The RECOMMEND_FEATURED category switches to the recommend endpoint; any
						// other category keeps the default tutorial list URL.
						if (mParam.category.equals("RECOMMEND_FEATURED")) {
							url = ServiceUtil.URL_TUTORIAL_RECOMMEND_USERS();
						}
						LoadTutorialUserListService service = new LoadTutorialUserListService();
						// The tutorial service takes a single page, so only the first entry of
						// counts, indexes and languages is sent.
						result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), url, mParam.counts.get(0), mParam.indexes.get(0), mParam.category, mParam.languages.get(0));
					}
				}else{
					LoadUserListService service = new LoadUserListService();
					String url = ServiceUtil.URL_LOAD_USER_LIST();
					if(mParam.category.equals("RECOMMEND_FEATURED")){
						url = ServiceUtil.URL_LOAD_RECOMMENDED_USER_LIST();
					}

					// The regular service receives the whole index, count and language lists, plus
					// the filter condition.
					result = service.request(url, mParam.category, mParam.indexes, mParam.counts, mParam.languages, mParam.filterCondition);
				}
				
				Object resultData[] = new Object[2];
				resultData[0] = mParam;
				resultData[1] = result.data;
				response.setData(resultData);
				// The service's result code becomes the response code, and response.isSuccess
				// decides the listener's success flag.
				response.setResultCode(result.resultCode);
				notifyListener(response.isSuccess());
			}
		}else{
			// Missing request data is answered with PARAM_ERROR, and no service is called.
			response.setResultCode(ResultCode.PARAM_ERROR);
			notifyListener(false);
		}
	}
	
	@Override
	protected void notifyListener(boolean success){
		// Measured from the start of go, so a cached reply followed by a remote reply logs two
		// growing values.
		long elapsed = System.currentTimeMillis() - time;
		Logger.d(TAG, "notifyListener, time elapsed: " + elapsed);
		
		super.notifyListener(success);
	}
	
	@Override
	protected void dispose(){
		// Drops the param and DAO references after the base class has disposed.
		super.dispose();
		mParam=null;
		mUserProfileDao = null;
	}
	
	protected List<UserProfile> getCacheData(){
		List<UserProfile> list = null;
		mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
		return list;
	}
	
	protected void storeToCache(List<UserProfile> list){
		Logger.d(TAG, "storeToCache");
		UserProfileDao userProfileDao = DatabaseHelper.getInstance().getProfileDao();
		
		userProfileDao.update(list);
		
		Logger.d(TAG, "storeToCache end");
	}
	
	/**
	 * Writes the temporary account's id and session both to shared preferences and to the
	 * my-profile DAO. Null data leaves both untouched, and data[0] and data[1] are cast to String.
	 */
	private void saveUserId(Object[] data){
		if(data != null){
			MyProfileDao myProfileDao = DatabaseHelper.getInstance().getMyProfileDao();
			String userId = (String)data[0];
			String session = (String)data[1];
			SharedPreferenceMD.putUserId(userId);
			SharedPreferenceMD.putSession(session);
			
			myProfileDao.setMyUserId(userId);
			myProfileDao.setSession(session);
		}
	}
}
