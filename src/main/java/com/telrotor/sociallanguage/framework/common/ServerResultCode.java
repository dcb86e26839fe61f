/*
 * Server status codes; OK is 0, the same value as ResultCode.OK.
 */
package com.telrotor.sociallanguage.framework.common;

public class ServerResultCode {
	public static final int OK = 0;
	public static final int MISSING_PARAM = 10001;
}
