/*
 * Row data for a conversation list: partner identity, last message, unread count and flags that
 * default to false.
 */
package com.telrotor.sociallanguage.vo;

import java.util.Date;

public class MessageInfo {

	public Date      date;
	public boolean   isNewFriend = false;
	public String    userId;
	public String    nickname;
	public String    avatarURL;
	public String    lastMsg;   
	public int       unreadNum;
	public boolean   isOnline = false;
}
