/*
 * Loads ads for the languages in an AdParam and the current distribution channel, forwarding the
 * service's data and result code to the listener.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.AdParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadAdService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.ChannelUtil;

public class LoadAdCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");
		
		AdParam param = (AdParam) request.getData();
		// Without a param or its languages nothing is requested, no response is set and no
		// listener is notified.
		if(param != null && param.languages != null) {
			LoadAdService loadAdService = new LoadAdService();
			String channel = ChannelUtil.getChannel();
			RequestResult result = loadAdService.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param.languages, channel);
			
			response.setData(result.data);
			response.setResultCode(result.resultCode);
			
			notifyListener(response.isSuccess());
		}
	}

}
