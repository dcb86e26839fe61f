/*
 * Sets up the app process and routes every command request and its response. onCreate maps command
 * IDs to command classes, starts the device, recognizer, chat, push and tracking modules, and then
 * asks for update info. Callers use go(), which packs the request's tag together with the
 * callback, queues the command with this controller as the listener, and later unpacks the tag and
 * hands the response back on the handler's thread. Responses addressed to the controller itself
 * carry the update info. That info is shown once as a dialog on the activity last passed to
 * onActivityStart.
 */
package com.telrotor.sociallanguage.framework.controller;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;

import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.crashlytics.android.Crashlytics;
import com.telrotor.sl.recAndAmr.RecognizerManager;
import com.telrotor.sociallanguage.command.AppInitAsyncCommand;
import com.telrotor.sociallanguage.command.CDNTestCommand;
import com.telrotor.sociallanguage.command.CheckCoinCommand;
import com.telrotor.sociallanguage.command.CheckUpdateCommand;
import com.telrotor.sociallanguage.command.ClearCacheCommand;
import com.telrotor.sociallanguage.command.GetQuizAwardCommand;
import com.telrotor.sociallanguage.command.LoadAdCommand;
import com.telrotor.sociallanguage.command.LoadAudioFilesCommand;
import com.telrotor.sociallanguage.command.LoadChatConversationListCommand;
import com.telrotor.sociallanguage.command.LoadChatFriendListCommand;
import com.telrotor.sociallanguage.command.LoadChatTokenCommand;
import com.telrotor.sociallanguage.command.LoadCityListCommand;
import com.telrotor.sociallanguage.command.LoadCommentCommand;
import com.telrotor.sociallanguage.command.LoadCountryListCommand;
import com.telrotor.sociallanguage.command.LoadDriftBottleCommand;
import com.telrotor.sociallanguage.command.LoadDriftBottleHistoryCommand;
import com.telrotor.sociallanguage.command.LoadFeedsCommand;
import com.telrotor.sociallanguage.command.LoadLMUnitDataCommand;
import com.telrotor.sociallanguage.command.LoadLMUnitLayoutCommand;
import com.telrotor.sociallanguage.command.LoadLearningMapConfigCommand;
import com.telrotor.sociallanguage.command.LoadLessonCommand;
import com.telrotor.sociallanguage.command.LoadLoginAwardCommand;
import com.telrotor.sociallanguage.command.LoadQuizConfigCommand;
import com.telrotor.sociallanguage.command.LoadRankCommand;
import com.telrotor.sociallanguage.command.LoadRegisterAwardCommand;
import com.telrotor.sociallanguage.command.LoadTempAccountCommand;
import com.telrotor.sociallanguage.command.LoadTutorialUserLessonCommand;
import com.telrotor.sociallanguage.command.LoadUserContactCommand;
import com.telrotor.sociallanguage.command.LoadUserLanguageSummaryCommand;
import com.telrotor.sociallanguage.command.LoadUserLessonCommand;
import com.telrotor.sociallanguage.command.LoadUserLessonListCommand;
import com.telrotor.sociallanguage.command.LoadUserLessonSummaryCommand;
import com.telrotor.sociallanguage.command.LoadUserListCommand;
import com.telrotor.sociallanguage.command.LoadUserProfileCommand;
import com.telrotor.sociallanguage.command.LoginCommand;
import com.telrotor.sociallanguage.command.LoginConnectCommand;
import com.telrotor.sociallanguage.command.LoginThirdPartyCheckCommand;
import com.telrotor.sociallanguage.command.LoginThirdPartyCommand;
import com.telrotor.sociallanguage.command.LogoutCommand;
import com.telrotor.sociallanguage.command.RegisterCommand;
import com.telrotor.sociallanguage.command.ResetPasswordCommand;
import com.telrotor.sociallanguage.command.SaveTempAccountProfileCommand;
import com.telrotor.sociallanguage.command.SubmitChatInviteCommand;
import com.telrotor.sociallanguage.command.SubmitCommentCommand;
import com.telrotor.sociallanguage.command.SubmitDriftBottleDiscardCommand;
import com.telrotor.sociallanguage.command.SubmitFeedsReadStatusCommand;
import com.telrotor.sociallanguage.command.SubmitFollowCommand;
import com.telrotor.sociallanguage.command.SubmitLanguageCommand;
import com.telrotor.sociallanguage.command.SubmitLessonCommand;
import com.telrotor.sociallanguage.command.SubmitLikeCommand;
import com.telrotor.sociallanguage.command.SubmitPokeCommand;
import com.telrotor.sociallanguage.command.SubmitProfileCommand;
import com.telrotor.sociallanguage.command.SubmitRemoveChatFriendCommand;
import com.telrotor.sociallanguage.command.SubmitTextCommand;
import com.telrotor.sociallanguage.command.TestCommand;
import com.telrotor.sociallanguage.command.UpdateUnitDataCommand;
import com.telrotor.sociallanguage.framework.command.CommandExecutor;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.PushMD;
import com.telrotor.sociallanguage.model.TrackMD;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.view.SplashActivity;
import com.telrotor.sociallanguage.vo.UpdateInfo;

