package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import air.com.telrotor.sociallanguage.R;

import com.telrotor.sociallanguage.view.base.HeaderGridView;
import com.telrotor.sociallanguage.view.base.PullToRefreshHeaderGridView;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserListTest {
	/**
	 * The users the stand-in seeds at start (Emma teaching English, 李明 Chinese): online and listed
	 * too, but with no age they fall out of the filter (it always sends a minimum age).
	 */
	private static final int TUTORS = 2;

	/**
	 * The user list tab: the four categories fill the grid (1020), pull down reloads, the ad
	 * header (1100) opens the gallery on a tap, the filter lists matching users (1020 CUSTOM) or
	 * the empty text; pull up loads the next page.
	 */
	@Test
	public void browseAndFilter() throws Exception {
		ShadowChoreographer.setPaused(true);
		Jobs.profile(Jobs.otherUser("bob@example.com"), "Bob", 1, 1990, "en_US", "zh_CN");
		Jobs.profile(Jobs.otherUser("cara@example.com"), "Cara", 0, 2000, "zh_CN", "en_US");
		Jobs.register("ann@example.com");

		Activity list = Robolectric.buildActivity(UserListActivity.class, new Intent()).setup().get();
		Jobs.settle();
		PullToRefreshHeaderGridView pull = (PullToRefreshHeaderGridView) list.findViewById(R.id.user_list_grid_view);
		HeaderGridView grid = pull.getRefreshableView();
		Spinner categories = (Spinner) list.findViewById(R.id.user_list_category_spinner);
		assertEquals(4, categories.getCount());
		for (int category = 3; category >= 0; category--) {
			categories.setSelection(category);
			Jobs.settle();
			assertEquals("category " + category, 2 + TUTORS, users(grid));
		}
		pull.setRefreshing();
		Jobs.settle();
		assertEquals(2 + TUTORS, users(grid));

		ViewPager ads = (ViewPager) list.findViewById(R.id.user_list_header_pager);
		assertTrue(ads.getAdapter().getCount() > 1);
		Jobs.tap(ads);
		Jobs.started(list, BigPhotoGallaryActivity.class);

		list.findViewById(R.id.user_list_filter).performClick();
		Dialog filter = ShadowDialog.getLatestDialog();
		filter.findViewById(R.id.filter_language_en_btn).performClick();
		filter.findViewById(R.id.filter_ok_btn).performClick();
		Jobs.settle();
		assertEquals(1, users(grid));
		assertEquals("Bob", ((UserProfile) grid.getAdapter().getItem(grid.getHeaderViewCount() * grid.getNumColumns())).getNickname());

		list.findViewById(R.id.user_list_filter).performClick();
		((EditText) filter.findViewById(R.id.filter_nickname)).setText("nobody");
		filter.findViewById(R.id.filter_ok_btn).performClick();
		Jobs.settle();
		assertEquals(0, users(grid));
		TextView empty = (TextView) grid.getEmptyView();
		assertEquals(list.getString(R.string.user_list_filter_empty), empty.getText().toString());
		assertTrue(empty.isShown());

		// More online users than a page (about two screens): scrolled to the end, pull up fetches the rest.
		for (int i = 0; i < 16; i++) {
			Jobs.otherUser("user" + i + "@example.com");
		}
		categories.setSelection(2);
		Jobs.settle();
		assertTrue(users(grid) < 18 + TUTORS);
		grid.setSelection(grid.getAdapter().getCount() - 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		pullUp(pull);
		Jobs.settle();
		assertEquals(18 + TUTORS, users(grid));
	}

	/** A finger drags the grid up by half its height and lets go, as at the end of the list. */
	private static void pullUp(View view) {
		long now = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() * 0.8f;
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, MotionEvent.ACTION_MOVE, x, y - view.getHeight() * 0.05f * i, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 250, MotionEvent.ACTION_UP, x, y - view.getHeight() * 0.5f, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Users in the grid, without the header row. */
	private static int users(HeaderGridView grid) {
		ListAdapter adapter = grid.getAdapter();
		int n = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof UserProfile) {
				n++;
			}
		}
		return n;
	}
}
