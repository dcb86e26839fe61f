package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import air.com.telrotor.sociallanguage.R;

import com.soundcloud.android.crop.CropImageActivity;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.command.param.SubmitProfileParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.command.CommandExecutor;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoginService;
import com.telrotor.sociallanguage.service.RegisterService;
import com.telrotor.sociallanguage.service.SubmitLessonService;
import com.telrotor.sociallanguage.service.SubmitProfileService;
import com.telrotor.sociallanguage.service.UploadProfileService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.LanguageProfile;
import com.telrotor.sociallanguage.vo.PhotoAction;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Steps the job tests share: accounts on the stand-in, commands run through Controller, waiting,
 * screens followed, pickers answered, a simulated voice.
 */
final class Jobs {
	private Jobs() {
	}

	// ---- Accounts: registered and logged in on the backend stand-in ----

	/** Registers email (1001) as LoginActivity does and logs it in; returns its user id. */
	static String register(String email) {
		TestServers.backend();
		LoginParam param = new LoginParam();
		param.email = email;
		param.password = "secret1";
		run(CommandID.REGISTER, param);
		return login(email);
	}

	/** Logs email in (1002); returns its user id. */
	static String login(String email) {
		LoginParam login = new LoginParam();
		login.email = email;
		login.password = "secret1";
		login.needMD5 = true;
		run(CommandID.LOGIN, login);
		return ModelUtil.getMyUserId();
	}

	/** Another user, registered and logged in at the stand-in only (not in the app); returns {userId, session}. */
	static String[] otherUser(String email) {
		TestServers.backend();
		String md5 = StringUtil.md5("secret1");
		assertEquals(0, new RegisterService().request(email, md5, "dev_telrotor").resultCode);
		RequestResult login = new LoginService().request(email, md5, "device-2", "android", "device-2");
		assertEquals(0, login.resultCode);
		Object[] data = (Object[]) login.data;
		return new String[] {(String) data[0], (String) data[1]};
	}

	/**
	 * Gives another user a full profile as the edit screen sends it: nickname, gender, year of
	 * birth, France, Paris, a bio, languages, two photos, an avatar and a voice intro (AMR).
	 */
	static void profile(String[] user, String nick, int gender, int dob, String teach, String learn) throws Exception {
		UserProfile p = new UserProfile();
		p.setNickname(nick);
		p.setGender(gender);
		p.setDob(dob);
		p.setCountry("France");
		p.setCity("Paris");
		p.setBio("Hello from " + nick);
		p.setTeachLanguages(languages(teach));
		p.setLearnLanguages(languages(learn));
		assertEquals(0, new SubmitProfileService().request(user[0], user[1], p, teach).resultCode);
		List<PhotoAction> photos = new ArrayList<PhotoAction>();
		for (int i = 0; i < 2; i++) {
			PhotoAction a = new PhotoAction();
			a.action = PhotoAction.EDIT;
			a.index = i;
			a.url = png(nick + "_photo" + i + ".png", i == 0 ? 0xff3b7dd8 : 0xffe8913a).getPath();
			photos.add(a);
		}
		String intro = copyAsset("audios/quiz/en_sl_1_1_1.amr", "record_" + nick + ".amr").getPath();
		assertEquals(0, new UploadProfileService().request(user[0], user[1], photos,
				png(nick + "_avatar.png", 0xff4caf50).getPath(), intro).resultCode);
	}

	/** user learns the official lesson en_sl_1_1 with its three recordings: a drift bottle. */
	static void learnWithRecordings(String[] user) throws Exception {
		List<String> files = new ArrayList<String>();
		for (int i = 1; i <= 3; i++) {
			files.add(copyAsset("audios/standard/en_sl_1_1_" + i + ".amr", "record_2024010" + i + "_1200" + i + "0.amr").getPath());
		}
		RequestResult result = new SubmitLessonService().request(user[0], user[1], "LEARNLESSON", "en_sl_1_1", null,
				"OFFICIAL", files, "en_US", "en_sl_1");
		assertEquals(0, result.resultCode);
	}

	/**
	 * Saves a complete profile for the logged-in user (1025): nickname, male, 30, France, teaches
	 * English, learns Chinese, an avatar, one photo and a voice intro.
	 */
	static void completeProfile(String nickname) throws Exception {
		UserProfile profile = new UserProfile();
		profile.setUserId(ModelUtil.getMyUserId());
		profile.setNickname(nickname);
		profile.setGender(1);
		profile.setDob(StringUtil.age2Dob(30));
		profile.setCountry("France");
		profile.setTeachLanguages(languages("en_US"));
		profile.setLearnLanguages(languages("zh_CN"));
		profile.setAvatar(png("avatar.png", 0xff3366cc).getPath());
		SubmitProfileParam param = new SubmitProfileParam();
		param.userProfile = profile;
		param.avatar = profile.getAvatar();
		PhotoAction photo = new PhotoAction();
		photo.action = PhotoAction.EDIT;
		photo.index = 1;
		photo.url = png("photo.png", 0xffcc6633).getPath();
		param.actionList = new ArrayList<PhotoAction>();
		param.actionList.add(photo);
		param.selfIntro = copyAsset("audios/quiz/en_sl_1_1_1.amr", "intro.amr").getPath();
		run(CommandID.SUBMIT_PROFILE, param);
	}

	static ArrayList<LanguageProfile> languages(String language) {
		LanguageProfile profile = new LanguageProfile();
		profile.setLanguage(language);
		ArrayList<LanguageProfile> list = new ArrayList<LanguageProfile>();
		list.add(profile);
		return list;
	}

