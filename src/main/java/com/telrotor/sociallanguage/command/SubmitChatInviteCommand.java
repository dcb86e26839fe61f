/*
 * Sends a chat invite from the current user and session, then reports the original param together
 * with the service data, so the listener receives the param alongside the result.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.ChatInviteParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.SubmitChatInviteService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.UserProfile;

public class SubmitChatInviteCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        ChatInviteParam param = (ChatInviteParam) request.getData();
        if(param != null) {

            SubmitChatInviteService service = new SubmitChatInviteService();
            RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param);

            // Only for an invite with a category that succeeded is the target's profile read from
            // the local DAO and written back; a target that is not cached is skipped.
            if(param.category != null && result.resultCode == 0) {
                UserProfileDao dao = DatabaseHelper.getInstance().getProfileDao();
                UserProfile targetUser = dao.searchById(param.targetUserId);
                if(targetUser != null) {
                    dao.update(targetUser);
                }
            }

            // Response data is a two-element array: index 0 is the param and index 1 is
            // result.data.
            Object array[] = { param, result.data };
            response.setData(array);
            response.setResultCode(result.resultCode);

            notifyListener(response.isSuccess());
        }
    }
}
