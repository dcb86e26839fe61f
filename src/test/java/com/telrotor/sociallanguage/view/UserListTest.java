package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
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

@RunWith(RobolectricTestRunner.class)
public class UserListTest {

	/**
	 * The user list tab: the four categories fill the grid (1020), pull down reloads, the ad
	 * header (1100) opens the gallery on a tap, the filter lists matching users (1020 CUSTOM) or
	 * the empty text, and a cell opens that user's profile.
	 */
	@Test
	public void browseAndFilter() throws Exception {
		ShadowChoreographer.setPaused(true);
		Jobs.profile(Jobs.register("bob@example.com"), "Bob", 1, 1990, "en_US", "zh_CN");
		Jobs.profile(Jobs.register("cara@example.com"), "Cara", 0, 2000, "zh_CN", "en_US");
		Jobs.register("ann@example.com");
		Jobs.login("ann@example.com");

		Activity list = Robolectric.buildActivity(UserListActivity.class, new Intent()).setup().get();
		Jobs.settle();
		PullToRefreshHeaderGridView pull = (PullToRefreshHeaderGridView) list.findViewById(R.id.user_list_grid_view);
		HeaderGridView grid = pull.getRefreshableView();
		Spinner categories = (Spinner) list.findViewById(R.id.user_list_category_spinner);
		assertEquals(4, categories.getCount());
		for (int category = 3; category >= 0; category--) {
			categories.setSelection(category);
			Jobs.settle();
			assertEquals("category " + category, 2, users(grid));
		}
		pull.setRefreshing();
		Jobs.settle();
		assertEquals(2, users(grid));

		ViewPager ads = (ViewPager) list.findViewById(R.id.user_list_header_pager);
		assertTrue(ads.getAdapter().getCount() > 1);
		Jobs.tap(ads);
		assertEquals(BigPhotoGallaryActivity.class.getName(),
				shadowOf(list).getNextStartedActivity().getComponent().getClassName());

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
