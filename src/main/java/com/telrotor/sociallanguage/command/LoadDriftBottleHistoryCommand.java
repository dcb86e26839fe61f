/*
 * Loads one page of drift bottle history, using the index and count from the DriftHistoryParam in
 * the request data. It replies with a two-element array holding that param and the returned data,
 * so the listener sees which page the data belongs to. A null service result reports failure
 * without setting data or a result code.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.DriftHistoryParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadDriftBottleHistoryService;
import com.telrotor.sociallanguage.service.param.RequestResult;

public class LoadDriftBottleHistoryCommand extends AbstractCommand {
    
    @Override
    protected void go() {
        Logger.d(tag, "go");
        DriftHistoryParam param = (DriftHistoryParam) request.getData();
        LoadDriftBottleHistoryService service = new LoadDriftBottleHistoryService();
        RequestResult result =
                service.request(ModelUtil.getMyUserId(),
                        ModelUtil.getSession(), param.index, param.count);
        if (result != null) {
            // params and list
            Object[] obj = new Object[] {param, result.data};
            response.setData(obj);
            response.setResultCode(result.resultCode);
            notifyListener(response.isSuccess());
        } else {
            notifyListener(false);
        }
    }
    
}
