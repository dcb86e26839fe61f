/*
 * Asks the server for a chat token for the current user and session; on success it connects ChatMD
 * with the token and caches it in shared preferences. The raw data and result code reach the
 * listener whether or not the request succeeded.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.LoadChatTokenService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class LoadChatTokenCommand extends AbstractCommand {
	@Override
	protected void go() {
		Logger.d(tag, "go");
		LoadChatTokenService service = new LoadChatTokenService();
		RequestResult rest = service.request(ModelUtil.getMyUserId(),
				ModelUtil.getSession());
		if (rest.resultCode == 0) {
			// succeed and connect to chat server
			String token = (String) rest.data;
			ChatMD.connect(token);
			// cache the token for reconnect
			SharedPreferenceMD.putChatToken(token);
		}
		response.setData(rest.data);
		response.setResultCode(rest.resultCode);
		notifyListener(response.isSuccess());
	}
}
