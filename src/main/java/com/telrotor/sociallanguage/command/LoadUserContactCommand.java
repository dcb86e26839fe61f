/*
 * Loads a page of a user's contacts. go takes a UserContactParam from the request, asks the remote
 * service using the current user id and session, and answers with the parameter paired with the
 * returned contacts.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadUserContactService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.UserContactParam;
import com.telrotor.sociallanguage.vo.UserContacts;

/**
 * 
 * LoadUserContactCommand
 *
 */
public class LoadUserContactCommand extends AbstractCommand {

	private UserContactParam mParam = null;
	
	@Override
	protected void go() {
		Logger.d(tag, "go");
		// A null parameter ends the run with no response and no listener call.
		mParam = (UserContactParam) request.getData();
		if (mParam != null) {
			LoadUserContactService service = new LoadUserContactService();
			RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mParam.type, mParam.targetUserId, mParam.index, mParam.count);
			UserContacts users = (UserContacts) result.data;
			if (result != null) {
				// The parameter is sent back alongside the contacts so the listener can tell which
				// type, target and page range the data belongs to.
				Object[] resultData = {mParam, users};
				response.setData(resultData);
				response.setResultCode(result.resultCode);
				notifyListener(response.isSuccess());
			}
		}
	}

}
