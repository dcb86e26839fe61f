package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import air.com.telrotor.sociallanguage.R;

@RunWith(RobolectricTestRunner.class)
public class LearningMapTest {

	/**
	 * The map places the units of the first learn language, only the first unlocked and showing
	 * its progress; "+" offers more languages; a unit opens its detail, whose lesson pages offer
	 * "learn", which checks the coins (1029) and opens the lesson.
	 */
	@Test
	public void mapUnitLesson() {
		Jobs.register("map@example.com");
		LearningMapActivity map = Robolectric.buildActivity(LearningMapActivity.class).setup().get();
		Jobs.settle();

		List<View> icons = Jobs.all(map.getWindow().getDecorView(), R.id.lm_icon_btn);
		assertEquals(4, icons.size());
		assertTrue(icons.get(0).isEnabled());
		assertFalse(icons.get(1).isEnabled());
		assertEquals(View.VISIBLE, ((View) icons.get(0).getParent()).findViewById(R.id.lm_icon_progress).getVisibility());

		map.findViewById(R.id.learning_map_lesson_add_btn).performClick();
		Jobs.started(map, SelectLanugageActivity.class);

		icons.get(0).performClick();
		UnitDetailActivity unit = Jobs.open(Jobs.started(map, UnitDetailActivity.class));
		ViewPager pages = (ViewPager) unit.findViewById(R.id.unit_detail_pager);
		assertEquals(2, pages.getAdapter().getCount());

		Jobs.all(pages, R.id.unit_detail_pager_learn_btn).get(0).performClick();
		Jobs.settle();
		Jobs.started(unit, LessonDetailActivity.class);
	}
}
