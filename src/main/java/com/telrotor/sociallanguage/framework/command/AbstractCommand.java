package com.telrotor.sociallanguage.framework.command;

import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;

/**
 * Base of every command. Subclasses do their work in go(), fill response and call notifyListener,
 * possibly more than once; execute() runs go() and then dispose().
 */
public abstract class AbstractCommand implements ICommand {
	protected String tag = getClass().getSimpleName();
	protected Request request;
	protected Response response;
	private IResponseListener responseListener;
	private boolean terminated = false;

	protected abstract void go();

	@Override
	public void execute() {
		go();
		dispose();
	}

	/**
	 * The listener gets a copy of the response, because a command may go on filling the same
	 * response after notifying.
	 */
	protected void notifyListener(boolean success) {
		IResponseListener listener = responseListener;
		if (listener == null || response == null) {
			return;
		}
		Response snapshot = response.clone();
		if (success) {
			listener.onSuccess(snapshot);
		} else {
			listener.onError(snapshot);
		}
	}

	protected void dispose() {
		request = null;
		response = null;
		responseListener = null;
	}

	@Override
	public boolean isTerminated() {
		return terminated;
	}

	@Override
	public void setTerminated(boolean terminated) {
		this.terminated = terminated;
	}

	@Override
	public Request getRequest() {
		return request;
	}

	@Override
	public void setRequest(Request request) {
		this.request = request;
	}

	@Override
	public IResponseListener getResponseListener() {
		return responseListener;
	}

	@Override
	public void setResponseListener(IResponseListener responseListener) {
		this.responseListener = responseListener;
	}

	@Override
	public Response getResponse() {
		return response;
	}

	@Override
	public void setResponse(Response response) {
		this.response = response;
	}
}
