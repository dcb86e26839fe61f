/*
 * Checks each row of the More list: screens opened, the push switch stored in SharedPreferenceMD,
 * feedback sent through SubmitTextActivity, the update check before and after a release is set on
 * the backend, cache clearing and logout. Dialog answers are read through the latest shown
 * dialog's message view, and screenshots are saved only when the shots property is set.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.telrotor.sociallanguage.R;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telrotor.sociallanguage.TestServers;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.utils.StringUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MoreTest {

	/** Every row of More, its push switch, and the footer's logout (1006). */
	@Test
	public void rowsSwitchAndLogout() throws Exception {
		// A device has an ANDROID_ID (the device id logout sends), Robolectric none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric");
		Jobs.register("me@example.com");
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class, new Intent()).setup().get();
		ListView list = (ListView) more.findViewById(R.id.more_list);
		Jobs.shot(more.getWindow().getDecorView(), "more");

		// Row 3 holds the push switch and is tested apart from the rows that open screens.
		click(list, 0);
		assertTrue(Jobs.started(more, SelectLanugageActivity.class).getBooleanExtra("isTutorial", false));
		click(list, 1);
		Jobs.started(more, RankActivity.class);
		click(list, 2);
		Jobs.started(more, DriftBottleActivity.class);
		click(list, 4);
		assertEquals(more.getString(R.string.qa_title), Jobs.started(more, WebActivity.class).getStringExtra("title"));

		// The switch shows the stored state; each flip switches push and is shown again after a restart.
		CompoundButton push = (CompoundButton) list.getChildAt(3).findViewById(R.id.more_item_switch);
		boolean stored = SharedPreferenceMD.getPushEnabled();
		assertEquals(stored, push.isChecked());
		// Flipping twice ends on the stored value, so the preference is left as it was found; each
		// pass builds a fresh screen to show that the state is read back from storage.
		for (boolean on : new boolean[] {!stored, stored}) {
			// The switch is fetched again because the screen and list are replaced in every pass.
			push = (CompoundButton) list.getChildAt(3).findViewById(R.id.more_item_switch);
			push.performClick();
			assertEquals(on, SharedPreferenceMD.getPushEnabled());
			more = Robolectric.buildActivity(MoreActivity.class, new Intent()).setup().get();
			list = (ListView) more.findViewById(R.id.more_list);
			assertEquals(on, ((CompoundButton) list.getChildAt(3).findViewById(R.id.more_item_switch)).isChecked());
		}

		click(list, 5);
		Intent feedback = Jobs.started(more, SubmitTextActivity.class);
		SubmitTextActivity submit = Robolectric.buildActivity(SubmitTextActivity.class, feedback).setup().get();
		((EditText) submit.findViewById(R.id.report_edit)).setText("More lessons, please");
		submit.findViewById(R.id.action_right_btn).performClick();
		Jobs.settle();
		assertEquals(submit.getString(R.string.feedback_received), message());

		// With no release set on the backend yet, the check reports that the app is up to date.
		click(list, 6);
		Jobs.settle();
		assertEquals(more.getString(R.string.check_update_already_new), message());
		// The release notes carry HTML, and the dialog must show only their text, without the
		// tags.
		TestServers.backend().setRelease("9.0", "<b>Faster lessons</b>", false, new byte[] {1, 2, 3});
		click(list, 6);
		Jobs.settle();
		assertEquals("Faster lessons", message());
		Jobs.shot(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "more-update");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling delivers the button's handler, which starts a view intent for the apk.
		shadowOf(Looper.getMainLooper()).idle();
		Intent download = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertTrue(download.getDataString(), download.getDataString().endsWith(".apk"));

		click(list, 7);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Jobs.settle();
		assertEquals(more.getString(R.string.clear_cache_finish), message());

		// Scrolling to the last position before the footer's logout button is clicked; click is
		// not used after this, since its child index matches the position only while the list is
		// unscrolled.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		more.findViewById(R.id.more_logout).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent welcome = Jobs.started(more, WelcomeActivity.class);
		// The flags must be exactly these two, so any other flag on the intent fails.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, welcome.getFlags());
		Jobs.settle();
		assertTrue(StringUtil.isEmpty(SharedPreferenceMD.getChatToken()));
	}

	/**
	 * Passes the child at the same index as the position, which holds only while the list's first
	 * row is at the top.
	 */
	private static void click(ListView list, int position) {
		list.performItemClick(list.getChildAt(position), position, 0);
	}

	/**
	 * Reads the text of the most recently shown dialog's message view, which must be an
	 * AlertDialog.
	 */
	private static String message() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}
}
