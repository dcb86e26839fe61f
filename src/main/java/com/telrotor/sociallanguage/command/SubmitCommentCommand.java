/*
 * Uploads a voice comment for a learn item and adds the coin amount returned by the service to the
 * locally cached profile of the current user.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.SubmitCommentParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.SubmitCommentVoiceService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class SubmitCommentCommand extends AbstractCommand {
    private SubmitCommentParam mParam;

    @Override
    protected void go() {
        Logger.d(tag, "go");
        mParam = (SubmitCommentParam) request.getData();
        if(mParam != null) {
            List<String> filePaths = new ArrayList<>();
            // commentNativePath becomes the single file in the uploaded list; learnId and score
            // are sent with it.
            filePaths.add(mParam.commentNativePath);

            SubmitCommentVoiceService voiceService = new SubmitCommentVoiceService();
            RequestResult result = voiceService.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mParam.learnId, filePaths, mParam.score);

            // The coin step depends only on data being non-null, not on resultCode; the data is
            // read as an int delta.
            if (result.data != null) {
                int coin = (int) result.data;
                UserProfileDao mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
                UserProfile myProfile = mUserProfileDao.searchById(ModelUtil.getMyUserId());
                if (myProfile != null) {
                    int myCoin = myProfile.getCoin();
                    myCoin += coin;
                    // The balance is clamped at zero: a cached 3 coins plus a delta of -5 is
                    // stored as 0 rather than -2.
                    if(myCoin < 0) {
                        myCoin = 0;
                    }
                    myProfile.setCoin(myCoin);
                    mUserProfileDao.update(myProfile);
                }
            }

            // The listener receives the raw coin delta, not the new balance.
            response.setData(result.data);
            response.setResultCode(result.resultCode);
            notifyListener(response.isSuccess());
        }
    }
}
