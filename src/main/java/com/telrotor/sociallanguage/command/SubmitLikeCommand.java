/*
 * Sends a like or unlike for a learn item, as chosen by param.like, with the current user id and
 * session, and relays the service result.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.LikeParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.SubmitLikeService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class SubmitLikeCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        LikeParam param = (LikeParam) request.getData();
        // Without a param or learnId nothing is sent and no listener is notified.
        if(param != null && param.learnId != null) {

            SubmitLikeService service = new SubmitLikeService();
            RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param.learnId, param.like);

            response.setData(result.data);
            response.setResultCode(result.resultCode);

            notifyListener(response.isSuccess());
        }
    }
}
