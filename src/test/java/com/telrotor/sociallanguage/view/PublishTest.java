package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.sociallanguage.command.param.UnitParam;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.vo.UnitData;
import com.telrotor.sociallanguage.vo.UserLessonIntro;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import air.com.telrotor.sociallanguage.R;

/** A teacher publishes a lesson of a unit; then a learner learns it. One JVM: the second uses the first's lesson. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PublishTest {
	private static String teacher;

	@After
	public void quiet() {
		ShadowAudioRecord.clearSource();
	}

	/**
	 * On the own lessons page (Me, third page) the teach language's first unit opens its own
	 * lessons (1061 PUBLISHLESSON): a lesson is recorded and submitted (1052 PUBLISHLESSON), which
	 * earns coins; back on the list it is published, and opens its history (1062, 1050, 1051),
	 * which offers to record again.
	 */
	@Test
	public void a_publishAndReplay() throws Exception {
		teacher = Jobs.register("teacher@example.com");
		Jobs.completeProfile("Tom"); // teaches en_US; a unit opens only for a complete profile
		MeActivity me = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		((ViewPager) me.findViewById(R.id.me_pager)).setCurrentItem(2);
		Jobs.until(() -> me.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.me_pager + ":2") instanceof UserProfileLessonFragment);
		ViewPager languages = (ViewPager) me.findViewById(R.id.user_profile_lesson_pager);
		ListView units = (ListView) me.findViewById(R.id.user_profile_lesson_list);
		Jobs.until(() -> languages.getAdapter().getCount() == 1 && units.getAdapter().getCount() > 0);
		shadowOf(units).populateItems();
		assertTrue(shadowOf(units).performItemClick(0));
		Intent unit = Jobs.started(me, UserLessonListActivity.class);
		assertEquals("en_US", ((UnitData) unit.getSerializableExtra("unitData")).getLanguage());
		ActivityController<UserLessonListActivity> screen =
				Robolectric.buildActivity(UserLessonListActivity.class, unit).setup();
		UserLessonListActivity list = screen.get();
		Jobs.settle();
		ListView rows = (ListView) list.findViewById(R.id.user_lesson_list_list);
		shadowOf(rows).populateItems();
		assertTrue(shadowOf(rows).performItemClick(0));
		LessonDetailActivity record = Jobs.open(Jobs.started(list, LessonDetailActivity.class));
		Jobs.readAll(record, 4, 4, 4);

		LessonCompleteActivity done = Jobs.open(Jobs.started(record, LessonCompleteActivity.class));
		int coins = coins(teacher);
		done.findViewById(R.id.lesson_complete_submit_btn).performClick();
		Jobs.settle();
		Dialog award = ShadowDialog.getLatestDialog();
		assertEquals("+5", ((TextView) award.findViewById(R.id.coin_award_coin)).getText().toString());
		assertEquals(coins + 5, coins(teacher));
		award.findViewById(R.id.coin_award_ok).performClick();

		// back on the list, which reloads when it starts again
		screen.pause().stop().restart().start().resume();
		Jobs.settle();
		shadowOf(rows).populateItems();
		UserLessonIntro published = (UserLessonIntro) rows.getAdapter().getItem(0);
		assertTrue(published.getPublishId() != null);
		shadowOf(rows).performItemClick(0);
		LessonHistoryAcitivity history = Jobs.open(Jobs.started(list, LessonHistoryAcitivity.class));
		history.findViewById(R.id.learn_history_record_btn).performClick();
		Jobs.started(history, LessonDetailActivity.class);
	}

	/**
	 * Another user's lessons of the unit (1061 LEARN_FROM_USER): the published lesson passes the
	 * coin check (1029), plays the teacher's recordings (1062 PUBLISHLESSON), and its submit
	 * (1052 LEARNLESSON with owner and publish id) pays the lesson's price.
	 */
	@Test
	public void b_learnUsersLesson() {
		Jobs.register("learner@example.com");
		UserLessonListActivity list = Jobs.open(unitIntent(teacher));
		ListView rows = (ListView) list.findViewById(R.id.user_lesson_list_list);
		shadowOf(rows).populateItems();
		assertTrue(shadowOf(rows).performItemClick(0));
		Jobs.settle();
		LessonDetailActivity lesson = Jobs.open(Jobs.started(list, LessonDetailActivity.class));
		Jobs.readAll(lesson, 4, 4, 4);

		LessonCompleteActivity done = Jobs.open(Jobs.started(lesson, LessonCompleteActivity.class));
		done.findViewById(R.id.user_lesson_complete_submit_btn).performClick();
		Jobs.settle();
		Dialog paid = ShadowDialog.getLatestDialog();
		assertEquals("-10", ((TextView) paid.findViewById(R.id.coin_award_coin)).getText().toString());
	}

	/** UserLessonList for the owner's first publishing unit, as the lessons page opens it. */
	@SuppressWarnings("unchecked")
	private static Intent unitIntent(String owner) {
		UnitParam param = new UnitParam();
		param.language = "en_US";
		param.unitCategory = 1;
		Bundle extras = new Bundle();
		extras.putSerializable("unitData", ((List<UnitData>) Jobs.run(CommandID.LOAD_LM_UNIT_DATA, param)).get(0));
		extras.putSerializable("userProfile", (UserProfile) Jobs.run(CommandID.USER_PROFILE, owner));
		return new Intent(RuntimeEnvironment.getApplication(), UserLessonListActivity.class).putExtras(extras);
	}

	/** The server tells a user's coins to that user only. */
	private static int coins(String user) {
		return ((UserProfile) Jobs.run(CommandID.USER_PROFILE, user)).getCoin();
	}
}
