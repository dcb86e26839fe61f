/*
 * Follows or unfollows the target user according to param.follow, sending the current user id and
 * session, and passes the service result through to the listener.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.FollowParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.SubmitFollowService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class SubmitFollowCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        FollowParam param = (FollowParam) request.getData();
        // A missing param or target id skips the request and leaves the listener unnotified.
        if(param != null && param.targetUserId != null) {

            SubmitFollowService service = new SubmitFollowService();
            RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param.targetUserId, param.follow);

            if(result.resultCode == 0) {
            }

            response.setData(result.data);
            response.setResultCode(result.resultCode);

            notifyListener(response.isSuccess());
        }
    }
}
