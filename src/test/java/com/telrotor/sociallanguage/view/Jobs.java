package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.command.param.SubmitProfileParam;
import com.telrotor.sociallanguage.framework.command.CommandExecutor;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoginService;
import com.telrotor.sociallanguage.service.RegisterService;
import com.telrotor.sociallanguage.service.SubmitLessonService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.LanguageProfile;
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

/** What the job tests share: accounts on the stand-in, commands run as screens run them, gestures. */
final class Jobs {
	private static int accounts;

	private Jobs() {
	}

	/** A new account registered (1001) and logged in (1002) through Controller, as LoginActivity does. */
	static String login() {
		TestServers.backend();
		LoginParam param = new LoginParam();
		param.email = "me" + (++accounts) + "@example.com";
		param.password = "secret1";
		run(1001, param);
		LoginParam login = new LoginParam();
		login.email = param.email;
		login.password = "secret1";
		login.needMD5 = true;
		run(1002, login);
		return ModelUtil.getMyUserId();
	}

	/** Another user, registered and logged in at the stand-in only; returns {userId, session}. */
	static String[] otherUser() {
		TestServers.backend();
		String email = "other" + (++accounts) + "@example.com";
		String md5 = StringUtil.md5("secret1");
		assertEquals(0, new RegisterService().request(email, md5, "dev_telrotor").resultCode);
		RequestResult login = new LoginService().request(email, md5, "device-2", "android", "device-2");
		assertEquals(0, login.resultCode);
		Object[] data = (Object[]) login.data;
		return new String[] {(String) data[0], (String) data[1]};
	}

	/** other learns the official lesson en_sl_1_1 with its three recordings: a drift bottle. */
	static void learnWithRecordings(String[] other) throws Exception {
		List<String> files = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "record_2024010" + i + "_1200" + i + "0.amr");
			try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("audios/standard/en_sl_1_1_" + i + ".amr");
					OutputStream out = new FileOutputStream(file)) {
				in.transferTo(out);
			}
			files.add(file.getPath());
		}
		RequestResult result = new SubmitLessonService().request(other[0], other[1], "LEARNLESSON", "en_sl_1_1", null,
				"OFFICIAL", files, "en_US", "en_sl_1");
		assertEquals(0, result.resultCode);
	}

	/** The logged-in user's profile completed as CompleteProfileDialogActivity's three steps send it (1025). */
	static void completeProfile() throws Exception {
		File avatar = new File(RuntimeEnvironment.getApplication().getCacheDir(), "avatar.png");
		try (OutputStream out = new FileOutputStream(avatar)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		UserProfile profile = new UserProfile();
		profile.setUserId(ModelUtil.getMyUserId());
		profile.setNickname("Rita");
		profile.setGender(0);
		profile.setCountry("France");
		profile.setDob(StringUtil.age2Dob(30));
		profile.setAvatar(avatar.getPath());
		profile.setTeachLanguages(languages("zh_CN"));
		profile.setLearnLanguages(languages("en_US"));
		SubmitProfileParam param = new SubmitProfileParam();
		param.userProfile = profile;
		param.avatar = profile.getAvatar();
		run(1025, param);
	}

	private static ArrayList<LanguageProfile> languages(String language) {
		LanguageProfile lan = new LanguageProfile();
		lan.setLanguage(language);
		ArrayList<LanguageProfile> list = new ArrayList<LanguageProfile>();
		list.add(lan);
		return list;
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
		TestServers.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return got[0] != null;
		}, 20000);
		assertEquals(0, got[0].getResultCode());
		return got[0].getData();
	}

	/** Waits until the command worker has run dry twice (commands sent from results), frames moving on. */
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

	/** The activity the screen started last, by class name. */
	static Intent started(Activity from, Class<?> expected) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** A finger pulls view down by half its height and lets go. */
	static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = 10;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + i * view.getHeight() / 20f, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y + view.getHeight() / 2f, 0));
	}

	/** With -Dshots=DIR, saves a window's view as DIR/name.png (graphics mode NATIVE draws it). */
	static void shot(View view, String name) throws Exception {
		String dir = System.getProperty("shots");
		if (dir == null) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		new File(dir).mkdirs();
		try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
