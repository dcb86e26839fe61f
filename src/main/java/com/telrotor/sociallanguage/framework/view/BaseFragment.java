package com.telrotor.sociallanguage.framework.view;

import android.support.v4.app.Fragment;

import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.Controller;

/**
 * Base of the app's fragments. Results of a fragment's commands come back to the fragment itself;
 * the Controller drops them once it is detached.
 */
public class BaseFragment extends Fragment implements IResponseListener {

	protected String tag = getClass().getSimpleName();

	protected void doCommand(int commandID, Request request) {
		Controller.getInstance().go(commandID, request, this);
	}

	@Override
	public void onSuccess(Response response) {
	}

	@Override
	public void onError(Response response) {
	}
}
