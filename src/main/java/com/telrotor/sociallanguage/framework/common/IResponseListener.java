package com.telrotor.sociallanguage.framework.common;

/**
 * Response back. Usually, the command will convert response to request entity. <br>
 * 
 */
public interface IResponseListener {

	/**
	 * The http request is successful.
	 * 
	 * @param response
	 *            Response value object. The code is 0.
	 */
	public void onSuccess(Response response);

	/**
	 * The http request is failed.
	 * 
	 * @param response
	 *            Response value object, the code is the error code.
	 */
	public void onError(Response response);

}