	/** A copy of the app's asset in the cache dir, as a recording the app made. */
	static File copyAsset(String asset, String name) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(asset);
				OutputStream out = new FileOutputStream(file)) {
			in.transferTo(out);
		}
		return file;
	}

	// ---- Commands and waiting ----

	/**
	 * Runs command with data through Controller and returns its reply's data; it must succeed.
	 * The main looper and its clock move on meanwhile, as time passes on a device.
	 */
	static Object run(int command, Object data) {
		TestServers.backend();
		final Response[] got = new Response[1];
		Request request = new Request();
		request.setData(data);
		Controller.getInstance().go(command, request, new IResponseListener() {
			public void onSuccess(Response response) {
				// 1041 reports 600 ("loading") before its data
				if (response.getResultCode() != 600) {
					got[0] = response;
				}
			}

			public void onError(Response response) {
				got[0] = response;
			}
		});
		until(() -> got[0] != null);
		assertEquals(0, got[0].getResultCode());
		return got[0].getData();
	}

	/** Runs the main looper (its clock moving on) until condition holds. */
	static void until(BooleanSupplier condition) {
		TestServers.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			return condition.getAsBoolean();
		}, 20000);
	}

	/** Reports as soon as it runs: then every command enqueued before it has finished. */
	public static class Marker extends AbstractCommand {
		@Override
		protected void go() {
			notifyListener(true);
		}
	}

	/** Waits twice for the command worker to run dry, delivering results and frames on the main looper. */
	static void settle() {
		CommandExecutor.getInstance().registerCommand(9999, Marker.class);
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

	// ---- Screens: started activities followed, views found ----

	/** The activity from started next; it must be of type. */
	static Intent started(Activity from, Class<? extends Activity> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), next);
		assertEquals(type.getName(), next.getComponent().getClassName());
		return next;
	}

	/** Starts the activity intent names, as the platform does, and lets its commands come back. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** The views below root with the id, in layout order. */
	static List<View> all(View root, int id) {
		List<View> found = new ArrayList<View>();
		if (root.getId() == id) {
			found.add(root);
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(all(group.getChildAt(i), id));
			}
		}
		return found;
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

	// ---- Pickers: places and images answered as a user does ----

	/**
	 * Answers caller's next started activity (CountryActivity or CityActivity) as a user does: types
	 * prefix, picks the first suggestion, taps OK; the result goes back to caller.
	 */
	static void pickPlace(Activity caller, String prefix) {
		Intent started = shadowOf(caller).getNextStartedActivity();
		Class<? extends Activity> type = started.getComponent().getClassName().endsWith("CountryActivity")
				? CountryActivity.class : CityActivity.class;
		Activity place = Robolectric.buildActivity(type, started).setup().get();
		final ListView list = (ListView) place.findViewById(R.id.city_list_view);
		((EditText) place.findViewById(R.id.city_edit)).setText(prefix);
		until(() -> {
			// the list arrives (1090) after the typing: type again to match it
			if (list.getCount() == 0) {
				((EditText) place.findViewById(R.id.city_edit)).setText(prefix);
			}
			return list.getCount() > 0;
		});
		list.performItemClick(null, 0, 0);
		place.findViewById(R.id.city_ok_btn).performClick();
		shadowOf(caller).receiveResult(started, shadowOf(place).getResultCode(), shadowOf(place).getResultIntent());
	}

	/** Answers caller's next started activity (camera or gallery) with image, then runs the crop screen. */
	static void giveImage(Activity caller, File image) {
		Intent started = shadowOf(caller).getNextStartedActivity();
		shadowOf(caller).receiveResult(started, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		crop(caller);
	}

	/** Runs the crop screen that caller has started and hands its result back. */
	static void crop(Activity caller) {
		Intent crop = started(caller, CropImageActivity.class);
		Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
		shadowOf(caller).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
	}

	/** A small one-colour PNG in the cache dir, as a camera or gallery would hand back. */
	static File png(String name, int colour) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap bitmap = Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		try (OutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}

	// ---- Voice: a simulated microphone for lessons ----

	/**
	 * Reads each sentence of the open lesson into the microphone (words[i] words long, about
	 * 300 ms a word for the engine stand-in), waits for its score and goes next.
	 */
	static void readAll(Activity lesson, int... words) {
		View next = lesson.findViewById(R.id.lesson_detail_next);
		for (int count : words) {
			assertFalse(next.isEnabled());
			voice(300 * count);
			lesson.findViewById(R.id.lesson_detail_mic_button).performClick();
			TestServers.waitFor(next::isEnabled, 20000);
			next.performClick();
		}
	}

	/**
	 * Each recording hears 300 ms of quiet, then a loud 440 Hz tone of toneMs, then quiet; and
	 * an AMR-NB encoder is listed (Robolectric lists none), as RecognizerManagerTest sets them.
	 */
	static void voice(final int toneMs) {
		MediaFormat amr = new MediaFormat();
		amr.setString(MediaFormat.KEY_MIME, "audio/3gpp");
		ShadowMediaCodecList.reset();
		ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("amrnb.encoder").setIsEncoder(true)
				.setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
						.setMediaFormat(amr).setIsEncoder(true).build()).build());
		final int rate = 16000;
		// The provider is asked on every read: keep each recording's position by its AudioRecord.
		final Map<AudioRecord, long[]> positions = new IdentityHashMap<AudioRecord, long[]>();
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				long[] pos = positions.computeIfAbsent(record, r -> new long[1]);
				long start = rate * 3 / 10, end = start + (long) toneMs * rate / 1000;
				for (int i = 0; i < size; i++, pos[0]++) {
					boolean tone = pos[0] >= start && pos[0] < end;
					data[offset + i] = tone ? (short) (8000 * Math.sin(2 * Math.PI * 440 * pos[0] / rate)) : 0;
				}
				return size;
			}
		});
	}
}
