/*
 * Third-party credentials and source with a register flag; unlike LoginConnectParam, it has no
 * email or password.
 */
package com.telrotor.sociallanguage.command.param;

public class LoginThirdPartyParam {
	public String openId = null;
	public String token = null;
	public String tokenSecret = null;
	public String from = null;
	public boolean register = false;
}
