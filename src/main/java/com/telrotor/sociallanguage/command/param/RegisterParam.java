/*
 * Email, password and an initial user profile for registration.
 */
package com.telrotor.sociallanguage.command.param;

import com.telrotor.sociallanguage.vo.UserProfile;

public class RegisterParam {
	public String email = null;
	public String password = null;
	public UserProfile profile = null;
}
