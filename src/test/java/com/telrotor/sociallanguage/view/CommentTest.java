package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.telrotor.sociallanguage.R;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.command.param.DriftHistoryParam;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.service.SubmitProfileService;
import com.telrotor.sociallanguage.service.param.UserLessonParam;
import com.telrotor.sociallanguage.utils.CacheUtil;
import com.telrotor.sociallanguage.vo.DriftBottle;
import com.telrotor.sociallanguage.vo.FileVO;
import com.telrotor.sociallanguage.vo.LearnedLesson;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommentTest {

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
		ShadowMediaCodecList.reset();
	}

	/**
	 * Reads a field declared on the owner's own class, private or not. A field inherited from a
	 * superclass is not found and throws.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	/** Where a downloaded audio is kept, and AudioPlayManager plays it from. */
	private static String soundPath(String name) {
		// The name is the last segment of a file's URL, as the test derives it below.
		return CacheUtil.getCommonCacheDir().getAbsolutePath() + "/audio/" + name;
	}

	/** A bottle from 1091, opened as the drift screen's open button opens it. */
	private static CommentActivity open(DriftBottle bottle) {
		UserProfile profile = new UserProfile();
		profile.setUserId(bottle.getUserId());
		Bundle bundle = new Bundle();
		bundle.putSerializable("userProfile", profile);
		bundle.putString("learnId", bottle.getLearnId());
		bundle.putString("lessonId", bottle.getLessonId());
		bundle.putBoolean("isDriftingBottle", true);
		bundle.putSerializable("newBottle", bottle);
		// The Intent carries only the extras. settle lets the loads it starts complete before the
		// caller looks at views.
		CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtras(bundle)).setup().get();
		Jobs.settle();
		return comment;
	}

	/**
	 * The learner's profile (1021), lesson (1062), text (1050) and recordings (1051) load and the
	 * first sentence plays; a rating and a recorded voice comment are sent (1071) for coins.
	 */
	@Test
	public void reviewRecordAndSend() throws Exception {
		// This user reviews. The other user, with recordings and a profile set below, is the
		// learner whose bottle is opened.
		Jobs.register("reviewer@example.com");
		String[] other = Jobs.otherUser("nina@example.com");
		Jobs.learnWithRecordings(other);
		UserProfile nina = new UserProfile();
		nina.setNickname("Nina");
		nina.setGender(1);
		nina.setCountry("Spain");
		nina.setCity("Madrid");
		assertEquals(0, new SubmitProfileService().request(other[0], other[1], nina, null).resultCode);
		DriftBottle bottle;
		// Draws a bottle each round and discards it until one belongs to the other user.
		while (!other[0].equals((bottle = (DriftBottle) Jobs.run(CommandID.LOAD_DRIFT, null)).getUserId())) {
			Jobs.run(CommandID.SUBMIT_DRIFT_DISCARD, bottle.getBottleId()); // the other test's bottle, still at sea
		}
		// Robolectric decodes no media: the platform reports each recording as two seconds long.
		UserLessonParam learn = new UserLessonParam();
		learn.learnId = bottle.getLearnId();
		learn.category = "LEARNLESSON";
		List<String> sounds = new ArrayList<String>();
		// For each sentence file, records the local path the player uses and gives it a 2000 ms
		// duration in the metadata shadow.
		for (FileVO file : ((LearnedLesson) Jobs.run(CommandID.USER_LESSON, learn)).getSentenceList()) {
			sounds.add(soundPath(file.url.substring(file.url.lastIndexOf('/') + 1)));
			ShadowMediaMetadataRetriever.addMetadata(sounds.get(sounds.size() - 1), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		}
		CommentActivity comment = open(bottle);

		assertEquals("Nina", ((TextView) comment.findViewById(R.id.comment_nickname)).getText().toString());
		assertEquals("Spain, Madrid", ((TextView) comment.findViewById(R.id.comment_city)).getText().toString());
		LinearLayout sentences = (LinearLayout) comment.findViewById(R.id.comment_sentence_layout);
		// Three sentence rows, the first one selected.
		assertEquals(3, sentences.getChildCount());
		assertTrue(((TextView) sentences.getChildAt(0).findViewById(R.id.comment_item_text)).getText().length() > 0);
		assertTrue(sentences.getChildAt(0).isSelected());
		// The learner's first recording, downloaded (1051), is what the sound pool loads and plays.
		SoundPool pool = (SoundPool) field(AudioPlayManager.getInstance(), "soundPool");
		// Marks the first recording's path as loaded in the shadow pool, then checks that this
		// path was played.
		shadowOf(pool).notifyPathLoaded(sounds.get(0), true);
		assertTrue(shadowOf(pool).wasPathPlayed(sounds.get(0)));
		Jobs.shot(comment.getWindow().getDecorView(), "comment");

		View send = comment.findViewById(R.id.action_right_btn);
		// Send stays off with no rating, and still off once rated 4, until a voice comment exists.
		assertFalse(send.isEnabled());
		((RatingBar) comment.findViewById(R.id.comment_rating_bar)).setRating(4);
		assertFalse(send.isEnabled());

		Jobs.voice(60000);
		View record = comment.findViewById(R.id.comment_record_btn);
		record.performClick();
		// Two clicks half a second apart start and stop the recording. The send button turns on
		// asynchronously, so waitFor pumps the main looper for up to 10 s.
		Thread.sleep(500);
		record.performClick();
		TestServers.waitFor(send::isEnabled, 10000);
		assertEquals(View.VISIBLE, comment.findViewById(R.id.comment_replay_btn).getVisibility());

		send.performClick();
		Jobs.settle();
		Dialog coins = ShadowDialog.getLatestDialog();
		assertTrue(coins instanceof CoinDialog);
		// The award dialog shows +5, and its OK button closes the comment screen.
		assertEquals("+5", ((TextView) coins.findViewById(R.id.coin_award_coin)).getText().toString());
		Jobs.shot(coins.getWindow().getDecorView(), "comment-coins");
		coins.findViewById(R.id.coin_award_ok).performClick();
		assertTrue(comment.isFinishing());
	}

	/** Leaving without sending throws the bottle back (1092): it leaves the history (1096). */
	@Test
	public void backThrowsTheBottleBack() throws Exception {
		Jobs.register("leaver@example.com");
		Jobs.learnWithRecordings(Jobs.otherUser("learner@example.com"));
		CommentActivity comment = open((DriftBottle) Jobs.run(CommandID.LOAD_DRIFT, null));
		// Opening the bottle puts it in the history as one entry.
		assertEquals(1, history().size());

		comment.findViewById(R.id.action_back_btn).performClick();
		Jobs.settle();
		assertTrue(comment.isFinishing());
		assertEquals(0, history().size());
	}

	private static List<?> history() {
		// The history list is element 1 of the returned Object[].
		return (List<?>) ((Object[]) Jobs.run(CommandID.LOAD_DRIFT_HISTORY, new DriftHistoryParam(20, 0)))[1];
	}
}
