/*
 * Mutable static strings naming the states of a chat relation with another user.
 */
package com.telrotor.sociallanguage.vo;

public class ChatStatus {

	public static String NORMAL = "NORMAL";
	public static String INVITED = "INVITED";
	public static String INVITING = "INVITING";
	public static String FRIEND = "FRIEND";

}
