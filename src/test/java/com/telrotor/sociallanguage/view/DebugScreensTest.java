/*
 * Robolectric tests for debug activities and the TEST upload command, each run against the backend
 * that TestServers starts. Before each test, an account is registered and logged in through the
 * Controller's LOGIN command, and setup waits for the callback. The tests then use the signed-in
 * id and session from ModelUtil. CDNTestActivity is checked through the timing text its buttons
 * write, TestActivity through a round trip to SelectLanugageActivity that refills its pager, and
 * the TEST command by reading back the uploaded files over their URLs.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.telrotor.sociallanguage.R;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadUserProfileService;
import com.telrotor.sociallanguage.service.RegisterService;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

/** The debug screens and upload command nothing starts, run with a signed-in user on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {

    @Before
    public void signIn() {
        // The backend is started before any request, so registration and login below have a server
        // to reach.
        TestServers.backend();
        // Registration sends the MD5 of the password, while the login param carries the plain text
        // with needMD5 set. Setup relies on the two ending up equal.
        new RegisterService().request("dee@example.com", StringUtil.md5("pass1234"), "dev_telrotor");
        LoginParam param = new LoginParam();
        param.email = "dee@example.com";
        param.password = "pass1234";
        param.needMD5 = true;
        Request request = new Request();
        request.setData(param);
        // A one-element array lets the anonymous listener hand the response back. Both callbacks
        // store it, so an error also ends the wait and is then caught by the result-code check.
        final Response[] got = new Response[1];
        Controller.getInstance().go(CommandID.LOGIN, request, new IResponseListener() {
            public void onSuccess(Response response) {
                got[0] = response;
            }

            public void onError(Response response) {
                got[0] = response;
            }
        });
        // Polls for up to 10000 ms. If no response arrives, got[0] stays null and the next line
        // fails.
        TestServers.waitFor(() -> got[0] != null, 10000);
        // A result code other than 0 fails setup before any test body runs.
        assertEquals(0, got[0].getResultCode());
    }

    /** Each button times a user-list load (command 3) and keeps that mode's average, min and max. */
    @Test
    public void cdnTestTimesUserListLoadsPerMode() {
        // setupActivity builds the activity and takes it through create, start and resume.
        CDNTestActivity activity = Robolectric.setupActivity(CDNTestActivity.class);
        final TextView text = (TextView) activity.findViewById(R.id.test_text);
        TextView noCdn = (TextView) activity.findViewById(R.id.test_text1);
        final TextView cdn = (TextView) activity.findViewById(R.id.test_text2);

        activity.findViewById(R.id.test_no_cdn).performClick();
        // The no-CDN button writes "elapsed: " into the main text only when the load returns, so
        // the wait ends when that prefix appears.
        TestServers.waitFor(() -> text.getText().toString().startsWith("elapsed: "), 10000);
        assertTrue(noCdn.getText().toString().startsWith("No CDN average: "));
        // Only the no-CDN mode has run so far, so the CDN statistics field must still be empty.
        assertEquals("", cdn.getText().toString());

        activity.findViewById(R.id.test_cdn).performClick();
        // The second mode fills its own field and rewrites the shared elapsed text, while the
        // no-CDN figures stay in place.
        TestServers.waitFor(() -> cdn.getText().toString().startsWith("CDN average: "), 10000);
        assertTrue(text.getText().toString().startsWith("elapsed: "));
    }

    /** "+" opens the language choice with the pager's languages; its result refills the pager. */
    @Test
    public void testActivityAddsLanguagesToItsPager() {
        ActivityController<TestActivity> controller = Robolectric.buildActivity(TestActivity.class).setup();
        TestActivity activity = controller.get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.test_language_pager);
        // The pager starts with a single page.
        assertEquals(1, pager.getAdapter().getCount());

        activity.findViewById(R.id.test_lesson_add_btn).performClick();
        // The extra defaults to true in the check, so an intent that lacks singleSelection also
        // fails the assertion.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectLanugageActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra("singleSelection", true));

        final SelectLanugageActivity select = Robolectric.buildActivity(SelectLanugageActivity.class, started).setup().get();
        // English is already selected on arrival, carried over from the pager's one language.
        // Tapping Chinese adds a second, which gives the size of 2 checked below.
        assertTrue(select.findViewById(R.id.select_language_en_layout).isSelected());
        select.findViewById(R.id.select_language_zh_layout).performClick();
        select.findViewById(R.id.select_language_ok).performClick();
        // The picker may finish only after work it starts, so the test polls isFinishing instead
        // of asserting at once.
        TestServers.waitFor(select::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        Intent result = shadowOf(select).getResultIntent();
        ArrayList<String> languages = result.getStringArrayListExtra("languages");
        assertEquals(2, languages.size());

        // The result goes back with the original intent, and the pager must grow from one page to
        // two.
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, result);
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** Command 2 uploads an audio file and an image as the user's intro, photo and avatar. */
    @Test
    public void testCommandUploadsToTheServerOfTheSetting() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File audio = new File(dir, "intro.amr");
        File image = new File(dir, "me.png");
        Files.write(audio.toPath(), "#!AMR\n-intro".getBytes("UTF-8"));
        // Seven bytes in total: four signature bytes and three filler bytes. The downloaded
        // avatar's length is compared against this count.
        Files.write(image.toPath(), new byte[] {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3});
        Request request = new Request();
        // The command's data is a String array of paths: the audio first, then the image.
        request.setData(new String[] {audio.getPath(), image.getPath()});
        // With no listener there is no callback to wait on, so the test polls the server profile
        // instead.
        Controller.getInstance().go(CommandID.TEST, request, null);

        final String me = ModelUtil.getMyUserId();
        final UserProfile[] profile = new UserProfile[1];
        // The profile is fetched again on each poll and kept in the array, so the version that has
        // an intro is the one asserted on.
        TestServers.waitFor(() -> {
            profile[0] = (UserProfile) new LoadUserProfileService().request(me, ModelUtil.getSession(), me).data;
            return profile[0].getIntro() != null;
        }, 10000);
        assertEquals(1, profile[0].getPhotos().size());
        // The intro URL must serve exactly the bytes written to the AMR file.
        try (InputStream in = new URL(profile[0].getIntro()).openStream()) {
            assertEquals("#!AMR\n-intro", new String(in.readAllBytes(), "UTF-8"));
        }
        try (InputStream in = new URL(profile[0].getAvatar()).openStream()) {
            assertEquals(7, in.readAllBytes().length);
        }
    }
}
