/*
 * Asks the server about a third-party account, identified by openId and source, and passes the
 * service's data and result code straight to the listener. Null request data produces no service
 * call and no listener call.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.LoginThirdPartyParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.service.LoginThirdPartyCheckService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class LoginThirdPartyCheckCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");

		LoginThirdPartyParam param = (LoginThirdPartyParam)request.getData();
		if (param != null) {
			LoginThirdPartyCheckService service = new LoginThirdPartyCheckService();

			RequestResult result = service.request(param.openId, param.from);
			
			response.setData(result.data);
			response.setResultCode(result.resultCode);
			notifyListener(response.isSuccess());
		}
	}

}
