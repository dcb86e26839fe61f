/*
 * The email login fields, extended with a third-party openId, token, token secret and source.
 */
package com.telrotor.sociallanguage.command.param;

public class LoginConnectParam extends LoginParam {
	public String openId = null;
	public String token = null;
	public String tokenSecret = null;
	public String from = null;
}
