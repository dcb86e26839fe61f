package com.telrotor.sociallanguage.framework.command;

import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;

/**
 * A command carries its Request, its Response and a listener; the terminated flag decides whether
 * the command is discarded or queued.
 */
public interface ICommand {
	/**
	 * Indicate this command is terminated. If yes, the command will be discarded. Otherwise, it will be queued.
	 * 
	 * @return Return true for terminated.
	 */
	public boolean isTerminated();
	public void setTerminated(boolean terminated);

	/**
	 * Get the request for this command.
	 * 
	 * @return Request.
	 */
	public Request getRequest();
	public void setRequest(Request request);

	/**
	 * Get the response back reference
	 * 
	 * @return IResponseListener
	 */
	public IResponseListener getResponseListener();
	public void setResponseListener(IResponseListener responseListener);

	/**
	 * Get the response for this command.
	 * 
	 * @return Response.
	 */
	public Response getResponse();
	/**
	 * If request fails. then set the response with error.
	 */
	public void setResponse(Response response);

	/**
	 * Runs the command; a failed request records its error through setResponse.
	 */
	public void execute();

}
