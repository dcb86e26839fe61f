/*
 * Shows one featured user on a pager page: avatar, nickname and recommendation title, plus a
 * button that plays the user's recorded intro. The intro is downloaded through the framework's
 * command mechanism; onSuccess stores the local path and enables the button, and onError disables
 * it. Clicks toggle playback through the shared AudioPlayManager, whose completion message returns
 * on mRecognizeHandler. Each start or stop is forwarded as a Boolean to the host's handler. update
 * reuses the views built in onCreateView, so it must run after the view exists.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sl.recAndAmr.RecAmrResultData;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseFragment;
import com.telrotor.sociallanguage.utils.DeviceUtil;
import com.telrotor.sociallanguage.utils.RecognizeUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UserFeaturedProflle;

import java.util.ArrayList;
import java.util.List;

public class UserPagerFragment extends BaseFragment {

    /**
     * Bundle key under which the serialized profile survives recreation.
     */
    private static final String KEY_CONTENT = "UserPagerFragment:profile";
    /**
     * Fraction of the screen width given to the avatar.
     */
    private static final float AVATAR_WIDTH = 0.36f;
    private static final int STATE_IDEL = 0;
    private static final int STATE_PLAYING = 1;
    private static final int PLAY_BTN_WIDTH = 100;

    private int mState = STATE_IDEL;

    /**
     * Tag put on the download request and matched in onSuccess and onError to recognize its reply.
     */
    private static final int CMD_LOAD_AUDIO = 0;

    private AQuery aq;
    private UserFeaturedProflle mProfile = null;

    private LinearLayout rootView = null;

    private ImageView mAvatarImg = null;
    private TextView mNameText = null;
    private TextView mIntro = null;

    private ImageButton mIntroBtn = null;
    /**
     * Local path of the downloaded intro. It stays null until a download succeeds, and clicks do
     * nothing while it is null.
     */
    private String mIntroNativePath = null;
    /**
     * Receives a Boolean playing state whenever playback starts or stops.
     */
    private Handler mAudioHandler = null;

    /**
     * Profile and handler are set as plain fields rather than arguments. A fragment rebuilt by the
     * system gets its profile back from saved state but has no handler, so dispatchVoiceMsg then
     * sends nothing.
     */
    public static UserPagerFragment newInstance(UserFeaturedProflle profile, Handler h) {
        UserPagerFragment fragment = new UserPagerFragment();
        fragment.mProfile = profile;
        fragment.mAudioHandler = h;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mProfile = (UserFeaturedProflle) savedInstanceState.getSerializable(KEY_CONTENT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Repeats the onCreate restore so the profile is present even if only this call receives
        // the saved state.
        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mProfile = (UserFeaturedProflle) savedInstanceState.getSerializable(KEY_CONTENT);
        }

        // Kept across view recreations so the same AQuery instance is reused.
        if (aq == null) {
            aq = new AQuery(getActivity());
        }

        rootView = (LinearLayout) inflater.inflate(R.layout.user_list_featured_pager, container, false);

        mAvatarImg = (ImageView) rootView.findViewById(R.id.user_pager_avatar);
        // On a 1080-pixel-wide screen, 1080 * 0.36 = 388.8, truncated to 388 pixels wide at full
        // height.
        int imgWidth = (int) (DeviceUtil.screenWidth() * AVATAR_WIDTH);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imgWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        mAvatarImg.setLayoutParams(params);

        mNameText = (TextView) rootView.findViewById(R.id.user_pager_nickname);
        mIntro = (TextView) rootView.findViewById(R.id.user_pager_text_intro);
        mIntroBtn = (ImageButton) rootView.findViewById(R.id.user_pager_voice_btn);
        mIntroBtn.setOnClickListener(mOnPlayClickListener);
        // Starts disabled when no intro path is known yet; onSuccess enables it once the file is
        // local.
        if (StringUtil.isEmpty(mIntroNativePath)) {
            mIntroBtn.setEnabled(false);
        }

        if (mProfile != null) {
            String imageURL = mProfile.getAvatar();
            // The two true flags turn on AQuery's memory and file caching; the callback sets
            // whatever bitmap arrives directly on the view.
            aq.id(mAvatarImg).image(imageURL, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });

            mNameText.setText(mProfile.getNickname());

            mIntro.setText(mProfile.getRecommendTitle());

            // Starts the download whose reply arrives in onSuccess or onError.
            loadIntroAudio();
        }

        return rootView;
    }

    public void update(UserFeaturedProflle profile) {
        this.mProfile = profile;

        if (mProfile != null) {
            if (aq == null) {
                aq = new AQuery(getActivity());
            }

            String imageURL = mProfile.getAvatar();
            aq.id(mAvatarImg).image(imageURL, true, true, 0, 0, new BitmapAjaxCallback() {

                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });
            mNameText.setText(mProfile.getNickname());
            mIntro.setText(mProfile.getRecommendTitle());
            // Clearing the path and disabling the button keeps the previous user's intro from
            // being played until this profile's download finishes.
            mIntroNativePath = null;
            mIntroBtn.setEnabled(false);
            loadIntroAudio();
        } else {
            Logger.d("UserPagerFragment", "update, mProfile is null!!!");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the profile is saved; the audio path and handler are not, so a restored page
        // downloads its intro again.
        outState.putSerializable(KEY_CONTENT, mProfile);
    }

    /**
     * Selection state of the button doubles as the toggle: an unselected press starts playback, a
     * selected press stops it.
     */
    private final View.OnClickListener mOnPlayClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mIntroNativePath != null && getActivity() != null) {

                if (!mIntroBtn.isSelected()) {
                    mIntroBtn.setSelected(true);

                    // Takes the file name after the last slash, e.g. "/data/x/abc.amr" gives
                    // "abc.amr", from which RecognizeUtil derives the sampling rate passed to
                    // playSound.
                    String name = mIntroNativePath.substring(mIntroNativePath.lastIndexOf("/") + 1);
                    int nSR = RecognizeUtil.getAudioSamplingRate(name);
                    AudioPlayManager.getInstance().playSound(mIntroNativePath, nSR, getActivity(), mRecognizeHandler);
                    mState = STATE_PLAYING;

                    dispatchVoiceMsg(true);
                } else {
                    mIntroBtn.setSelected(false);
                    stopPlay();

                    dispatchVoiceMsg(false);
                }
            }
        }
    };

    /**
     * Only a "playbackFinished" status matters here; it resets the state and button and tells the
     * host playback stopped, matching what a second click would do.
     */
    private Handler mRecognizeHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            RecAmrResultData recData = (RecAmrResultData) msg.obj;
            if (recData != null) {
                String status = recData.code;
                String level = recData.level;

                if ("playbackFinished".equals(status)) {
                    mState = STATE_IDEL;
                    mIntroBtn.setSelected(false);

                    dispatchVoiceMsg(false);
                }
            }
        }
    };

    /**
     * Does nothing when the profile has no intro URL, which leaves the button disabled.
     */
    private void loadIntroAudio() {
        if (mProfile != null) {
            String introURL = mProfile.getIntro();
            if (!StringUtil.isEmpty(introURL)) {
                Request request = new Request();
                request.setTag(CMD_LOAD_AUDIO);

                // The command takes a list of URLs and replies with a list of local paths, so a
                // single intro is wrapped in a one-element list.
                List<String> files = new ArrayList<String>();
                files.add(introURL);
                request.setData(files);

                // 1051: download the intro audio to a local file
                this.doCommand(CommandID.LOAD_AUDIO_FILES, request);
            }
        }
    }

    @Override
    public void onSuccess(Response response) {
        // Tags are set as Integer, so this cast relies on every request from this fragment
        // carrying one.
        int sCmd = (Integer) response.getTag();

        switch (sCmd) {
            case CMD_LOAD_AUDIO:
                List<String> files = (List<String>) response.getData();
                // An empty or missing list leaves the path and button as they were. Otherwise the
                // first entry is the local file for the single requested URL.
                if (files != null && files.size() > 0) {
                    mIntroNativePath = files.get(0);
                    if (!StringUtil.isEmpty(mIntroNativePath)) {
                        mIntroBtn.setEnabled(true);
                    } else {
                        mIntroBtn.setEnabled(false);
                    }
                }

                break;
        }
    }

    @Override
    public void onError(Response response) {
        int sCmd = (Integer) response.getTag();

        switch (sCmd) {
            case CMD_LOAD_AUDIO:
                // A failed download leaves the intro unplayable.
                mIntroBtn.setEnabled(false);
                break;
        }
    }

    /**
     * dispatchMessage runs the handler at once on the calling thread instead of queueing the
     * message. The Boolean is autoboxed into obj.
     */
    private void dispatchVoiceMsg(boolean isPlaying) {
        Message msgObj = new Message();
        msgObj.obj = isPlaying;
        if (mAudioHandler != null) {
            mAudioHandler.dispatchMessage(msgObj);
        }
    }

    private void stopPlay() {
        // Stops whatever the shared player is playing, not only this fragment's intro.
        AudioPlayManager.getInstance().stopPlayback();
        mState = STATE_IDEL;
    }

    @Override
    public void onDestroy() {
        // Stops the intro so it does not keep playing after the page is gone. The host is not told
        // through dispatchVoiceMsg here.
        stopPlay();
        super.onDestroy();
    }

}
