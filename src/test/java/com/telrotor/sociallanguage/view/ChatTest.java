package com.telrotor.sociallanguage.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.telrotor.sociallanguage.R;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.telrotor.sociallanguage.command.param.ChatInviteParam;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.SharedPreferenceMD;
import com.telrotor.sociallanguage.service.SubmitChatInviteService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import io.rong.imkit.RongIM;
import io.rong.imkit.view.ActionBar;
import io.rong.message.TextMessage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatTest {

	/**
	 * A friend's message shows as an unread count beside the online friend (1033, 1035); with no
	 * token a row fetches one (1032) and opens ConversationActivity, whose delete (1034) leaves the
	 * list empty.
	 */
	@Test
	public void friendsChatAndDelete() throws Exception {
		// register gives this user's id. otherUser gives an id and a session, which the invite
		// request takes in that order as its credentials.
		String me = Jobs.register("me@example.com");
		String[] friend = Jobs.otherUser("friend@example.com");
		ChatInviteParam invite = new ChatInviteParam();
		invite.category = ChatInviteParam.INVITE;
		invite.targetUserId = me;
		assertEquals(0, new SubmitChatInviteService().request(friend[0], friend[1], invite).resultCode);
		ChatInviteParam accept = new ChatInviteParam();
		accept.category = ChatInviteParam.ACCEPT;
		accept.targetUserId = friend[0];
		assertEquals(0, new SubmitChatInviteService().request(me, ModelUtil.getSession(), accept).resultCode);
		// One incoming message from the friend, which the row must show as its text and as a badge
		// of 1.
		RongIM.getInstance().getRongIMClient().receive(friend[0], TextMessage.obtain("Hi!"));

		ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, new Intent()).setup();
		ChatActivity chat = controller.get();
		Jobs.settle();
		PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.chat_list);
		ListView rows = list.getRefreshableView();
		// Child 1 rather than 0, because the row counts below subtract the list's header views,
		// which sit above the rows.
		View row = rows.getChildAt(1);
		assertEquals("Hi!", ((TextView) row.findViewById(R.id.friend_item_content)).getText().toString());
		assertEquals("1", ((TextView) row.findViewById(R.id.friend_item_badge)).getText().toString());
		assertTrue(row.findViewById(R.id.friend_item_badge).isShown());
		assertTrue(row.findViewById(R.id.friend_item_online).isShown());
		Jobs.shot(chat.getWindow().getDecorView(), "chat");
		Jobs.pullDown(list);
		Jobs.settle();
		// Adapter count less headers and footers is the number of friend rows, still 1 after the
		// pull-down refresh.
		assertEquals(1, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());

		// No token (as after a start whose token fetch failed): the tap fetches one first.
		ChatMD.disconnect(false);
		SharedPreferenceMD.clearChatToken();
		// Position 1 matches the child index above, since positions here include the header.
		rows.performItemClick(rows.getChildAt(1), 1, 0);
		Jobs.settle();
		Intent open = shadowOf(chat).getNextStartedActivity();
		// Resolved through the package manager, so the check holds whether the intent names the
		// class or only matches a filter.
		assertEquals(ConversationActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(open, 0).activityInfo.name);

		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, open).setup().get();
		ViewGroup bar = (ViewGroup) conversation.findViewById(io.rong.imkit.R.id.rc_actionbar);
		bar.getChildAt(bar.getChildCount() - 1).performClick(); // the delete button it adds
		// Confirms the delete in the dialog it opens.
		ShadowDialog.getLatestDialog().findViewById(R.id.popup_btn_positive).performClick();
		Jobs.settle();
		assertTrue(conversation.isFinishing());

		// A full stop and restart of the chat screen, after which the list must show no rows.
		controller.pause().stop().restart().start().resume();
		Jobs.settle();
		assertEquals(0, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		View empty = rows.getEmptyView();
		assertEquals(chat.getString(R.string.chat_empty), ((TextView) empty).getText().toString());
		assertTrue(empty.isShown());
		empty.performClick();
		Jobs.settle();
		// The empty view takes the click but starts no activity.
		assertNull(shadowOf(chat).getNextStartedActivity());
	}

	/** A conversation link whose targetId comes last still gives the title and the friend's id. */
	@Test
	public void conversationLinkWithTheIdLast() {
		Jobs.register("reader@example.com");
		String[] friend = Jobs.otherUser("writer@example.com");
		RongIM.getInstance().getRongIMClient().receive(friend[0], TextMessage.obtain("Hi!"));
		// One unread message before opening, so the drop to 0 after the title click starts from a
		// known count.
		assertEquals(1, RongIM.getInstance().getRongIMClient().getTotalUnreadCount());

		ConversationActivity conversation = Robolectric.buildActivity(ConversationActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("rong://air.com.telrotor.sociallanguage/conversation/private?title=Bob&targetId=" + friend[0])))
				.setup().get();
		ActionBar bar = (ActionBar) conversation.findViewById(io.rong.imkit.R.id.rc_actionbar);
		assertEquals("Bob", bar.getTitleTextView().getText().toString());
		bar.getTitleTextView().performClick();
		// The title click leaves no unread messages and finishes the screen.
		assertEquals(0, RongIM.getInstance().getRongIMClient().getTotalUnreadCount());
		assertTrue(conversation.isFinishing());
	}
}
