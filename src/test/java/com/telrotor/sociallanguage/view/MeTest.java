/*
 * Checks the Me screen against the backend: one test builds follow and chat-invite feeds from a
 * second account and follows them through the list, the unread-count broadcasts and the profile
 * they open; the other saves a full profile and checks the profile page's coins, photo strip,
 * voice intro and edit button. Both set up accounts through the Jobs helpers, then wait on the
 * main looper with Jobs.until until the screen's data has arrived.
 */
package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import air.com.telrotor.sociallanguage.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrotor.sociallanguage.command.param.ChatInviteParam;
import com.telrotor.sociallanguage.command.param.FollowParam;
import com.telrotor.sociallanguage.command.param.SubmitProfileParam;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.vo.UserProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * Alice follows me and invites me to chat; my Me screen pages Feed, Profile, Lessons, Contacts,
	 * lists both actions, reports two unread, one after a row is read, and her avatar opens her
	 * profile.
	 */
	@Test
	public void feedsListedReadAndOpened() {
		// Jobs.register logs the new account in, so the second register switches the session, and
		// the profile, follow and invite below are all sent by the second account.
		String me = Jobs.register("me@example.com");
		String alice = Jobs.register("alice@example.com");
		UserProfile nick = new UserProfile();
		nick.setNickname("Alice");
		SubmitProfileParam profile = new SubmitProfileParam();
		profile.userProfile = nick;
		// Only a nickname is sent; it is what the feed row's title must contain further down.
		Jobs.run(CommandID.SUBMIT_PROFILE, profile);
		FollowParam follow = new FollowParam();
		follow.targetUserId = me;
		follow.follow = true;
		Jobs.run(CommandID.SUBMIT_FOLLOW, follow);
		ChatInviteParam invite = new ChatInviteParam();
		invite.category = ChatInviteParam.INVITE;
		invite.targetUserId = me;
		Jobs.run(CommandID.CHAT_INVITE, invite);
		// Logging back in as the first account makes the Me screen load that account's feeds
		// rather than the sender's.
		Jobs.login("me@example.com");

		// Every feeds-unread broadcast is kept in order; a missing extra is recorded as -1, which
		// no check accepts.
		final List<Integer> unread = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).registerReceiver(
				new BroadcastReceiver() {
					public void onReceive(Context context, Intent intent) {
						unread.add(intent.getIntExtra("feeds_unread", -1));
					}
				}, new IntentFilter(BroadcastUtil.TYPE_FEEDS_UNREAD));

		// TabHomeActivity's Me tab.
		MeActivity activity = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		ViewPager pager = (ViewPager) activity.findViewById(R.id.me_pager);
		// The pager's id is pinned because the fragment tag checked at the end embeds the same id
		// in decimal; if the id changed, the literal tag would stop matching.
		assertEquals(0x7f0b0135, pager.getId());
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals("Contacts", pager.getAdapter().getPageTitle(3));

		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.me_feeds_list)).getRefreshableView();
		// The wrapped adapter counts the pull-to-refresh header and footer views too, so two feeds
		// means two plus those; the wait also needs a broadcast of 2.
		Jobs.until(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount()
				&& unread.contains(2));
		// Without a measure and layout the list has no child views, and getChildAt below would
		// return null.
		list.measure(0, 0);
		list.layout(0, 0, 480, 800);
		int first = list.getHeaderViewsCount();
		TextView title = (TextView) list.getChildAt(first).findViewById(R.id.feeds_item_title);
		assertTrue(title.getText().toString(), title.getText().toString().contains("Alice"));

		// Reading a row must send a new broadcast, so only the latest value is compared with 1.
		list.performItemClick(list.getChildAt(first), first, 0);
		Jobs.until(() -> unread.get(unread.size() - 1) == 1);

		list.getChildAt(first).findViewById(R.id.feeds_item_avatar).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserProfileActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(alice, ((UserProfile) opened.getSerializableExtra("userProfile")).getUserId());

		// The lesson page is found by the tag the pager gives it.
		pager.setCurrentItem(2);
		Jobs.until(() -> activity.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:2131427637:2") instanceof UserProfileLessonFragment);
	}

	/**
	 * My profile page shows my coins and photo, plays my voice intro, and its edit button opens
	 * EditProfileActivity with my profile.
	 */
	@Test
	public void ownProfilePage() throws Exception {
		String me = Jobs.register("own@example.com");
		Jobs.completeProfile("Olivia");

		MeActivity activity = Robolectric.buildActivity(MeActivity.class, new Intent()).setup().get();
		((ViewPager) activity.findViewById(R.id.me_pager)).setCurrentItem(1);
		final TextView coins = (TextView) activity.findViewById(R.id.user_profile_coin_text);
		final View intro = activity.findViewById(R.id.user_profile_self_intro_btn);
		Jobs.until(() -> coins != null && "20".equals(coins.getText().toString()) && intro.isEnabled());
		assertEquals("Olivia", ((TextView) activity.findViewById(R.id.user_profile_nickname_me)).getText().toString());
		// The photo strip holds one cell per photo.
		ViewGroup photos = (ViewGroup) activity.findViewById(R.id.user_profile_photo_list);
		assertEquals(1, ((ViewGroup) photos.getChildAt(0)).getChildCount());

		// The intro button is selected while the recording plays and deselected when playback
		// ends, so the second wait passes only once playback has finished.
		intro.performClick();
		assertTrue(intro.isSelected());
		Jobs.until(() -> !intro.isSelected());

		activity.findViewById(R.id.user_profile_edit_btn).performClick();
		Intent edit = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditProfileActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(me, ((UserProfile) edit.getSerializableExtra("userProfile")).getUserId());
	}
}
