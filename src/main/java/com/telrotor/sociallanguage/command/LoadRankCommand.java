/*
 * Fetches one page of the ranking from the server for the current user and session. It passes the
 * server's answer to the listener together with the request parameters.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.RankParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadRankService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class LoadRankCommand extends AbstractCommand {

	@Override
	protected void go() {
		Logger.d(tag, "go");
		RankParam param = (RankParam)request.getData();
		if(param !=null){
			LoadRankService service = new LoadRankService();
			RequestResult result = service.request(ModelUtil.getMyUserId(),ModelUtil.getSession(),param.index,param.count,param.language);
			if(result != null){
				// The request's RankParam is returned beside the server data, so the listener
				// knows which index, count and language the page answers.
				Object[] data = {param,result.data};
				response.setData(data);
				response.setResultCode(result.resultCode);
				notifyListener(response.isSuccess());
			} else {
				notifyListener(false);
			}
		}
	}

}
