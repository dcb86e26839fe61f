/*
 * Pokes another user, recording the poke time locally before the request so that a repeat poke is
 * refused.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.PokeParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.SubmitPokeService;

public class SubmitPokeCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        PokeParam param = (PokeParam) request.getData();
        UserProfileDao dao = DatabaseHelper.getInstance().getProfileDao();
        // Only a target that the DAO does not yet report as poked goes ahead.
        if(param != null && param.targetUserId != null && !dao.isUserPoked(param.targetUserId)) {
            // set poked locally
            long time = System.currentTimeMillis();
            dao.setPokeUserTime(param.targetUserId, time);
            // Success is reported right after the local write. The service request runs
            // afterwards, and its result is neither checked nor passed to the listener.
            notifyListener(true);

            SubmitPokeService service = new SubmitPokeService();
            service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param);
        } else if(param != null && dao.isUserPoked(param.targetUserId)) {
            // already poked
            response.setResultCode(ResultCode.VIEW_POKE_FREQUENT);
            // A target that is already poked gets VIEW_POKE_FREQUENT and a failed notification.
            notifyListener(false);
        }
    }

}
