/*
 * Runs one quiz round through the real screens and then checks the ranking screen. A new user
 * opens a unit's detail screen and starts its quiz. The first question is answered correctly with
 * the answer looked up in the bundled quiz config, and the next question is left to time out. The
 * result popup then shows the score and award. The rank screen's English list is opened: clicking
 * a row starts the profile screen for that row's user, and the header's right button shows a
 * PopOverDialog. rightOption finds the answer by the shown sentence, so the test holds whichever
 * question comes first.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrotor.sociallanguage.vo.UserProfile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.util.Scanner;

import air.com.telrotor.sociallanguage.R;

@RunWith(RobolectricTestRunner.class)
public class QuizRankTest {

	/**
	 * The unit's quiz: a question from the quiz config is played, answered right, the next one
	 * runs out of time; the award (1046) shows in the result popup, which offers back and again.
	 * The rank (1093) then lists the player in the English list; a row opens the profile, the
	 * info button the popover.
	 */
	@Test
	public void quizThenRank() throws Exception {
		String me = Jobs.register("quiz@example.com");
		// The detail screen is built straight from an intent with the unit id and language extras,
		// without going through the learning map.
		UnitDetailActivity unit = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), UnitDetailActivity.class)
				.putExtra("unitId", "en_sl_1").putExtra("language", "en_US"));
		unit.findViewById(R.id.unit_detail_button_quiz).performClick();
		// The quiz screen is built from the intent the button click started, so it gets exactly
		// the extras the unit screen sends.
		QuizActivity quiz = Jobs.open(Jobs.started(unit, QuizActivity.class));

		ProgressBar clock = (ProgressBar) quiz.findViewById(R.id.quiz_progress);
		// A maximum of 3000 on the timer bar marks the first question as set up. Only then is its
		// sentence read.
		Jobs.until(() -> clock.getMax() == 3000);
		String sentence = ((TextView) quiz.findViewById(R.id.quiz_content_text)).getText().toString();
		String right = rightOption(sentence);
		// The right answer can be on either button, so the buttons' texts are compared instead of
		// assuming a position.
		Button top = (Button) quiz.findViewById(R.id.quiz_option_top);
		Button bottom = (Button) quiz.findViewById(R.id.quiz_option_bottom);
		(top.getText().toString().equals(right) ? top : bottom).performClick();

		// the next question plays, then its time runs out
		PopupWindow[] result = new PopupWindow[1];
		// The popup only shows once the second question's time has run out. The one-cell array
		// lets the lambda hand the found popup out, because a lambda may only capture effectively
		// final locals.
		Jobs.until(() -> {
			result[0] = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			return result[0] != null && result[0].isShowing();
		});
		Jobs.settle();
		// One correct answer gives the score "1". This is the new user's first score, so it counts
		// as a new record, with that title and a "+10" award.
		assertEquals(quiz.getString(R.string.quiz_new_record), ((TextView) result[0].getContentView()
				.findViewById(R.id.quiz_result_title)).getText().toString());
		assertEquals("1", ((TextView) result[0].getContentView().findViewById(R.id.quiz_result_your_score))
				.getText().toString());
		assertEquals("+10", ((TextView) result[0].getContentView().findViewById(R.id.quiz_result_award_new_record))
				.getText().toString());
		// "Again" must close the popup before the rank screen is opened.
		result[0].getContentView().findViewById(R.id.quiz_result_again).performClick();
		assertTrue(!result[0].isShowing());

		RankActivity rank = Jobs.open(new Intent(RuntimeEnvironment.getApplication(), RankActivity.class));
		// The English short tab selects the list that this quiz was played in.
		rank.findViewById(R.id.rank_en_short).performClick();
		Jobs.settle();
		ListView rows = (ListView) rank.findViewById(R.id.rank_list);
		shadowOf(rows).populateItems();
		assertTrue(shadowOf(rows).performItemClick(0));
		Intent profile = Jobs.started(rank, UserProfileActivity.class);
		// The started intent carries the clicked row's profile, whose user id must be the
		// registered user's.
		assertEquals(me, ((UserProfile) profile.getSerializableExtra("userProfile")).getUserId());
		rank.findViewById(R.id.action_right_btn).performClick();
		Dialog info = ShadowDialog.getLatestDialog();
		assertTrue(info instanceof PopOverDialog && info.isShowing());
	}

	/** The right option the quiz config gives for a sentence. */
	private static String rightOption(String sentence) throws Exception {
		// The whole asset is read in one go, because Scanner with the "\A" delimiter returns the
		// entire stream as a single token.
		InputStream in = RuntimeEnvironment.getApplication().getAssets().open("config/quiz_config_en.json");
		JSONArray quizzes = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		for (int i = 0; i < quizzes.length(); i++) {
			JSONObject quiz = quizzes.getJSONObject(i);
			// Sentences must match exactly, and the first matching entry wins.
			if (quiz.getString("quiz_sentence").equals(sentence)) {
				return quiz.getString("option_right");
			}
		}
		// If no entry has the shown sentence, the test fails and names that sentence.
		throw new AssertionError("no quiz " + sentence);
	}
}
