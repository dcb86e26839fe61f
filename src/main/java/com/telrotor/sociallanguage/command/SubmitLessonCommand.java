/*
 * Submits a lesson action with its audio paths and ids, then adjusts the locally cached coin
 * balance of the current user by the coin amount the service returns.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.ResultCode;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.SubmitLessonService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.service.param.SubmitLessonParam;
import com.telrotor.sociallanguage.vo.UserProfile;

public class SubmitLessonCommand extends AbstractCommand {

    @Override
    protected void go() {
        Logger.d(tag, "go");
        SubmitLessonParam param = (SubmitLessonParam) request.getData();
        // A null param reports PARAM_ERROR with a failed notification instead of staying silent.
        if(param != null) {
            SubmitLessonService service = new SubmitLessonService();

            RequestResult result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), param.category, param.lessonId, param.publishId, param.ownerId, param.learnedAudioPaths, param.language, param.unitId);

            // Coins change only on success with non-null data and a category, and result.data is
            // then read as an int amount.
            if(result.resultCode == 0 && result.data != null && param.category != null) {
                int coin = (int) result.data;
                UserProfileDao mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
                UserProfile myProfile = mUserProfileDao.searchById(ModelUtil.getMyUserId());
                if (myProfile != null) {
                    int myCoin = myProfile.getCoin();
                    // PUBLISHLESSON adds the amount and LEARNLESSON subtracts it; any other
                    // category leaves the balance as is but still saves the profile.
                    if(param.category.equals("PUBLISHLESSON")) {
                        myCoin += coin;
                    } else if(param.category.equals("LEARNLESSON")) {
                        myCoin -= coin;
                    }
                    // The balance is clamped at zero: 2 coins minus a cost of 5 gives -3, which is
                    // stored as 0.
                    if(myCoin < 0) {
                        myCoin = 0;
                    }
                    myProfile.setCoin(myCoin);
                    mUserProfileDao.update(myProfile);
                }
            }

            response.setData(result.data);
            response.setResultCode(result.resultCode);
            notifyListener(response.isSuccess());
        } else {
            response.setResultCode(ResultCode.PARAM_ERROR);
            notifyListener(false);
        }
    }
}
