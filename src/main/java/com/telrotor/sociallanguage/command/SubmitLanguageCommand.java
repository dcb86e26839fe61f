/*
 * Submits the current user's language list for the given category and forwards the service's data
 * and result code to the listener.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.SubmitLanguageParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.SubmitLanguageService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class SubmitLanguageCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        SubmitLanguageParam param = (SubmitLanguageParam) request.getData();
        // With a null param nothing is sent and the listener is not called, so a caller waiting on
        // a response gets none.
        if(param != null) {

            SubmitLanguageService service = new SubmitLanguageService();
            RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param.category, param.languages);

            response.setData(result.data);
            response.setResultCode(result.resultCode);

            notifyListener(response.isSuccess());
        }

    }
}
