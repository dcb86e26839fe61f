/*
 * Saves a profile to the local database under the current user id, with no network call and no
 * listener notification.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

public class SaveTempAccountProfileCommand extends AbstractCommand {
    private UserProfileDao mUserProfileDao = null;

    @Override
    protected void go() {
        Logger.d(tag, "go");
        UserProfile profile = (UserProfile) request.getData();
        if(profile != null) {
            // The id comes from ModelUtil, so any id the caller put on the profile is replaced.
            profile.setUserId(ModelUtil.getMyUserId());
        }
        mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
        // No update happens when there is no profile or the current user id is empty.
        if(profile != null && !StringUtil.isEmpty(profile.getUserId())) {
            mUserProfileDao.update(profile);
        }
    }

}
