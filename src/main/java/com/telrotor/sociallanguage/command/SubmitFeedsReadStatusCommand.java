/*
 * Marks one feed item as read on the server and, on success, decrements the unread feeds counter
 * kept in shared preferences.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.SubmitFeedsReadService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.FeedsNews;

public class SubmitFeedsReadStatusCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        FeedsNews param = (FeedsNews) request.getData();
        // Items without an id are ignored, with no request and no notification.
        if(param != null && param.getId() != null) {

            SubmitFeedsReadService service = new SubmitFeedsReadService();
            RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param);

            if(result.resultCode == 0) {
                int unreadNum = SharedPreferenceMD.getFeedsUnread();
                // Decrement first, then clamp: 5 becomes 4, and a stored 0 becomes -1 and is reset
                // to 0, so the counter never goes below zero.
                if (--unreadNum < 0) unreadNum = 0;
                SharedPreferenceMD.putFeedsUnread(unreadNum);
            }

            response.setData(result.data);
            response.setResultCode(result.resultCode);

            notifyListener(response.isSuccess());
        }
    }
}
