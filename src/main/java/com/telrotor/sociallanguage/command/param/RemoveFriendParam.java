/*
 * Holds only the target user id; SubmitRemoveChatFriendCommand does nothing when it is null.
 */
package com.telrotor.sociallanguage.command.param;

public class RemoveFriendParam {
	public String targetUserId = null;
}
