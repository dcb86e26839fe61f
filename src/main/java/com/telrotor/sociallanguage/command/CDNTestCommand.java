/*
 * Loads a user list through LoadUserListService and logs how long the command took. go stores the
 * start time, reads the UserListParam from the request data, and joins the per-language lists of
 * the reply into one list. The response carries the param together with that list and the
 * service's result code. The notifyListener override logs the elapsed milliseconds before passing
 * on. A null param gives PARAM_ERROR and a failed notify.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LoadUserListService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.UserListParam;
import com.telrotor.sociallanguage.utils.ServiceUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CDNTestCommand extends AbstractCommand {
    private static final String TAG = "CDNTestCommand";
    private UserListParam mParam = null;
    private UserProfileDao mUserProfileDao = null;
    /**
     * Start time in milliseconds, set at the top of go and read in notifyListener.
     */
    private long time = 0;

    @Override
    protected void go() {
        time = System.currentTimeMillis();
        // Request data must be an Object[] of at least two items: the UserListParam, then a
        // String; otherwise the casts or the index throw.
        Object[] data = (Object[]) request.getData();
        mParam = (UserListParam) data[0];
        String userId = (String) data[1];

        if (mParam != null) {
            LoadUserListService loadUserListService = new LoadUserListService();
            RequestResult result = loadUserListService.request(ServiceUtil.URL_LOAD_USER_LIST(), mParam.category,
                    mParam.indexes, mParam.counts, mParam.languages, mParam.filterCondition);
            // The screen takes one list: the per-language lists of the reply, joined.
            List<UserProfile> list = new ArrayList<UserProfile>();
            if (result.data != null) {
                // The joined list follows the iteration order of the returned map, e.g. values [a,
                // b] and [c] give [a, b, c] in that order.
                for (List<UserProfile> users : ((Map<String, List<UserProfile>>) result.data).values()) {
                    list.addAll(users);
                }
            }
            // The listener gets back the same param it sent; the list is empty when the reply had
            // no data.
            response.setData(new Object[] {mParam, list});
            response.setResultCode(result.resultCode);
            notifyListener(response.isSuccess());
        } else {
            response.setResultCode(ResultCode.PARAM_ERROR);
            notifyListener(false);
        }
    }

    @Override
    protected void notifyListener(boolean success) {
        // E.g. started at 1000 and notified at 1350 logs 350.
        long timeElapsed = System.currentTimeMillis() - time;
        Logger.d(TAG,
                "notifyListener, time elapsed: " + timeElapsed);
        super.notifyListener(success);
    }
}
