/*
 * Pairs a target user id with a category string; the constants supply the INVITE, ACCEPT and
 * REJECT values.
 */
package com.telrotor.sociallanguage.command.param;

public class ChatInviteParam {
	public final static String INVITE = "INVITE";
	public final static String ACCEPT = "ACCEPT";
	public final static String REJECT = "REJECT";
	
	public String category = null;
	public String targetUserId = null;
}
