/*
 * Fetches a drift bottle for the current user and session and passes the service's data and result
 * code straight to the listener, whose success flag follows that response.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadDriftBottleService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class LoadDriftBottleCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");

        LoadDriftBottleService service = new LoadDriftBottleService();
        RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession());
        response.setData(result.data);
        response.setResultCode(result.resultCode);
        notifyListener(response.isSuccess());
    }

}