import io.fabric.sdk.android.Fabric;

/**
 * Process-wide Application object that is both the command router and the listener for every
 * queued command.
 */
public class Controller extends Application implements
        IResponseListener {
    private static final String TAG = "Controller";
    /**
     * Last activity passed to onActivityStart; the update dialog is built on it and its download
     * intent starts from it.
     */
    private static Activity currentActivity = null;
    /**
     * Set in onCreate, so getInstance() returns null until the Application has been created.
     */
    private static Controller theInstance;
    /**
     * Tag values for requests the controller sends to itself; onSelfSuccess reads the restored tag
     * to tell which request finished.
     */
    private static final int CMD_CHECK_UPDATE = 0;
    private static final int CMD_INIT_ASYNC = 1;
    /**
     * Stays null until the update check succeeds; every update check below treats null as no
     * update.
     */
    private UpdateInfo mUpdateInfo = null;
    private AlertDialog mDialog = null;
    /**
     * Set once the dialog has been built, so the dialog appears at most once per process even
     * though showUpdateDialog runs on every activity start.
     */
    private boolean mUpdateHasShowed = false;
    /**
     * Set by the dialog's dismiss listener; isUpdateShowing reads it.
     */
    private boolean mUpdateCancled = false;
    /**
     * Created with the no-argument constructor while the Application is being built, so it is
     * bound to that thread's looper, and every listener callback from processResponse runs there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            processResponse(msg);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Must be set before checkUpdate runs, because checkUpdate passes theInstance as its
        // callback and processResponse spots self-addressed responses by comparing the callback
        // with it.
        theInstance = this;
        Logger.d(TAG, "onCreate");

        // command register
        CommandExecutor ce = CommandExecutor.getInstance();
        // ensureInitialized is called before any registration, and all IDs are registered before
        // initAppConfig and checkUpdate run.
        if (ce != null) {
            ce.ensureInitialized();
            // Each ID is the commandID that callers pass to go().
            ce.registerCommand(CommandID.TEST, TestCommand.class);
            ce.registerCommand(CommandID.CDN_TEST, CDNTestCommand.class);
            ce.registerCommand(CommandID.APP_INIT_ASYN, AppInitAsyncCommand.class);

            ce.registerCommand(CommandID.LOGIN, LoginCommand.class);
            ce.registerCommand(CommandID.LOGOUT, LogoutCommand.class);
            ce.registerCommand(CommandID.REGISTER, RegisterCommand.class);
            ce.registerCommand(CommandID.RESET_PSWD, ResetPasswordCommand.class);
            ce.registerCommand(CommandID.TEMP_ACCOUNT, LoadTempAccountCommand.class);
            ce.registerCommand(CommandID.TUTORIAL_USER_LESSON, LoadTutorialUserLessonCommand.class);
            ce.registerCommand(CommandID.SAVE_TEMP_ACCOUNT_PROFILE, SaveTempAccountProfileCommand.class);
            ce.registerCommand(CommandID.REGISTER_AWARD, LoadRegisterAwardCommand.class);
            ce.registerCommand(CommandID.LOGIN_AWARD, LoadLoginAwardCommand.class);
            ce.registerCommand(CommandID.LOGIN_THIRD_PARTY, LoginThirdPartyCommand.class);
            ce.registerCommand(CommandID.LOGIN_CONNECT, LoginConnectCommand.class);
            ce.registerCommand(CommandID.CMD_LOGIN_THIRD_PARTY_CHECK, LoginThirdPartyCheckCommand.class);

            ce.registerCommand(CommandID.USER_LIST, LoadUserListCommand.class);
            ce.registerCommand(CommandID.LOAD_AD, LoadAdCommand.class);

            ce.registerCommand(CommandID.USER_PROFILE, LoadUserProfileCommand.class);
            ce.registerCommand(CommandID.USER_LANGUAGE_SUMMARY, LoadUserLanguageSummaryCommand.class);
            ce.registerCommand(CommandID.USER_LESSON_SUMMARY, LoadUserLessonSummaryCommand.class);
            ce.registerCommand(CommandID.USER_LESSON_LIST, LoadUserLessonListCommand.class);
            ce.registerCommand(CommandID.USER_CONTACT, LoadUserContactCommand.class);
            ce.registerCommand(CommandID.SUBMIT_PROFILE, SubmitProfileCommand.class);
            ce.registerCommand(CommandID.SUBMIT_FOLLOW, SubmitFollowCommand.class);
            ce.registerCommand(CommandID.SUBMIT_POKE, SubmitPokeCommand.class);
            ce.registerCommand(CommandID.CHECK_COIN, CheckCoinCommand.class);
            ce.registerCommand(CommandID.SUBMIT_LANGUAGE, SubmitLanguageCommand.class);

            ce.registerCommand(CommandID.CHAT_TOKEN, LoadChatTokenCommand.class);
            ce.registerCommand(CommandID.CHAT_INVITE, SubmitChatInviteCommand.class);
            ce.registerCommand(CommandID.CHAT_FRIEND_LIST, LoadChatFriendListCommand.class);
            ce.registerCommand(CommandID.CHAT_REMOVE_FRIEND, SubmitRemoveChatFriendCommand.class);
            ce.registerCommand(CommandID.CHAT_CONVERSATION_LIST, LoadChatConversationListCommand.class);

            ce.registerCommand(CommandID.LOAD_LM_UNIT_DATA, LoadLMUnitDataCommand.class);
            ce.registerCommand(CommandID.LOAD_LM_UNIT_LAYOUT, LoadLMUnitLayoutCommand.class);
            ce.registerCommand(CommandID.LOAD_LM_CONFIG, LoadLearningMapConfigCommand.class);
            ce.registerCommand(CommandID.UPDATE_UNIT_DATA, UpdateUnitDataCommand.class);
            ce.registerCommand(CommandID.LOAD_QUIZ_CONFIG, LoadQuizConfigCommand.class);
            ce.registerCommand(CommandID.GET_QUIZ_AWARD, GetQuizAwardCommand.class);

            ce.registerCommand(CommandID.STANDARD_LESSON, LoadLessonCommand.class);
            ce.registerCommand(CommandID.LOAD_AUDIO_FILES, LoadAudioFilesCommand.class);
            ce.registerCommand(CommandID.SUBMIT_LESSON, SubmitLessonCommand.class);
            ce.registerCommand(CommandID.USER_LESSON, LoadUserLessonCommand.class);

            ce.registerCommand(CommandID.LOAD_COMMENT, LoadCommentCommand.class);
            ce.registerCommand(CommandID.SUBMIT_COMMENT, SubmitCommentCommand.class);
            ce.registerCommand(CommandID.SUBMIT_LIKE, SubmitLikeCommand.class);

            ce.registerCommand(CommandID.LOAD_FEEDS, LoadFeedsCommand.class);
            ce.registerCommand(CommandID.SUBMIT_FEEDS_READ, SubmitFeedsReadStatusCommand.class);

            ce.registerCommand(CommandID.LOAD_CITY_CONFIG, LoadCityListCommand.class);
            ce.registerCommand(CommandID.LOAD_COUNTRY_CONFIG, LoadCountryListCommand.class);
            ce.registerCommand(CommandID.LOAD_DRIFT, LoadDriftBottleCommand.class);
            ce.registerCommand(CommandID.SUBMIT_DRIFT_DISCARD, SubmitDriftBottleDiscardCommand.class);
            ce.registerCommand(CommandID.LOAD_RANK, LoadRankCommand.class);
            // Registered before the end of onCreate, where checkUpdate queues this ID straight
            // away.
            ce.registerCommand(CommandID.CHECK_UPDATE, CheckUpdateCommand.class);
            ce.registerCommand(CommandID.CLEAR_CACHE, ClearCacheCommand.class);
            ce.registerCommand(CommandID.LOAD_DRIFT_HISTORY, LoadDriftBottleHistoryCommand.class);

            ce.registerCommand(CommandID.SUBMIT_TEXT, SubmitTextCommand.class);
        }

        // app init, load config
        initAppConfig();

        // try to fetch update config asynchronously
        checkUpdate();
    }

    /**
     * Returns null if called before onCreate has run.
     */
    public static Controller getInstance() {
        return theInstance;
    }

    /**
     * Application has no onDestroy lifecycle callback, so this runs only when called directly. It
     * unregisters push receivers, trims the AQuery file cache, closes the database if open, and
     * then System.exit(0) ends the process, so nothing queued after it runs.
     */
    public void onDestroy() {
        PushMD.unregisterReceivers();
        AQUtility.cleanCache(AQUtility.getCacheDir(this), 3000000, 2000000);
        if (DatabaseHelper.getInstance().isOpen()) {
            DatabaseHelper.getInstance().close();
        }
        System.exit(0);
    }

    /**
     * Frees AQuery's in-memory bitmap cache when the system reports low memory.
     */
    public void onLowMemory() {
        super.onLowMemory();
        BitmapAjaxCallback.clearCache();
    }

    /**
     * Starts the app's modules in a fixed order. A failure in the recognizer or chat setup is
     * logged and startup goes on, but an exception from PushMD or TrackMD is not caught and leaves
     * onCreate.
     */
    private void initAppConfig() {
        // store screen density
        Resources resources = this.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        float density = dm.density;
        // Stores the display scale factor, for example 2.0 on a 320 dpi screen, through
        // DeviceUtil.initDencity.
        DeviceUtil.initDencity(density);

        // speech recognizer
        try {
            // Any exception from the recognizer setup is caught below, so the app still starts
            // without it.
            RecognizerManager.getInstance().init(this, 16000, 3, true);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }

        try{
            ChatMD.init(theInstance);
        }
        catch(Exception e){
            e.printStackTrace();
            Logger.d(TAG, e.toString());
        }
        PushMD.init();

        TrackMD.init(theInstance);
    }

    /**
     * Marks the request with CMD_CHECK_UPDATE and names this controller as the callback, so the
     * result goes to onSelfSuccess or onSelfError and not to any screen.
     */
    private void checkUpdate() {
        Request request = new Request();
        request.setTag(CMD_CHECK_UPDATE);
        go(CommandID.CHECK_UPDATE, request, theInstance);
    }

    /**
     * Called for each activity that starts. It records the activity and retries the dialog, which
     * covers the case where the update info arrived while no suitable activity, such as
     * SplashActivity, was showing.
     */
    public void onActivityStart(Activity act) {
        currentActivity = act;
        showUpdateDialog();
    }

    /**
     * Wraps the tag so the controller can restore it later. For example, tag 5 with callback frag
     * becomes {5, frag}. The executor always reports back to the controller, never straight to the
     * callback. Passing the same Request twice nests the array, giving {{5, frag}, frag}.
     */
    public void go(int commandID, Request request, IResponseListener callback) {
        Object[] newTag = {request.getTag(), callback};
        request.setTag(newTag);
        CommandExecutor.getInstance().enqueueCommand(commandID, request, this);
    }

    /**
     * Runs on the handler's thread. msg.what is 1 for success and 0 for error, as set by
     * handleResponse.
     */
    private void processResponse(Message msg) {

        Response response = (Response) msg.obj;
        boolean success = false;

        if (msg.what > 0) {
            success = true;
        }

        // A null response is dropped, and no callback is invoked.
        if (response == null) {
            return;
        }

        // Element 0 is the caller's original tag and element 1 is its callback, as packed by go().
        Object[] newTag = (Object[]) response.getTag();
        IResponseListener originalListener = (IResponseListener) newTag[1];

        // Self-addressed responses skip the liveness check below and go to the controller's own
        // handlers with the original int tag restored.
        if (originalListener == theInstance) {
            Response newResponse = response.clone();
            Object tag = newTag[0];
            newResponse.setTag(tag);
            if (success) {
                onSelfSuccess(newResponse);
            } else {
                onSelfError(newResponse);
            }
            return;
        }

        // If the callback was null, the response is dropped with no notice.
        if (originalListener != null) {
            String listener = originalListener.getClass().getName();
            // Use last item
            int start = listener.lastIndexOf(".") + 1;
            listener = listener.substring(start);

            if (success) {
                Response newResponse = response.clone();
                Object tag = newTag[0];
                newResponse.setTag(tag);

                // An ActionBarActivity that is finishing gets nothing. A Fragment gets nothing if
                // it has no activity, its activity is finishing, or it is detached. Any other
                // listener type always gets the response. This keeps a result that arrives after
                // the user has left a screen from reaching that screen.
                boolean isViewAlive = true;
                if (originalListener instanceof ActionBarActivity) {
                    isViewAlive = !((ActionBarActivity) originalListener).isFinishing();
                } else if (originalListener instanceof Fragment) {
                    Activity activity = ((Fragment) originalListener).getActivity();
                    boolean detached = ((Fragment) originalListener).isDetached();
                    isViewAlive = !(activity == null || activity.isFinishing() || detached);
                }
                if (isViewAlive) {
                    originalListener.onSuccess(newResponse);
                }
            } else {
                // The error path restores the tag and applies the same liveness rules as the
                // success path.
                Response newResponse = response.clone();
                Object tag = newTag[0];
                newResponse.setTag(tag);

                boolean isViewAlive = true;
                if (originalListener instanceof ActionBarActivity) {
                    isViewAlive = !((ActionBarActivity) originalListener).isFinishing();
                } else if (originalListener instanceof Fragment) {
                    Activity activity = ((Fragment) originalListener).getActivity();
                    boolean detached = ((Fragment) originalListener).isDetached();
                    isViewAlive = !(activity == null || activity.isFinishing() || detached);
                }
                if (isViewAlive) {
                    originalListener.onError(newResponse);
                }
            }
        }
    }

    /**
     * Posts the response to the handler rather than calling the listener directly, so every
     * listener callback runs on the handler's thread.
     */
    @Override
    public void onSuccess(Response response) {
        handleResponse(response, 1);
    }

    @Override
    public void onError(Response response) {
        handleResponse(response, 0);
    }

    /**
     * success is 1 or 0, and processResponse counts any value above 0 as success.
     */
    private void handleResponse(Response response, int success) {
        Message msg = new Message();
        msg.what = success;

        msg.obj = response;
        handler.sendMessage(msg);
    }

    /**
     * True from the moment info about a newer version arrives until the dialog is dismissed, even
     * if the dialog has not appeared yet, for example while SplashActivity is in front.
     */
    public boolean isUpdateShowing() {
        return mUpdateInfo != null && mUpdateInfo.hasNewerVersion
                && !mUpdateCancled;
    }

    /**
     * The tag is the Integer restored from go(); any tag other than CMD_CHECK_UPDATE is ignored.
     */
    private void onSelfSuccess(Response response) {
        int command = (Integer) response.getTag();
        switch (command) {
            case CMD_CHECK_UPDATE:
                // Tries to show the dialog at once. If no eligible activity exists yet,
                // onActivityStart tries again later.
                mUpdateInfo = (UpdateInfo) response.getData();
                showUpdateDialog();
                break;
        }
    }

    private void showUpdateDialog() {
        // The dialog is never shown twice, never shown on SplashActivity or on an activity that is
        // finishing, and never shown without info about a newer version.
        if (mUpdateHasShowed || mUpdateInfo == null || !mUpdateInfo.hasNewerVersion ||
                currentActivity == null || (currentActivity instanceof SplashActivity) || currentActivity.isFinishing()) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(currentActivity);

        // The update text is rendered as HTML. The download button gets a null listener here
        // because its real listener is attached after show(), which keeps a click from closing the
        // dialog on its own.
        builder.setMessage(Html.fromHtml(mUpdateInfo.updateInfo)).setPositiveButton(R.string.check_update_download, null);

        // A forced update has no cancel button and is not cancelable, so the back key cannot close
        // it either.
        if (!mUpdateInfo.forceUpdate) {
            builder.setNegativeButton(R.string.cancel, null);
        }

        mDialog = builder.create();
        if (mUpdateInfo.forceUpdate) {
            mDialog.setCancelable(false);
        }

        // Every dismissal marks the update as cancelled and sends the UPDATE_DISMISS local
        // broadcast. This covers the cancel button, the back key, and a download click on an
        // update that is not forced.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mUpdateCancled = true;
                Intent intent = new Intent(BroadcastUtil.UPDATE_DISMISS);
                LocalBroadcastManager.getInstance(theInstance).sendBroadcast(intent);
            }
        });

        mDialog.show();

        // getButton returns the button only after show(). Replacing its listener lets a forced
        // update stay open after the download click.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // An empty URL opens nothing. If starting the view intent fails, for
                        // example when no app can handle it, the error is logged and the dialog
                        // stays as it is.
                        if (!StringUtil.isEmpty(mUpdateInfo.downloadURL)) {
                            try {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mUpdateInfo.downloadURL));
                                currentActivity.startActivity(browserIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.d(TAG, e.toString());
                            }
                        }

                        // For an update that is not forced, dismissing here also fires the dismiss
                        // listener above.
                        if (!mUpdateInfo.forceUpdate) {
                            mDialog.dismiss();
                        }
                    }
                });

        mUpdateHasShowed = true;
    }

    /**
     * No command is handled here, so a failed update check is ignored and mUpdateInfo stays null.
     */
    private void onSelfError(Response response) {
        int command = (Integer) response.getTag();
        switch (command) {
        }
    }
}
