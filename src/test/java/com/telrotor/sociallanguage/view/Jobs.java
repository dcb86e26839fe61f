package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioRecord;
import android.media.MediaFormat;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.LoginParam;
import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.command.CommandExecutor;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ModelUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodecList;

import java.time.Duration;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import air.com.telrotor.sociallanguage.R;

/** Steps the job tests share: an account, the command worker run dry, screens followed, a voice. */
final class Jobs {
	private static int accounts;

	/** Reports as soon as it runs: then every command enqueued before it has finished. */
	public static class Marker extends AbstractCommand {
		@Override
		protected void go() {
			notifyListener(true);
		}
	}

	private Jobs() {
	}

	/** A new account, registered (1001) and logged in (1002) as LoginActivity does; returns its id. */
	static String login() {
		TestServers.backend();
		LoginParam param = new LoginParam();
		param.email = "learner" + (++accounts) + "@example.com";
		param.password = "secret1";
		run(1001, param);
		LoginParam login = new LoginParam();
		login.email = param.email;
		login.password = "secret1";
		login.needMD5 = true;
		run(1002, login);
		return ModelUtil.getMyUserId();
	}

	/** Runs a command through Controller.go and returns its data; it must succeed. */
	static Object run(int command, Object data) {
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
		TestServers.waitFor(() -> got[0] != null, 20000);
		assertEquals(0, got[0].getResultCode());
		return got[0].getData();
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
