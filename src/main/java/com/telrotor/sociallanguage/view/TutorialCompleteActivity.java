/*
 * Builds the screen shown when the tutorial lesson ends, from the lesson intro, recorded paths and
 * user profile passed in the launching intent's extras. When a profile is present it loads the
 * avatar over a backdrop chosen by gender, and it fills the congratulation text with the nickname
 * or a default name. The single button has two outcomes, chosen by the login state read at
 * creation. A guest has the tutorial data cached and goes to login in register mode, while a
 * logged-in user is sent up to the home tab.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.TutorialUtil;
import com.telrotor.sociallanguage.view.base.MaskImageView;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.telrotor.sociallanguage.vo.UserProfile;

import java.util.ArrayList;

public class TutorialCompleteActivity extends BaseActivity {

    private UserLessonIntro mLessonIntro                    = null;

    private ArrayList<String> mRecordPaths                  = null;

    private UserProfile mUserProfile                        = null;

    private AQuery aq                                       = null;

    private MaskImageView mAvatar                           = null;

    private TextView mTitle                                 = null;
    
    private ImageView mAvatarBg                             = null;
    
    /**
     * Read once from ModelUtil near the end of onCreateContent; it sets the button label and picks
     * the click branch. Clicks arrive only after onCreateContent returns, so the listener always
     * sees this value.
     */
    private boolean isLogin                                 = false;


    /**
     * Reads the extras first, because the avatar, the click handler and the title all depend on
     * the three values taken from them.
     */
    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        Logger.d(tag, "onCreateContent");
        setContentView(R.layout.tutorial_finish);

        Intent intent         = getIntent();

        Bundle bundle         = intent.getExtras();

        // Precondition: the activity must be started with extras, because the bundle is
        // dereferenced with no check; any of the three entries may still be absent and come back
        // null.
        mLessonIntro          = (UserLessonIntro) bundle.getSerializable("lessonIntro");

        mRecordPaths          = (ArrayList<String>) bundle.getSerializable("recordPaths");

        mUserProfile          = (UserProfile) bundle.getSerializable("userProfile");

        // With no profile, the avatar views keep their layout defaults and the title falls back to
        // the default name.
        if(mUserProfile != null) {
            aq = new AQuery(this);
            mAvatar = (MaskImageView) findViewById(R.id.tutorial_finish_avatar);
            mAvatarBg = (ImageView) findViewById(R.id.tutorial_finish_avatar_bg);
            String avatar = mUserProfile.getAvatar();
            // The flags turn on AQuery's memory and file caches. The zeros ask for no target-width
            // downsampling and no fallback image, and the callback puts the fetched bitmap on the
            // view itself.
            aq.id(mAvatar).image(avatar, true, true, 0, 0, new BitmapAjaxCallback() {
                @Override
                protected void callback(String url, ImageView iv, Bitmap bm, AjaxStatus status) {
                    iv.setImageBitmap(bm);
                }
            });

            // Gender 0 selects the female backdrop; every other value, including unknown ones,
            // selects the male backdrop.
            if(mUserProfile.getGender() == 0) {
                mAvatarBg.setImageResource(R.drawable.icon_avatar_bg_female);
            } else {
                mAvatarBg.setImageResource(R.drawable.icon_avatar_bg_male);
            }
        }

        Button signUpBtn = (Button)findViewById(R.id.tutorial_finish_start_btn);
        signUpBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The guest path stores the recordings and lesson through TutorialUtil before
                // leaving. Login is opened with "register" set to true, and this activity stays on
                // the stack.
                if(!isLogin) {
                    //cache user learn info
                    TutorialUtil.cacheLearnInfo(mRecordPaths, mLessonIntro);
                    //go to login page
                    Intent intent = new Intent(TutorialCompleteActivity.this,LoginActivity.class);
                    intent.putExtra("register", true);
                    startActivity(intent);
                } else {
                    Intent upIntent = new Intent(TutorialCompleteActivity.this, TabHomeActivity.class);
                    // navigateUpTo clears activities above an existing home-tab instance and
                    // finishes this one, rather than stacking a new home screen on top.
                    NavUtils.navigateUpTo(TutorialCompleteActivity.this, upIntent);
                }
            }
        });

        mTitle = (TextView)findViewById(R.id.tutorial_finish_text);

        //change sign up btn text if it is logined
        isLogin = ModelUtil.isLogin();
        if(isLogin) {
            signUpBtn.setText(R.string.tutorial_finish_got_it);
        }

        //add nick name to text
        String replaceDefault = getResources().getString(R.string.user_lesson_name_default);
        // For example, a profile with nickname "Ann" formats the completion string with "Ann". A
        // null profile or a null nickname uses the default-name resource instead.
        String s = (mUserProfile != null && mUserProfile.getNickname() != null) ? mUserProfile.getNickname() : replaceDefault;
        String content = getResources().getString(R.string.user_lesson_complete_text, s);
        mTitle.setText(content);
    }


    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        // The action bar is built by the base class first and then hidden, so this screen shows
        // only its own layout.
        CompatUtil.hidActionBar(this);
    }
}
