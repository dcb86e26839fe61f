/*
 * Asks the server to remove a chat friend and, only when the result code is 0, deletes that friend
 * from the local chat model. The server's data and code are passed back in the response either
 * way.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.RemoveFriendParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.SubmitRemoveChatFriendService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class SubmitRemoveChatFriendCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");

		RemoveFriendParam param = (RemoveFriendParam)request.getData();
		// With no parameter or no target id, the command returns without setting a response or
		// notifying the listener.
		if(param !=null && param.targetUserId!=null) {
			SubmitRemoveChatFriendService service = new SubmitRemoveChatFriendService();
			RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param.targetUserId, true);
			if(result.resultCode== 0) {
				ChatMD.deleteFriend(param.targetUserId);
			}
			response.setData(result.data);
			response.setResultCode(result.resultCode);
			// The listener receives the response's own success verdict.
			notifyListener(response.isSuccess());
		}
	}
}
