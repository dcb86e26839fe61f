/*
 * Holds result codes as int constants: small hex values for general, local storage, HTTP, parsing
 * and view outcomes, then decimal codes such as 10008 or 20108 beside HTTP-style 502 and 450.
 */
package com.telrotor.sociallanguage.framework.common;

public class ResultCode {
	public static final int OK                          = 0x0000;
	public static final int ERROR                       = 0x0001;
	public static final int PARAM_ERROR                 = 0x0064;
	public static final int FILE_IO_ERROR               = 0x012c;
	public static final int DATABASE_NO_DATA            = 0x0136;
	public static final int DATABASE_NO_RESULT_FOUND    = 0x0137;
	/**
	 * 0x0190 to 0x0192 are 400 to 402 in decimal, while HTTP_BAD_GATEWAY is written directly as
	 * decimal 502.
	 */
	public static final int HTTP_ERROR                  = 0x0190;
	public static final int HTTP_TIME_OUT               = 0x0191;
	public static final int PARSE_DATA_ERROR            = 0x0192;
	/**
	 * View的错误码
	 */
	public static final int VIEW_NEED_PROGRESS    = 0x0258;   // 显示 loading
	public static final int VIEW_POKE_FREQUENT    = 0x0259;   // poke 过于频繁
    /**
     * Hex and decimal values are mixed here; compared as decimals, every value in the class is
     * distinct.
     */
    public static final int NOT_EXISTS = 10401;
    public static final int LOGIN_ERROR = 10008;
    public static final int REGISTER_INVALID_PSWD = 10004;
    public static final int REGISTER_INVALID_EMAIL = 10006;
    public static final int COIN_NOT_ENOUGH = 20108;
    public static final int SIGNUP_ERROR = 10007;
    public static final int HTTP_BAD_GATEWAY = 502;
    public static final int SERVER_ERROR = 450;
}
