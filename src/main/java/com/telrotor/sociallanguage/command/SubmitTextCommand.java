/*
 * Sends a text submission, with the current user id and session, to the server and copies the
 * server's data and result code into the response.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.SubmitTextService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.SubmitTextParam;

public class SubmitTextCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		SubmitTextParam param = (SubmitTextParam)request.getData();
		// A null parameter ends the command silently: no result code is set and no listener is
		// notified.
		if(param != null) {
			SubmitTextService service = new SubmitTextService();
			RequestResult result = service.request(ModelUtil.getMyUserId(), 
					ModelUtil.getSession(), 
					param);
			
			response.setData(result.data);
			response.setResultCode(result.resultCode);
			notifyListener(response.isSuccess());
		}
	}
}
