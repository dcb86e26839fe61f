/*
 * A single Robolectric test, rendered in native graphics mode, follows the drift-bottle flow from
 * both the main screen and the history screen. Three recorded lessons by another user supply three
 * bottles. The signed-in user is reminded to complete the profile, then closes one bottle, opens
 * one and fetches one from the empty history. Jobs.settle runs between steps so pending work can
 * finish before the latest dialog or started intent is read. Jobs.shot captures the dialog and the
 * history screen.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import air.com.telrotor.sociallanguage.R;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.vo.DriftBottle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DriftBottleTest {

	/**
	 * Another user learned a lesson three times with recordings: three bottles. The first is
	 * closed (1092), the second opened into CommentActivity; the history (1096) lists it, a pull
	 * reloads it, and once it is gone its empty text fetches the third (1091).
	 */
	@Test
	public void getCloseOpenAndHistory() throws Exception {
		ShadowChoreographer.setPaused(true); // the bottle bobs for ever
		Jobs.register("me@example.com");
		String[] other = Jobs.otherUser("other@example.com");
		// Three learns give three bottles: one to close, one to open and one fetched later from
		// the empty history.
		for (int i = 0; i < 3; i++) {
			Jobs.learnWithRecordings(other);
		}

		DriftBottleActivity drift = Robolectric.buildActivity(DriftBottleActivity.class, new Intent()).setup().get();
		View get = drift.findViewById(R.id.drift_bottle_btn);
		// Before the profile is complete, the get button shows ProfileRemindDialog instead of a
		// bottle, and the cross closes it.
		get.performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProfileRemindDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.complete_cross).performClick();

		Jobs.completeProfile("Rita");
		get.performClick();
		Jobs.settle();
		Dialog first = ShadowDialog.getLatestDialog();
		assertTrue(first instanceof DriftBottleDialog);
		String title = ((TextView) first.findViewById(R.id.drift_dialog_title)).getText().toString();
		// The title is passed as the assertion message, so a failure shows what was displayed.
		assertTrue(title, title.contains(drift.getString(R.string.language_english)));
		Jobs.shot(first.getWindow().getDecorView(), "drift-dialog");
		first.findViewById(R.id.drift_dialog_close).performClick();
		Jobs.settle();

		get.performClick();
		Jobs.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.drift_dialog_open).performClick();
		Intent comment = Jobs.started(drift, CommentActivity.class);
		// The opened bottle travels to CommentActivity as a serializable extra, and its id and
		// learn id are reused later in the test.
		DriftBottle second = (DriftBottle) comment.getSerializableExtra("newBottle");
		assertEquals(other[0], second.getUserId());
		assertTrue(comment.getBooleanExtra("isDriftingBottle", false));

		drift.findViewById(R.id.drift_my_bottle_btn).performClick();
		Intent historyIntent = Jobs.started(drift, DriftBottleHistoryActivity.class);
		DriftBottleHistoryActivity history =
				Robolectric.buildActivity(DriftBottleHistoryActivity.class, historyIntent).setup().get();
		Jobs.settle();
		PullToRefreshListView list = (PullToRefreshListView) history.findViewById(R.id.bottle_history_list);
		ListView rows = list.getRefreshableView();
		// Header and footer views are subtracted from the adapter count, so only data rows are
		// counted: one, for the opened bottle.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		Jobs.shot(history.getWindow().getDecorView(), "drift-history");
		// Position 1 skips one header view, which makes it the first data row.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Intent row = Jobs.started(history, CommentActivity.class);
		assertEquals(second.getLearnId(), row.getStringExtra("learnId"));
		// A history row opens CommentActivity by learn id alone, without the bottle object.
		assertFalse(row.hasExtra("newBottle"));

		// The bottle goes back to sea (as CommentActivity's back does): a pull shows the history empty.
		Jobs.run(CommandID.SUBMIT_DRIFT_DISCARD, second.getBottleId());
		// The history does not change by itself after the discard, so a pull is needed to reload
		// it.
		Jobs.pullDown(list);
		Jobs.settle();
		assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		View empty = rows.getEmptyView();
		assertEquals(history.getString(R.string.bottle_history_empty), ((TextView) empty).getText().toString());
		assertTrue(empty.isShown());

		// A tap on the empty text fetches a new bottle, which is the third learn.
		empty.performClick();
		Jobs.settle();
		Dialog third = ShadowDialog.getLatestDialog();
		assertTrue(third instanceof DriftBottleDialog);
		// The third bottle's open button must show some text other than the OK string.
		assertNotEquals(history.getString(R.string.ok), ((Button) third.findViewById(R.id.drift_dialog_open)).getText().toString());
	}
}
