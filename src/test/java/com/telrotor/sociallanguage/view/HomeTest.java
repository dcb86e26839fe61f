/*
 * One Robolectric test covers TabHomeActivity after login, with RealTabs shadows in place of the
 * default ones for the tab classes. Setup goes through the services: bob submits a recorded lesson
 * and follows ann, ann logs in, and a RongIM text from bob arrives before the home screen is
 * built. The test then checks the order of the login dialogs, the Me and chat badges, tab
 * switching, the profile gate on Learning Map and the back-twice exit. That exit is detected by a
 * helper that briefly installs a SecurityManager.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import air.com.telrotor.sociallanguage.R;

import com.telrotor.sociallanguage.service.SubmitFollowService;
import com.telrotor.sociallanguage.service.SubmitLessonService;

import io.rong.imkit.RongIM;
import io.rong.message.TextMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabs.Host.class, RealTabs.Spec.class, RealTabs.Group.class, RealTabs.Tab.class, RealTabs.Manager.class})
public class HomeTest {

	/**
	 * After login the home screen asks the login award (CoinDialog), then shows the drift bottle
	 * another user's learn became; the Me tab shows one unread feed (a follow) and the chat button
	 * one unread message. The tabs switch; Learning Map with an incomplete profile asks to complete
	 * it; back twice leaves.
	 */
	@Test
	public void homeAfterLogin() throws Exception {
		// While the choreographer is paused, frame callbacks are held back, so nothing
		// frame-driven advances on its own.
		ShadowChoreographer.setPaused(true);
		String[] ann = Jobs.otherUser("ann@example.com");
		String[] bob = Jobs.otherUser("bob@example.com");
		Jobs.profile(bob, "Bob", 1, 1990, "en_US", "zh_CN");
		// The asset is copied to a file so it can be submitted as bob's recording.
		String record = Jobs.copyAsset("audios/quiz/en_sl_1_1_2.amr", "record_bob_learn.amr").getPath();
		// A resultCode of 0 means the lesson was accepted. This learn is what later shows up as
		// ann's drift bottle.
		assertEquals(0, new SubmitLessonService().request(bob[0], bob[1], "LEARNLESSON", "en_sl_1_1", null, null,
				Collections.singletonList(record), "en_US", "en_sl_1").resultCode);
		// Bob's follow of ann is the single unread feed counted on the Me tab badge.
		assertEquals(0, new SubmitFollowService().request(bob[0], bob[1], ann[0], true).resultCode);
		Jobs.login("ann@example.com");
		Jobs.settle();
		// The message arrives before the home screen is built, so the chat badge must count it at
		// startup.
		RongIM.getInstance().getRongIMClient().receive(bob[0], TextMessage.obtain("hi"));

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabHomeActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		TabHomeActivity home = Robolectric.buildActivity(TabHomeActivity.class, intent).setup().get();
		Jobs.settle();
		TabHost tabs = home.getTabHost();
		// The home screen opens on the user list.
		assertEquals(UserListActivity.class, home.getCurrentActivity().getClass());

		Dialog coin = ShadowDialog.getLatestDialog();
		assertTrue(coin instanceof CoinDialog && coin.isShowing());
		assertEquals("+10", ((TextView) coin.findViewById(R.id.coin_award_coin)).getText().toString());
		// Closing the coin dialog brings up the bottle dialog, so the next latest dialog must be
		// the bottle.
		coin.findViewById(R.id.coin_award_ok).performClick();
		Dialog bottle = ShadowDialog.getLatestDialog();
		assertTrue(bottle instanceof DriftBottleDialog && bottle.isShowing());
		bottle.findViewById(R.id.drift_dialog_close).performClick();
		Jobs.settle();
		assertFalse(bottle.isShowing());

		// Tab index 3 is Me, as the tab switch further down confirms.
		Button meBadge = (Button) tabs.getTabWidget().getChildTabViewAt(3).findViewById(R.id.tab_badge);
		assertEquals(View.VISIBLE, meBadge.getVisibility());
		assertEquals("1", meBadge.getText().toString());
		Button chatBadge = (Button) home.findViewById(R.id.tab_chat_badge);
		assertEquals(View.VISIBLE, chatBadge.getVisibility());
		assertEquals("1", chatBadge.getText().toString());

		// Learning Map with an incomplete profile: the blurred reminder, then the profile form.
		Jobs.tap(tabs.getTabWidget().getChildTabViewAt(1));
		// The tap on Learning Map, tab 1, leaves the current tab at 0, because the reminder blocks
		// the switch.
		assertEquals(0, tabs.getCurrentTab());
		Dialog remind = ShadowDialog.getLatestDialog();
		assertTrue(remind instanceof ProfileRemindDialog && remind.isShowing());
		// The button id is used exactly as it is spelled in the layout.
		remind.findViewById(R.id.ecit_profile).performClick();
		Jobs.started(home, CompleteProfileDialogActivity.class);

		Jobs.tap(tabs.getTabWidget().getChildTabViewAt(3));
		assertEquals(MeActivity.class, home.getCurrentActivity().getClass());
		Jobs.tap(tabs.getTabWidget().getChildTabViewAt(4));
		assertEquals(MoreActivity.class, home.getCurrentActivity().getClass());
		// Chat is a separate button, not a tab, and it shows it is active through its selected
		// state.
		home.findViewById(R.id.tab_home_chat_btn).performClick();
		assertEquals(ChatActivity.class, home.getCurrentActivity().getClass());
		assertTrue(home.findViewById(R.id.tab_home_chat_btn).isSelected());
		Jobs.tap(tabs.getTabWidget().getChildTabViewAt(0));
		assertEquals(UserListActivity.class, home.getCurrentActivity().getClass());
		Jobs.settle();

		// Once the profile is complete, Learning Map opens.
		Jobs.completeProfile("Ann");
		// With the profile now complete, the same tap switches to the map.
		Jobs.tap(tabs.getTabWidget().getChildTabViewAt(1));
		assertEquals(LearningMapActivity.class, home.getCurrentActivity().getClass());
		Jobs.settle();

		// The first back press only shows the toast. The second press happens inside exits.
		home.onBackPressed();
		assertEquals(home.getString(R.string.back_twice_exit), ShadowToast.getTextOfLatestToast());
		assertTrue(exits(home));
	}

	/** Presses back (the second time) and reports whether the app asked to end the process. */
	@SuppressWarnings("removal")
	private static boolean exits(TabHomeActivity home) {
		// The current manager is saved and restored in finally, so later code does not run with
		// the exit-blocking one.
		SecurityManager old = System.getSecurityManager();
		// checkPermission allows everything, so only checkExit interferes. It turns a System.exit
		// call into an exception thrown inside onBackPressed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			home.onBackPressed();
			// Returning normally means no exit was requested.
			return false;
		} catch (SecurityException e) {
			return true;
		} finally {
			System.setSecurityManager(old);
		}
	}
}
