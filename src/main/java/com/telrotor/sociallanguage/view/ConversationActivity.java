/*
 * Shows a chat conversation screen whose title and peer id are parsed from the query of the
 * launching Intent's URI. Tapping the action-bar title or back button clears the peer's unread
 * messages through ChatMD and closes the screen. A delete button on the right opens a confirmation
 * dialog. Confirming sends a remove-friend request through Controller, with this activity as the
 * response listener, and shows a progress dialog until the response arrives. Success closes the
 * screen and failure shows a toast. Nothing is cleared or sent when no peer id was parsed.
 */
package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import com.telrotor.sociallanguage.command.param.RemoveFriendParam;
import com.telrotor.sociallanguage.framework.common.IResponseListener;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ChatMD;

import io.rong.imkit.RongSecActivity;
import io.rong.imkit.view.ActionBar;

public class ConversationActivity extends RongSecActivity implements IResponseListener {

	private String mUserId = null;
	private ActionBar mActionBar = null;
	private ImageButton imageButton = null;
	
	private PopUpDialog mConfirmDialog = null;
	private ProgressDialog mProgress = null;
	private final static int CMD_SEND_DELTE = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.conversation);

		Intent intent = getIntent();
		Uri data = intent.getData();
		String title = "";
		// Without a URI, a path or a query, the title stays empty and mUserId stays null, so
		// unread clearing and friend removal both become no-ops.
		if (data != null && data.getPath() != null && data.getQuery() != null) {
			String query = data.getQuery();
			if (query.contains("title")) {
				int index = query.indexOf("title=");
				// The title value runs to a following targetId or to the end of the query. For
				// example, "targetId=42&title=Bob" and "title=Bob&targetId=42" both give "Bob".
				int from = index + 6;// 6=length(title=)
				int to = query.indexOf("&targetId=", from);
				title = to < 0 ? query.substring(from) : query.substring(from, to);
			}
			if (query.contains("targetId=")) {
				int index = query.indexOf("targetId=");
				int from = index + 9;// 9=length(targetId=)
				// The id runs up to the next "&" or to the end of the query. For example,
				// "targetId=42&title=Bob" and "title=Bob&targetId=42" both give "42".
				int to = query.indexOf("&", from);
				mUserId = to < 0 ? query.substring(from) : query.substring(from, to);
			}
		}

		// The action bar comes from the IM kit's resource id, so the conversation layout must
		// contain a view with that id.
		mActionBar = (ActionBar) findViewById(io.rong.imkit.R.id.rc_actionbar);
		mActionBar.getTitleTextView().setText(title);
		mActionBar.getTitleTextView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mUserId != null){
					ChatMD.clearMessageUnread(mUserId);
				}
				ConversationActivity.this.finish();
			}
		});

		// left
		mActionBar.setOnBackClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mUserId != null){
					ChatMD.clearMessageUnread(mUserId);
				}
				ConversationActivity.this.finish();

			}
		});

		// right
		LayoutInflater inflater = LayoutInflater.from(this);
		// Passing false for attachToRoot uses the action bar only for layout parameters; the
		// button is attached explicitly on the next step.
		imageButton = (ImageButton) inflater.inflate(R.layout.btn_delete, mActionBar, false);
		imageButton.setOnClickListener(mOnDeleteFriendListener);
		mActionBar.addView(imageButton);
		
		// One progress dialog is created here and reused for every delete request.
		mProgress = new ProgressDialog(this);
	}
	/***************************************************************************
	 * ACTION BAR VIEW CONTROL
	 ***************************************************************************/
	private View.OnClickListener mOnDeleteFriendListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The confirmation dialog is built on the first tap and reused afterwards; the
			// isShowing check stops repeated taps from showing it twice.
			if (mConfirmDialog == null) {
				mConfirmDialog = new PopUpDialog(ConversationActivity.this);
				mConfirmDialog.setHasCancel(true);

				String str = ConversationActivity.this.getResources().getString(R.string.chat_delete_friend_hint);
				String yes = ConversationActivity.this.getResources().getString(R.string.yes);

				mConfirmDialog.setText(str);
				mConfirmDialog.setOKText(yes);
				mConfirmDialog.setOnOKListener(mOnDeleteOKClick);
			}

			if (!mConfirmDialog.isShowing()) {
				mConfirmDialog.show();
			}
		}
	};
	
	private View.OnClickListener mOnDeleteOKClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			sendDelteRequest();
		}
	};
	
	private void sendDelteRequest(){
		
		// With no parsed peer id, confirming does nothing: no progress dialog appears and no
		// request is sent.
		if(mUserId != null){
			String str = getResources().getString(R.string.removing_friend);
			mProgress.setMessage(str);
			// Touches outside the progress dialog do not close it, so it stays up until onSuccess
			// or onError dismisses it.
			mProgress.setCanceledOnTouchOutside(false);
			mProgress.show();
			
			Request request = new Request();
			// The tag marks the request, but onSuccess and onError never read it because this
			// screen issues only this one command.
			request.setTag(CMD_SEND_DELTE);
			
			RemoveFriendParam param = new RemoveFriendParam();
			param.targetUserId = mUserId;
			request.setData(param);
			
			// 1034: remove friend command
			Controller.getInstance().go(CommandID.CHAT_REMOVE_FRIEND, request, this);
		}
	}

	@Override
	public void onSuccess(Response response) {
		// The response can arrive after the screen has started finishing, in which case the dialog
		// is left alone. A successful removal finishes without clearing unread messages.
		if(!isFinishing()){
			mProgress.dismiss();
			finish();
		}
	}

	@Override
	public void onError(Response response) {
		// On failure the screen stays open, so the user can confirm again and send a new request.
		if(!isFinishing()){
			mProgress.dismiss();
			Toast.makeText(ConversationActivity.this, R.string.request_failed, Toast.LENGTH_LONG).show();
		}
	}
}
