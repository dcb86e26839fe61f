/*
 * A target user id plus a boolean follow flag for a follow command.
 */
package com.telrotor.sociallanguage.command.param;

public class FollowParam {
	public String targetUserId = null;
	public boolean follow = false;
}
