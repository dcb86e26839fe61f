/*
 * Claims the login award from the server for the current user and session, and adds any coins
 * granted to the locally stored profile. The server's payload and result code are passed to the
 * listener as they came.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LoadAwardService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

public class LoadLoginAwardCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag,"go");
		
		LoadAwardService service = new LoadAwardService();
		String url = ServiceUtil.URL_LOGIN_AWARD();
		RequestResult result = service.request(url,ModelUtil.getMyUserId(),ModelUtil.getSession());
		if(result.data != null){
			// The payload is an Integer coin amount added to the local balance: a profile at 120
			// coins with an award of 10 is saved at 130.
			int coin = (Integer)result.data;
			UserProfileDao mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
			UserProfile myProfile = mUserProfileDao.searchById(ModelUtil.getMyUserId());
			// Without a local profile, the award is still reported but nothing is credited
			// locally.
			if(myProfile != null){
				int myCoin = myProfile.getCoin();
				myCoin = myCoin + coin;
				myProfile.setCoin(myCoin);
				mUserProfileDao.update(myProfile);
			}
		}
		response.setData(result.data);
		response.setResultCode(result.resultCode);
		notifyListener(response.isSuccess());
	}
}
