/*
 * Discards the drift bottle whose id is the request data, using the current user id and session,
 * and passes the service result to the listener.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.SubmitDriftBottleDiscardService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class SubmitDriftBottleDiscardCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        String bottleId = (String) request.getData();
        // A null id makes no request and notifies nobody.
        if(bottleId != null) {

            SubmitDriftBottleDiscardService service = new SubmitDriftBottleDiscardService();
            RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), bottleId);

            response.setData(result.data);
            response.setResultCode(result.resultCode);

            notifyListener(response.isSuccess());
        }
    }
}
