package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.telrotor.sociallanguage.view.Jobs.settle;
import static com.telrotor.sociallanguage.view.Jobs.started;
import static com.telrotor.sociallanguage.view.Jobs.until;
import static com.telrotor.sociallanguage.view.Jobs.voice;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import air.com.telrotor.sociallanguage.R;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.LoadUserContactService;
import com.telrotor.sociallanguage.vo.UserContacts;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubs.server.BackendServer;

/**
 * The way in, driven through the screens as a user does against the backend stand-in: register,
 * log in (by hand, by a third party, from the splash), reset the password, the privacy and terms
 * pages, and the tutorial.
 */
@RunWith(RobolectricTestRunner.class)
public class WayInTest {
    private static int accounts;
    private static final Map<Activity, ActivityController<? extends Activity>> shown = new HashMap<>();

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
        server = TestServers.backend();
        app = RuntimeEnvironment.getApplication();
    }

    /** Welcome "register": a temp account (1004), then 1001 and the award of 1007; OK opens home. */
    @Test
    public void register() {
        Activity welcome = start(new Intent(app, WelcomeActivity.class));
        welcome.findViewById(R.id.welcome_register).performClick();
        Activity login = start(next(welcome, LoginActivity.class));
        String tempUser = ModelUtil.getMyUserId();
        assertFalse(tempUser.isEmpty());

        type(login, R.id.login_email_edit, "new" + (++accounts) + "@example.com");
        type(login, R.id.login_pswd_edit, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        Activity award = start(next(login, RegisterAwardActivity.class));

        assertEquals(RegisterAwardActivity.class, award.getClass());
        assertEquals("+50", text(award, R.id.register_award_coin));
        assertFalse(tempUser.equals(ModelUtil.getMyUserId()));
        assertFalse(SharedPreferenceMD.getChatToken().isEmpty());
        award.findViewById(R.id.register_award_ok).performClick();
        next(award, TabHomeActivity.class);
    }

    /** The register screen's own checks, and the server's 10007 for an email already taken. */
    @Test
    public void registerRefusesBadAndDuplicateEmail() {
        Activity login = start(new Intent(app, LoginActivity.class).putExtra("register", true));
        login.findViewById(R.id.login_btn).performClick();
        assertEquals(app.getString(R.string.login_verify_email), dialogMessage());

        type(login, R.id.login_pswd_edit, "secret1");
        type(login, R.id.login_email_edit, "ann@example");
        assertFalse(login.findViewById(R.id.login_btn).isEnabled());
        assertNotNull(((EditText) login.findViewById(R.id.login_email_edit)).getError());

        String taken = account();
        type(login, R.id.login_email_edit, taken);
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        login.findViewById(R.id.login_btn).performClick();
        settle();
        assertEquals(app.getString(R.string.register_email_duplicate), dialogMessage());
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
    }

    /** Email and password (1002) open home; a wrong password shows 10008's message. */
    @Test
    public void login() {
        String email = account();
        Activity login = start(new Intent(app, LoginActivity.class));
        type(login, R.id.login_email_edit, email);
        type(login, R.id.login_pswd_edit, "wrong12");
        login.findViewById(R.id.login_btn).performClick();
        settle();
        assertEquals(app.getString(R.string.login_pswd_error), dialogMessage());

        type(login, R.id.login_pswd_edit, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        next(login, TabHomeActivity.class);
        assertEquals(email, SharedPreferenceMD.getLoginIdentity());
    }

    /** With credentials stored, the splash logs in again (1002) and opens home. */
    @Test
    public void autoLogin() {
        account();
        String oldSession = SharedPreferenceMD.getSession();

        Activity splash = start(new Intent(app, SplashActivity.class));
        next(splash, TabHomeActivity.class);
        settle();
        assertFalse(oldSession.equals(SharedPreferenceMD.getSession()));
    }

    /** Reset (1003): a known email succeeds, an unknown one shows 10401's message. */
    @Test
    public void resetPassword() {
        String email = account();
        Activity login = start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.login_forget_pswd).performClick();
        Activity reset = start(next(login, ResetPswdActivity.class));

        type(reset, R.id.reset_pswd_email, "nobody@example.com");
        reset.findViewById(R.id.reset_btn).performClick();
        settle();
        assertEquals(app.getString(R.string.reset_pswd_failed), dialogMessage());

        type(reset, R.id.reset_pswd_email, email);
        reset.findViewById(R.id.reset_btn).performClick();
        settle();
        assertEquals(app.getString(R.string.reset_pswd_success), dialogMessage());
    }

    /** The register screen's privacy and terms links open WebActivity on the stand-in's pages. */
    @Test
    public void privacyAndTerms() throws Exception {
        String[] titles = {"Privacy Policy", "Terms of Service"};
        for (int i = 0; i < 2; i++) {
            Activity login = start(new Intent(app, LoginActivity.class).putExtra("register", true));
            TextView links = login.findViewById(R.id.login_privacy);
            ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
            assertEquals(2, spans.length);
            spans[i].onClick(links);
            Activity web = start(next(login, WebActivity.class));
            String url = shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl();
            assertTrue(url, url.startsWith(server.baseUrl() + "/"));
            assertTrue(get(url).contains("<h1>" + titles[i] + "</h1>"));
        }
    }

    /**
     * Facebook through the ShareSDK stand-in: a new identity gets the connect/register choice
     * (1012 false), and connecting (1011) binds it to an email account; then it logs in (1012 true,
     * 1009), and the splash logs the stored third party in again (1009).
     */
    @Test
    public void thirdPartyLogin() {
        String email = account();
        Activity login = start(new Intent(app, LoginActivity.class));
        login.findViewById(R.id.login_fb).performClick();
        settle();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.login_connect), shadowOf(choice).getMessage().toString());
        choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(login, R.id.login_email_edit, email);
        type(login, R.id.login_pswd_edit, "secret1");
        login.findViewById(R.id.login_btn).performClick();
        settle();
        assertEquals(app.getString(R.string.login_connect_account_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        next(login, TabHomeActivity.class);
        String userId = ModelUtil.getMyUserId();

        Activity again = start(new Intent(app, LoginActivity.class));
        again.findViewById(R.id.login_fb).performClick();
        next(again, TabHomeActivity.class);
        assertEquals(userId, SharedPreferenceMD.getUserId());
        assertEquals("Facebook", SharedPreferenceMD.getThirdParty());

        SharedPreferenceMD.putSession("expired");
        Activity splash = start(new Intent(app, SplashActivity.class));
        next(splash, TabHomeActivity.class);
        settle();
        assertEquals(userId, SharedPreferenceMD.getUserId());
        assertFalse("expired".equals(SharedPreferenceMD.getSession()));
    }

    /**
     * The tutorial: a temp account (1004), a language, the tutors (1020 tutorial), a tutor's
     * profile, the tutorial lesson (1063, 1050, 1051) listened to and read aloud through the
     * engine, the closing screen, then registering, which submits the cached lesson.
     */
    @Test
    public void tutorial() throws Exception {
        Activity welcome = start(new Intent(app, WelcomeActivity.class));
        welcome.findViewById(R.id.welcome_tutorial_btn).performClick();
        Activity languages = start(next(welcome, SelectLanugageActivity.class));
        languages.findViewById(R.id.select_language_en_layout).performClick();
        languages.findViewById(R.id.select_language_ok).performClick();
        Activity tutors = start(next(languages, UserListActivity.class));
        until(() -> tutors.findViewById(R.id.user_list_tutorial_mask).isShown());
        tapHole(tutors.findViewById(R.id.user_list_tutorial_mask));
        Intent profileIntent = next(tutors, UserProfileActivity.class);
        UserProfile tutor = (UserProfile) profileIntent.getSerializableExtra("userProfile");
        assertEquals("Emma", tutor.getNickname());

        Activity profile = start(profileIntent);
        until(() -> profile.findViewById(R.id.user_profile_tutorial_mask).isShown());
        tapMask(profile.findViewById(R.id.user_profile_tutorial_mask), false);
        assertNull(shadowOf(profile).peekNextStartedActivity()); // a tap beside the hole opens nothing
        tapHole(profile.findViewById(R.id.user_profile_tutorial_mask));
        Activity lesson = start(next(profile, LessonDetailActivity.class));
        View mask = lesson.findViewById(R.id.lesson_detail_tutorial_mask);
        until(mask::isShown);
        tapHole(mask); // listen: the tutor's first recording plays
        until(mask::isShown);
        int[] sentenceWords = {1, 2, 4}; // "Hello!", "Thank you.", "Nice to meet you."
        voice(300 * sentenceWords[0]);
        tapHole(mask); // read: the mask passes the tap to the record button
        for (int i = 0; i < 3; i++) {
            if (i > 0) {
                until(() -> !lesson.findViewById(R.id.lesson_detail_mic_button).isSelected());
                voice(300 * sentenceWords[i]);
                lesson.findViewById(R.id.lesson_detail_mic_button).performClick();
            }
            View nextBtn = lesson.findViewById(R.id.lesson_detail_next);
            until(nextBtn::isEnabled);
            nextBtn.performClick();
        }
        Activity done = start(next(lesson, TutorialCompleteActivity.class));
        assertEquals(TutorialCompleteActivity.class, done.getClass());
        assertTrue(text(done, R.id.tutorial_finish_text).contains("Emma"));

        done.findViewById(R.id.tutorial_finish_start_btn).performClick();
        Activity register = start(next(done, LoginActivity.class));
        type(register, R.id.login_email_edit, "learner@example.com");
        type(register, R.id.login_pswd_edit, "secret1");
        register.findViewById(R.id.login_btn).performClick();
        next(register, RegisterAwardActivity.class);
        settle();
        UserContacts contacts = (UserContacts) new LoadUserContactService().request(ModelUtil.getMyUserId(),
                ModelUtil.getSession(), 4, ModelUtil.getMyUserId(), 0, 20).data;
        assertEquals(tutor.getUserId(), contacts.tutorList.get(0).getUserId());
    }

    // ---- driving the screens ----

    /** Starts the activity the intent names, as the system does, and lets its commands return. */
    static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shown.put(controller.get(), controller);
            settle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next activity from started, which must be of type, waiting on the main looper's clock for
     * delayed starts; from then goes to the background, as under the started one.
     */
    static Intent next(Activity from, Class<? extends Activity> type) {
        until(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = started(from, type);
        shown.remove(from).pause().stop();
        return next;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog != null && dialog.isShowing());
        String message = shadowOf(dialog).getMessage().toString();
        dialog.dismiss();
        return message;
    }

    /** A tap (down and up) at the middle of the hole a tutorial mask leaves open. */
    static void tapHole(View mask) throws Exception {
        tapMask(mask, true);
    }

    /** A tap at the middle of the hole, or just above or below it. */
    static void tapMask(View mask, boolean inHole) throws Exception {
        Field bound = mask.getClass().getDeclaredField("mBound");
        bound.setAccessible(true);
        Rect hole = (Rect) bound.get(mask);
        float y = inHole ? hole.exactCenterY() : hole.top > 10 ? hole.top - 10 : hole.bottom + 10;
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, hole.exactCenterX(), y, 0);
            mask.dispatchTouchEvent(e);
            e.recycle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A registered account (1001 as the register screen sends it, then 1002), password "secret1". */
    static String account() {
        String email = "user" + (++accounts) + "@example.com";
        Jobs.register(email);
        return email;
    }

    private static String get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
