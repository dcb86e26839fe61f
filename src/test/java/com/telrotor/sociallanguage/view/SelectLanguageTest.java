/*
 * Checks that both language pickers add a language and that the server keeps it. addLanguage does
 * the round trip through SelectLanugageActivity. It builds the picker from the intent the caller
 * started, taps a language and OK, waits for the picker to finish, and feeds its result back to
 * the caller as the platform would. The test uses it once from the learning map and once from
 * MeActivity's lessons page, each time expecting the pager to grow from one page to two. It then
 * reads the language summary from the server.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import air.com.telrotor.sociallanguage.R;

import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadUserLanguageSummaryService;
import com.telrotor.sociallanguage.vo.UserLanguageSummary;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectLanguageTest {

	/** Answers caller's language picker: adds the language at layoutId, OK (1030); returns the result to caller. */
	private static void addLanguage(Activity caller, int layoutId) {
		// This must follow the click that started the picker, because getNextStartedActivity takes
		// the next intent from the caller's queue.
		Intent started = shadowOf(caller).getNextStartedActivity();
		final SelectLanugageActivity picker =
				Robolectric.buildActivity(SelectLanugageActivity.class, started).setup().get();
		picker.findViewById(layoutId).performClick();
		picker.findViewById(R.id.select_language_ok).performClick();
		// The result code and intent are only read once the picker is finishing.
		Jobs.until(picker::isFinishing);
		shadowOf(caller).receiveResult(started, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	/**
	 * The learning map's "+" adds English to the languages I learn, the lessons page's "+" Chinese
	 * to those I teach; each screen takes the list back and the server keeps it.
	 */
	@Test
	public void learnAndTeachLanguagesAdded() throws Exception {
		String me = Jobs.register("languages@example.com");
		Jobs.completeProfile("Lena"); // teaches en_US, learns zh_CN

		LearningMapActivity map = Robolectric.buildActivity(LearningMapActivity.class, new Intent()).setup().get();
		final ViewPager learn = (ViewPager) map.findViewById(R.id.learning_map_language_pager);
		// The completed profile gives exactly one learned language before the add.
		Jobs.until(() -> learn.getAdapter().getCount() == 1);
		map.findViewById(R.id.learning_map_lesson_add_btn).performClick();
		addLanguage(map, R.id.select_language_en_layout);
		assertEquals(2, learn.getAdapter().getCount());

		MeActivity lessons = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		((ViewPager) lessons.findViewById(R.id.me_pager)).setCurrentItem(2);
		final ViewPager teach = (ViewPager) lessons.findViewById(R.id.user_profile_lesson_pager);
		// The adapter stays null until the lessons page has loaded, so it is checked before its
		// count.
		Jobs.until(() -> teach.getAdapter() != null && teach.getAdapter().getCount() == 1);
		lessons.findViewById(R.id.user_profile_lesson_add_btn).performClick();
		addLanguage(lessons, R.id.select_language_zh_layout);
		assertEquals(2, teach.getAdapter().getCount());

		// The user's own id is both the requester and the target of the summary.
		UserLanguageSummary summary = (UserLanguageSummary) new LoadUserLanguageSummaryService()
				.request(me, ModelUtil.getSession(), me).data;
		assertEquals(2, summary.learnLanguages.size());
		assertEquals(2, summary.teachLanguages.size());
	}
}
