package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.framework.command.CommandExecutor;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoginService;
import com.telrotor.sociallanguage.service.RegisterService;
import com.telrotor.sociallanguage.service.SubmitProfileService;
import com.telrotor.sociallanguage.service.UploadProfileService;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.PhotoAction;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** Support for the job tests: other users made through the server, the app's own login, waits. */
final class Jobs {
	private Jobs() {
	}

	/** Registers and logs in email through the services (not the app's login); returns [id, session]. */
	static String[] register(String email) {
		TestServers.backend();
		assertEquals(0, new RegisterService().request(email, StringUtil.md5("secret1"), "dev_telrotor").resultCode);
		Object[] got = (Object[]) new LoginService().request(email, StringUtil.md5("secret1"), null, "android", null).data;
		return new String[] {(String) got[0], (String) got[1]};
	}

	/**
	 * Gives user a full profile as the edit screen sends it: nickname, gender, year of birth,
	 * country, city, bio, languages, two photos, an avatar and a voice intro (AMR).
	 */
	static void profile(String[] user, String nick, int gender, int dob, String teach, String learn) throws Exception {
		UserProfile p = details(nick, gender, dob, teach, learn);
		assertEquals(0, new SubmitProfileService().request(user[0], user[1], p, teach).resultCode);
		List<PhotoAction> photos = new ArrayList<PhotoAction>();
		for (int i = 0; i < 2; i++) {
			PhotoAction a = new PhotoAction();
			a.action = PhotoAction.EDIT;
			a.index = i;
			a.url = png(nick + "_photo" + i + ".png", i == 0 ? 0xff3b7dd8 : 0xffe8913a);
			photos.add(a);
		}
		String intro = copyAsset("audios/quiz/en_sl_1_1_1.amr", "record_" + nick + ".amr");
		assertEquals(0, new UploadProfileService().request(user[0], user[1], photos,
				png(nick + "_avatar.png", 0xff4caf50), intro).resultCode);
	}

	/** The profile fields the complete-profile form asks. */
	static UserProfile details(String nick, int gender, int dob, String teach, String learn) {
		UserProfile p = new UserProfile();
		p.setNickname(nick);
		p.setGender(gender);
		p.setDob(dob);
		p.setCountry("France");
		p.setCity("Paris");
		p.setBio("Hello from " + nick);
		p.setTeachLanguages(languages(teach));
		p.setLearnLanguages(languages(learn));
		return p;
	}

	private static ArrayList<LanguageProfile> languages(String language) {
		ArrayList<LanguageProfile> list = new ArrayList<LanguageProfile>();
		LanguageProfile lp = new LanguageProfile();
		lp.setLanguage(language);
		list.add(lp);
		return list;
	}

	static String png(String name, int colour) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getAbsolutePath();
	}

	static String copyAsset(String asset, String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
				OutputStream out = new FileOutputStream(file)) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		}
		return file.getAbsolutePath();
	}

	/** Logs in as LoginActivity does (1002 with the typed password); returns the user id. */
	static String login(String email) {
		LoginParam login = new LoginParam();
		login.email = email;
		login.password = "secret1";
		login.needMD5 = true;
		run(1002, login);
		return ModelUtil.getMyUserId();
	}

	static Object run(int command, Object data) {
		final Response[] got = new Response[1];
		Request request = new Request();
		request.setData(data);
		Controller.getInstance().go(command, request, new IResponseListener() {
			public void onSuccess(Response response) {
				got[0] = response;
			}

			public void onError(Response response) {
				got[0] = response;
			}
		});
		TestServers.waitFor(() -> got[0] != null, 20000);
		assertEquals(0, got[0].getResultCode());
		return got[0].getData();
	}

	/** Waits until the command worker has run dry (twice, for commands sent from results). */
	static void settle() {
		CommandExecutor.getInstance().registerCommand(9999, ScreensOpenTest.Marker.class);
		for (int i = 0; i < 2; i++) {
			final AtomicBoolean done = new AtomicBoolean();
			CommandExecutor.getInstance().enqueueCommand(9999, new Request(), new IResponseListener() {
				public void onSuccess(Response response) {
					done.set(true);
				}

				public void onError(Response response) {
					done.set(true);
				}
			});
			TestServers.waitFor(done::get, 20000);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
	}

	/** A finger down and up in the middle of view, as a user taps it. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
		MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
		down.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
		up.setSource(android.view.InputDevice.SOURCE_TOUCHSCREEN);
		view.dispatchTouchEvent(down);
		view.dispatchTouchEvent(up);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
