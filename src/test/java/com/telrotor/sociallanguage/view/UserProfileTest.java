/*
 * Walks through another user's profile as the signed-in user. During setup, two users get full
 * profiles. One of them sends a chat invite to a third account, which then logs in and completes
 * its profile. open builds UserProfileActivity the way a grid cell does and settles twice for its
 * chained loads. server reads a profile back through LoadUserProfileService to prove a click
 * reached the server. message reads the latest alert dialog's text. All steps share one profile
 * screen, so their order matters: the follow is what makes the contacts page show one follower,
 * and the same button later unfollows.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;

import air.com.telrotor.sociallanguage.R;

import com.handmark.pulltorefresh.library.PullToRefreshCustomGridView;
import com.telrotor.sl.recAndAmr.AudioPlayManager;
import com.telrotor.sociallanguage.command.param.ChatInviteParam;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.service.LoadUserProfileService;
import com.telrotor.sociallanguage.service.SubmitChatInviteService;
import com.telrotor.sociallanguage.vo.ChatStatus;
import com.telrotor.sociallanguage.vo.UserProfile;

import io.rong.imkit.RongIM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {

	/**
	 * Another user's profile opened from a grid cell: photos (1021, 1022) and the gallery, the
	 * intro (1051) played, follow (1027), a chat invite (1031); the lessons page pokes (1028, then
	 * 601); the contacts page (1024); a report (1081); unfollow. Invited by her, the chat button
	 * accepts.
	 */
	@Test
	public void anotherUsersProfile() throws Exception {
		ShadowChoreographer.setPaused(true);
		String[] bob = Jobs.otherUser("bob@example.com");
		Jobs.profile(bob, "Bob", 1, 1990, "en_US", "zh_CN");
		String[] cara = Jobs.otherUser("cara@example.com");
		Jobs.profile(cara, "Cara", 0, 2000, "zh_CN", "en_US");
		String[] ann = Jobs.otherUser("ann@example.com");
		ChatInviteParam invite = new ChatInviteParam();
		invite.category = "INVITE";
		invite.targetUserId = ann[0];
		// The invite goes out before the target account logs in, so the inviter's profile later
		// opens in the invited state.
		assertEquals(0, new SubmitChatInviteService().request(cara[0], cara[1], invite).resultCode);
		// From here on, ModelUtil's id and session belong to the invited account, and every
		// server() call uses them.
		Jobs.login("ann@example.com");
		Jobs.completeProfile("Ann");

		Activity profile = open(bob[0], "Bob");
		ViewGroup photos = (ViewGroup) ((ViewGroup) profile.findViewById(R.id.user_profile_photo_list)).getChildAt(0);
		// The profile's photo row has two cells, and clicking the second opens the gallery.
		assertEquals(2, photos.getChildCount());
		photos.getChildAt(1).performClick();
		Jobs.started(profile, BigPhotoGallaryActivity.class);

		// The intro arrived (1051) and plays through AudioPlayManager's SoundPool.
		View intro = profile.findViewById(R.id.user_profile_self_intro_btn);
		assertTrue(intro.isEnabled());
		intro.performClick();
		assertTrue(intro.isSelected());
		// The file AudioPlayManager loaded must hold the same bytes as the intro recording cached
		// for the profile.
		String loaded = ReflectionHelpers.getField(AudioPlayManager.getInstance(), "m_sBackfile");
		assertArrayEquals(Files.readAllBytes(new File(profile.getCacheDir(), "record_Bob.amr").toPath()),
				Files.readAllBytes(new File(loaded).toPath()));
		SoundPool pool = ReflectionHelpers.getField(AudioPlayManager.getInstance(), "soundPool");
		// Robolectric's SoundPool does not load by itself: notifyPathLoaded fires the load
		// callback, after which the path must have been played.
		shadowOf(pool).notifyPathLoaded(loaded, true);
		assertTrue(shadowOf(pool).wasPathPlayed(loaded));
		// Two seconds of main-looper time let the playback end, which clears the button's selected
		// state.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(intro.isSelected());

		Button follow = (Button) profile.findViewById(R.id.user_profile_follow_btn);
		follow.performClick();
		Jobs.settle();
		// Follow state is checked on the server rather than on the button.
		assertTrue(server(bob[0]).isFollowing());

		Button chat = (Button) profile.findViewById(R.id.user_profile_chat_btn);
		chat.performClick();
		Jobs.settle();
		// After the invite, the button shows the submitted text and the server reports INVITING.
		assertEquals(profile.getString(R.string.user_profile_invite_submitted), chat.getText().toString());
		assertEquals(ChatStatus.INVITING, server(bob[0]).getChatStatus());

		ViewPager pager = (ViewPager) profile.findViewById(R.id.user_profile_pager);
		pager.setCurrentItem(1);
		Jobs.settle();
		View poke = profile.findViewById(R.id.user_profile_lesson_poke_layout);
		assertTrue(poke.isShown());
		poke.performClick();
		Jobs.settle();
		// The first poke is accepted, and a second poke straight after it is refused as too
		// frequent.
		assertEquals(profile.getString(R.string.user_lesson_poke_got), message());
		poke.performClick();
		Jobs.settle();
		assertEquals(profile.getString(R.string.user_lesson_poke_frequent), message());
		ShadowDialog.getLatestDialog().dismiss();

		pager.setCurrentItem(2);
		Jobs.settle();
		Button followers = (Button) profile.findViewById(R.id.user_profile_contacts_follower_btn);
		// "(1)" is the signed-in user, the only follower, added by the follow above.
		assertEquals(profile.getString(R.string.user_contacts_follower) + "(1)", followers.getText().toString());
		GridView followerGrid = ((PullToRefreshCustomGridView) profile.findViewById(R.id.user_profile_contacts_follower_grid)).getRefreshableView();
		assertEquals("Ann", ((UserProfile) followerGrid.getAdapter().getItem(0)).getNickname());

		profile.findViewById(R.id.action_right_btn).performClick();
		Intent report = Jobs.started(profile, SubmitTextActivity.class);
		// The report screen is built from the intent the right header button started. Its own
		// right button submits the text.
		Activity submit = Robolectric.buildActivity(SubmitTextActivity.class, report).setup().get();
		((EditText) submit.findViewById(R.id.report_edit)).setText("Spam in his bio");
		submit.findViewById(R.id.action_right_btn).performClick();
		Jobs.settle();
		assertEquals(submit.getString(R.string.user_profile_report_ok), message());

		pager.setCurrentItem(0);
		Jobs.settle();
		// The same follow button toggles back to unfollow.
		follow.performClick();
		Jobs.settle();
		assertFalse(server(bob[0]).isFollowing());

		// Cara invited Ann: her chat button asks, and accepting makes them friends.
		Activity caras = open(cara[0], "Cara");
		Button caraChat = (Button) caras.findViewById(R.id.user_profile_chat_btn);
		// The invite sent during setup makes this profile's chat button ask to accept.
		assertEquals(caras.getString(R.string.user_profile_be_invited), caraChat.getText().toString());
		caraChat.performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask instanceof PopUpDialog && ask.isShowing());
		// The positive button accepts the invite.
		ask.findViewById(R.id.popup_btn_positive).performClick();
		Jobs.settle();
		assertEquals(ChatStatus.FRIEND, server(cara[0]).getChatStatus());
		assertEquals(caras.getString(R.string.user_profile_chat), caraChat.getText().toString());

		// Not connected to chat yet: the chat token comes first (1032), and its loading dialog closes.
		ReflectionHelpers.setStaticField(RongIM.class, "sInstance", null);
		caraChat.performClick();
		Jobs.settle();
		// The latest dialog is the loading dialog, which must be closed once the reply has been
		// handled.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** Opens the profile as a grid cell of the user list does. */
	private static Activity open(String userId, String nickname) {
		UserProfile cell = new UserProfile();
		cell.setUserId(userId);
		cell.setNickname(nickname);
		// The cell's UserProfile carries only an id and a nickname, so the rest of the screen
		// comes from the loads that follow.
		Intent intent = new Intent().setClassName("air.com.telrotor.sociallanguage", UserProfileActivity.class.getName());
		intent.putExtra("isTutorial", false);
		Bundle bundle = new Bundle();
		bundle.putSerializable("userProfile", cell);
		intent.putExtras(bundle);
		Activity activity = Robolectric.buildActivity(UserProfileActivity.class, intent).setup().get();
		// 1051 goes out only once the profile (1021) has replied: two rounds.
		Jobs.settle();
		Jobs.settle();
		return activity;
	}

	/** The profile as the server has it now (1021 answers from the local cache first). */
	private static UserProfile server(String userId) {
		// Asks as the signed-in user, with that user's session, for the given user's profile.
		return (UserProfile) new LoadUserProfileService().request(ModelUtil.getMyUserId(), ModelUtil.getSession(), userId).data;
	}

	private static String message() {
		// The latest dialog is cast to AlertDialog, so any other kind of dialog fails here with a
		// ClassCastException.
		return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
	}
}
