/*
 * Email and password for login, plus a needMD5 flag that is false by default.
 */
package com.telrotor.sociallanguage.command.param;

public class LoginParam {
	public boolean needMD5 = false;
	
	public String email = null;
	public String password = null;
}
