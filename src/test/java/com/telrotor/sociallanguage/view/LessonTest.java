package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import air.com.telrotor.sociallanguage.R;

@RunWith(RobolectricTestRunner.class)
public class LessonTest {

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * A unit's first lesson: each sentence is shown and played, read into the microphone and
	 * scored, next after each success; the complete screen submits the recordings (1052), shows
	 * the coins paid, and returns to the unit, which moves on to its next lesson.
	 */
	@Test
	public void learnLessonOfUnit() {
		Jobs.register("lesson@example.com");
		UnitDetailActivity unit = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), UnitDetailActivity.class)
				.putExtra("unitId", "en_sl_1").putExtra("language", "en_US"));
		ViewPager pages = (ViewPager) unit.findViewById(R.id.unit_detail_pager);
		Jobs.all(pages, R.id.unit_detail_pager_learn_btn).get(0).performClick();
		Jobs.settle();
		LessonDetailActivity lesson = Jobs.open(Jobs.started(unit, LessonDetailActivity.class));

		TextView text = (TextView) lesson.findViewById(R.id.lesson_detail_content_text);
		assertEquals("Hello!", text.getText().toString());
		assertEquals("1 / 3", ((TextView) lesson.findViewById(R.id.lesson_detail_sentence_progress)).getText().toString());
		Jobs.readAll(lesson, 1, 2, 3);
		assertEquals("How are you?", text.getText().toString());

		LessonCompleteActivity complete = Jobs.open(Jobs.started(lesson, LessonCompleteActivity.class));
		int coins = coins();
		complete.findViewById(R.id.lesson_complete_submit_btn).performClick();
		Jobs.settle();
		Dialog paid = ShadowDialog.getLatestDialog();
		assertEquals("-5", ((TextView) paid.findViewById(R.id.coin_award_coin)).getText().toString());
		assertEquals(coins - 5, coins());

		paid.findViewById(R.id.coin_award_ok).performClick();
		Jobs.settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// navigateUpTo has no task under Robolectric: the unit hears LM_LEARN_FINISH, reloads
		// (1041) and moves to the next lesson
		assertEquals(1, pages.getCurrentItem());
	}

	private static int coins() {
		return ((UserProfile) Jobs.run(CommandID.USER_PROFILE, ModelUtil.getMyUserId())).getCoin();
	}
}
