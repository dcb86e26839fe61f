/*
 * Reads the conversation list from ChatMD into the response and always notifies the listener of
 * success, without setting a result code here.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ChatMD;

import io.rong.imlib.RongIMClient;

import java.util.List;

public class LoadChatConversationListCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		List<RongIMClient.Conversation> conversationList = ChatMD.getConversationList();
		
		response.setData(conversationList);
		
		notifyListener(true);
	}
}
