/*
 * Sends a password reset request for the email passed as request data and relays the service's
 * data and result code to the listener.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.service.ResetPasswordService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class ResetPasswordCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        String email = (String) request.getData();
        // A null email sends nothing and leaves the listener unnotified.
        if(email != null) {
            ResetPasswordService service = new ResetPasswordService();
            RequestResult result = service.request(email);

            response.setData(result.data);
            response.setResultCode(result.resultCode);

            notifyListener(response.isSuccess());
        }
    }
}
