/*
 * Registers a new account from a LoginParam, then logs in with the same credentials and runs
 * follow-up work on the same thread. go hashes the password, reads the locally cached profile,
 * calls the register service and, on success, the login helper, which stores the returned user id
 * and session in shared preferences and the my-profile DAO. The listener is notified before the
 * follow-up steps run. Those steps are push switching, profile submission, tutorial lesson upload
 * and chat connection, and each reads the id and session written by login, so they must come after
 * it. The fields param, mProfile and userId carry state from go into the helpers.
 */
package com.telrotor.sociallanguage.command;

import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.MyProfileDao;
import com.telrotor.sociallanguage.model.PushMD;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.model.TrackMD;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LoadChatTokenService;
import com.telrotor.sociallanguage.service.LoginService;
import com.telrotor.sociallanguage.service.RegisterService;
import com.telrotor.sociallanguage.service.SubmitLessonService;
import com.telrotor.sociallanguage.service.SubmitProfileService;
import com.telrotor.sociallanguage.service.UploadProfileService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.ChannelUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.utils.TrackUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class RegisterCommand extends AbstractCommand {
    /**
     * Set in go with the password already replaced by its MD5 hash; login sends and stores this
     * hashed value.
     */
    private LoginParam param = null;
    /**
     * Profile loaded from the local DAO before registering; when it is null, user-info tracking
     * and profile submission are skipped.
     */
    private UserProfile mProfile = null;
    /**
     * Filled from the Object[] returned by a successful login; if login fails userId stays null,
     * and submitProfile then leaves the cached profile's id unchanged.
     */
    private String userId = null;
    private String session = null;
    /**
     * Upper bound on rounds in submitProfile's loop; with 2, one failed round is retried once.
     */
    private static final int SUBMIT_PROFILE_COUNT_MAX = 2;

    @Override
    protected void go() {
        Logger.d(tag, "go");
        param = (LoginParam) request.getData();
        if(param != null) {
            // Overwrites the param's password in place, so register, login and the stored password
            // all use the MD5 hash rather than the plain text.
            param.password = StringUtil.md5(param.password);
            UserProfileDao mUserProfileDao = DatabaseHelper.getInstance().getProfileDao();
            String userId = ModelUtil.getMyUserId();
            // Looks up the profile saved under the id ModelUtil currently reports, so profile data
            // kept locally before registering can be submitted once the account exists.
            mProfile = mUserProfileDao.searchById(userId);
            String channel = ChannelUtil.getChannel();

            // register
            RegisterService service = new RegisterService();
            RequestResult result = service.request(param.email, param.password, channel);

            if(result.resultCode == 0) {
                // login
                String registeredUserId = (String) result.data;
                result = login();

                //track
                Map<String, String> attributes = new HashMap<>();
                // Tracking uses the id from the register call even if the login that follows
                // fails.
                attributes.put(TrackUtil.KEY_USER_ID, registeredUserId);
                TrackMD.trackEvent(TrackUtil.EVENT_REGISTER, attributes);
                if(mProfile != null) {
                    TrackMD.trackUserInfo(mProfile.getNickname(), registeredUserId, param.email);
                }
            }

            // The response carries the register result when registration fails and the login
            // result when it succeeds.
            response.setData(result.data);
            response.setResultCode(result.resultCode);
            // Notification happens before the follow-up network calls below, so their outcome
            // never changes the response the caller sees.
            notifyListener(response.isSuccess());

            // This tests the login result, so the follow-ups run only when both register and login
            // succeeded.
            if(result.resultCode == 0) { // success
                boolean pushEnabled = SharedPreferenceMD.getPushEnabled();
                PushMD.switchPush(pushEnabled);
                submitProfile();
                uploadTutorialLesson();
                connectChat();
            }
        }
    }

    /**
     * Logs in with param's email and hashed password. On success result.data is an Object[] with
     * the user id at index 0 and the session at index 1; these go to shared preferences, the
     * fields and the my-profile DAO, which is also marked logged in. On failure nothing is stored
     * and the result is returned as is.
     */
    private RequestResult login() {
        LoginService service = new LoginService();
        String deviceID = DeviceUtil.getDeviceId();
        String deviceType = "android";
        String pushId;
        // When ChannelUtil.isGuoWai() is true the push id comes from PushMD and the device type
        // becomes "gcm"; otherwise the device id doubles as push id and the type stays "android".
        if (ChannelUtil.isGuoWai()) {
            pushId = PushMD.getPushId();
            deviceType = "gcm";
        } else {
            pushId = deviceID;
        }
        RequestResult result = service.request(param.email, param.password, deviceID, deviceType, pushId);
        MyProfileDao dao = DatabaseHelper.getInstance().getMyProfileDao();
        if (result.resultCode == 0) {
            SharedPreferenceMD.putIdentity(param.email);
            SharedPreferenceMD.putPassword(param.password);
            Object[] data = (Object[]) result.data;
            userId = (String) data[0];
            session = (String) data[1];

            SharedPreferenceMD.putUserId(userId);
            SharedPreferenceMD.putSession(session);
            dao.setMyUserId(userId);
            dao.setSession(session);
            dao.setLogin(true);
        }

        return result;
    }

    /**
     * Returns early unless both the user id and session written by login are present. A null or
     * failed token result leaves token null, and ChatMD.connect is still called with it; a
     * successful token is also cached in shared preferences.
     */
    private void connectChat() {
        if (StringUtil.isEmpty(ModelUtil.getMyUserId())
                || StringUtil.isEmpty(ModelUtil.getSession())) {
            return;
        }

        String token = null;

        LoadChatTokenService tokenService = new LoadChatTokenService();
        RequestResult result = tokenService.request(ModelUtil.getMyUserId(), ModelUtil.getSession());
        if (result != null && result.resultCode == 0) {
            token = (String) result.data;
            SharedPreferenceMD.putChatToken(token);
        }

        ChatMD.connect(token);
    }

    /**
     * Sends the cached profile, then uploads its avatar when one is set, for up to
     * SUBMIT_PROFILE_COUNT_MAX rounds while the latest result is null or non-zero. The upload
     * result replaces the submit result, so a failed avatar upload starts another round that
     * resubmits the profile. For example, submit ok and upload fails gives count 1 and a second
     * round. If that upload fails too, count 2 ends the loop and the tutorial flag is cleared.
     */
    private RequestResult submitProfile() {
        RequestResult result = null;
        if(mProfile != null) {
            if(userId != null) {
                // Rebinds the local profile to the newly issued user id and saves it before
                // anything is submitted.
                mProfile.setUserId(userId);
                UserProfileDao dao = DatabaseHelper.getInstance().getProfileDao();
                dao.update(mProfile);
            }
            // The default locale string, such as en_US, is sent as the native language.
            String nativeLanguage = Locale.getDefault().toString();
            int count = 0;
            while (count < SUBMIT_PROFILE_COUNT_MAX && (result == null || result.resultCode != 0)) {
                SubmitProfileService sPService = new SubmitProfileService();
                result = sPService.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), mProfile, nativeLanguage);

                if (result != null && result.resultCode == 0 && mProfile.getAvatar() != null) {
                    UploadProfileService uPService = new UploadProfileService();
                    result = uPService.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), null, mProfile.getAvatar(), null);
                }
                count++;
            }

            // Only failure is recorded in TutorialUtil; success leaves the flag untouched.
            if(result == null || result.resultCode != 0) {
                TutorialUtil.setRegisterProfileSuccess(false);
            }
        }
        return result;
    }

    /**
     * Sends the cached tutorial recordings under category LEARNTUTORIALLESSON with the cached
     * lesson's ids and language. It returns null without a request when no lesson intro is cached,
     * and go does not inspect the result.
     */
    private RequestResult uploadTutorialLesson() {
        RequestResult result = null;
        SubmitLessonService service = new SubmitLessonService();
        ArrayList<String> recordPaths = TutorialUtil.getCacheLearnAudios();
        UserLessonIntro lessonIntro = TutorialUtil.getCacheLessonIntro();
        if(lessonIntro != null) {
            result = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession(), "LEARNTUTORIALLESSON", lessonIntro.getLessonId(), lessonIntro.getPublishId(), lessonIntro.getOwnerId(), recordPaths, lessonIntro.getLanguage(), null);
        }

        return result;
    }
}
