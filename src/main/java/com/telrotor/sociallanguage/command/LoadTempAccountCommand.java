/*
 * Requests a temporary account from the server and retries once if the first result code is
 * non-zero. On success, it stores the returned user id and session both in shared preferences and
 * in MyProfileDao.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.MyProfileDao;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.LoadTempAccountService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class LoadTempAccountCommand extends AbstractCommand {
	/**
	 * Extra attempts after the first, so at most two requests are made.
	 */
	private static final int RETRY_COUNT = 1;
	private int mRetry = 0;

	@Override
	protected void go() {
		Logger.d(tag, "go");
		LoadTempAccountService service = new LoadTempAccountService();
		RequestResult result = service.request();
		if(result.resultCode != 0){
			//need to retry 
			while(mRetry<RETRY_COUNT){
				result = service.request();
				mRetry++;
				if(result!=null && result.resultCode == 0){
					// A successful payload is an array whose first element is the user id and
					// whose second is the session, both strings.
					Object[] data = (Object[])result.data;
					this.saveUserId(data);
					break;
				}
			}
		} else {
			Object[] data = (Object[])result.data;
			this.saveUserId(data);
		}
		
		// The response carries the last attempt's result, so a failed retry reports its own code
		// and data.
		response.setData(result.data);
		response.setResultCode(result.resultCode);
		notifyListener(response.isSuccess());
	}
	
	private void saveUserId(Object[] data){
		if(data!=null){
			MyProfileDao dao = DatabaseHelper.getInstance().getMyProfileDao();
			String userId = (String)data[0];
			String session = (String)data[1];
			SharedPreferenceMD.putUserId(userId);
			SharedPreferenceMD.putSession(session);
			dao.setMyUserId(userId);
			dao.setSession(session);
		}
	}
}
