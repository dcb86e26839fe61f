package com.telrotor.sociallanguage.view;

import air.com.telrotor.sociallanguage.R;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.common.Request;
import com.telrotor.sociallanguage.framework.common.Response;
import com.telrotor.sociallanguage.framework.controller.CommandID;
import com.telrotor.sociallanguage.framework.view.BaseActivity;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.utils.BroadcastUtil;
import com.telrotor.sociallanguage.utils.CompatUtil;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.MessageInfo;
import com.telrotor.sociallanguage.vo.UserProfile;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * Lists friends with their unread counts and opens a RongIM private chat when a row is tapped. If
 * the chat token or IM instance is missing, it fetches a token first and opens the chat once the
 * connection broadcast arrives.
 */
public class ChatActivity extends BaseActivity {

    /**
     * These tags are echoed back on the Response so onSuccess and onError can tell which request
     * finished.
     */
    private static final int CMD_LOAD_FRIENDS = 0;
    private static final int CMD_LOAD_CHAT_TOKEN = 1;
    private static final int CMD_LOAD_CONVERSATION_LIST = 2;

    private PullToRefreshListView mMsgListView = null;
    private List<MessageInfo>     mMsgList     = null;
    private MsgAdapter            mMsgAdapter  = null;
    /**
     * Set true in onResume and false in onPause and onStop, so a late connection broadcast opens a
     * chat only while this screen is in front.
     */
    private boolean               mIsShowing   = true;

    // 接收未读信息广播
    private BroadcastReceiver mViewMsgReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                // Any unread-count change reloads the whole conversation list rather than patching
                // one row.
                if (action.equals(BroadcastUtil.TYPE_CHAT_UNREAD)) {
                    intent.getIntExtra("chat_unread", 0);
                    loadConversationList();
                } else if (action.equals(BroadcastUtil.RONG_IM_CONNECTION)){
                    // IM服务器连接完成
                    if (mIsShowing) {
                        boolean success = intent.getBooleanExtra("success", false);
                        // mSelectedMsgInfo was stored by the tap that triggered the token fetch,
                        // so the chat opened here is the row the user chose.
                        if (success && mSelectedMsgInfo != null) {
                            RongIM rongIM = RongIM.getInstance();
                            rongIM.startPrivateChat(
                                    ChatActivity.this,
                                    mSelectedMsgInfo.userId,
                                    mSelectedMsgInfo.nickname);
                        } else if (!success) {
                            Logger.d(tag, "mViewMsgReceiver, RONG_IM_CONNECTION failed! ");
                            Toast.makeText(ChatActivity.this,
                                R.string.chat_connect_failed, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    };

    private Dialog mDialog = null;
    private MessageInfo mSelectedMsgInfo = null;
    private TextView mEmptyText;

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // PullToRefreshListView counts its refresh header as position 0, so row positions are
            // shifted by one against mMsgList.
            MessageInfo msgInfo = mMsgList.get(position - 1);
            mSelectedMsgInfo = msgInfo;

            RongIM rongIM = RongIM.getInstance();
            // A chat can start only with an IM instance, a user id and a non-empty chat token.
            // Otherwise a token is fetched, and the connection broadcast resumes the chat for
            // mSelectedMsgInfo.
            if (msgInfo != null && rongIM != null &&
                    msgInfo.userId != null &&
                    !StringUtil.isEmpty(ModelUtil.getChatToken())) {
                // Clears the badge locally at once. The next conversation-list load overwrites it
                // with the server count.
                msgInfo.unreadNum = 0;
                mMsgAdapter.notifyDataSetChanged();

                RongIM.getInstance().startPrivateChat(ChatActivity.this, msgInfo.userId, msgInfo.nickname);
            } else {
                Logger.d(tag, "onItemClick, RongIM.getInstance(): "+rongIM);
                Logger.d(tag, "onItemClick, ChatToken: "+ModelUtil.getChatToken());
                loadChatToken();
            }
        }
    };

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        Logger.d(tag, "onCreateContent");
        setContentView(R.layout.chat);

        mMsgListView = (PullToRefreshListView)findViewById(R.id.chat_list);

        mMsgAdapter = new MsgAdapter(this);
        mMsgListView.setAdapter(mMsgAdapter);

        mMsgListView.setOnItemClickListener(mOnItemClickListener);

        // 下拉刷新
        mMsgListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadFriends();
            }
        });

        // Inflated without a parent because it is only handed to setEmptyView when the friend load
        // fails or returns nothing.
        mEmptyText = (TextView)LayoutInflater.from(this).inflate(R.layout.text_empty, null, false);
        mEmptyText.setText(R.string.chat_empty);

        // 注册接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction(BroadcastUtil.TYPE_CHAT_UNREAD);
        filter.addAction(BroadcastUtil.RONG_IM_CONNECTION);
        // Registered here and unregistered in onDestroy, so broadcasts still arrive while stopped.
        // mIsShowing filters the connection case.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mViewMsgReceiver, filter);
    }

    @Override
    protected void onCreateActionBar() {
        super.onCreateActionBar();
        CompatUtil.hidActionBar(this);
    }

    // 获取友人列表
    private void loadFriends() {
        String content = getResources().getString(R.string.loading_msg_list);
        progress.setMessage(content);
        progress.show();
        Request request = new Request();
        request.setTag(CMD_LOAD_FRIENDS);
        doCommand(CommandID.CHAT_FRIEND_LIST, request);
    }

    // 连接聊天服务器
    private void loadChatToken() {
        String content = getResources().getString(R.string.loading_chat_connection);
        progress.setMessage(content);
        progress.show();
        Request request = new Request();
        request.setTag(CMD_LOAD_CHAT_TOKEN);
        doCommand(CommandID.CHAT_TOKEN, request);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Both loads run on every start and may finish in either order. Unread counts are applied
        // only to a friend list already in place.
        loadFriends();
        loadConversationList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ChatMD.sendRefreshUnreadNumBroadcast();
        mIsShowing = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        mIsShowing = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(mViewMsgReceiver);
    }

    // 消息列表Adapter
    class MsgAdapter extends BaseAdapter {
        private Context mContext = null;
        private LayoutInflater mLayoutInflater = null;
        private List<MessageInfo> mMsgList = null;

        public MsgAdapter(Context c) {
            mContext = c;
            mLayoutInflater = LayoutInflater.from(c);
        }

        public void setMsgList(List<MessageInfo> list) {
            mMsgList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mMsgList != null ? mMsgList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mMsgList != null ? mMsgList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so every field below is set on each call, including the empty and
            // hidden cases.
            ViewCache viewCache = null;
            if (convertView == null) {
                convertView = mLayoutInflater
                        .inflate(R.layout.friend_list_item, parent, false);
                viewCache = new ViewCache(convertView);
                convertView.setTag(viewCache);
            } else {
                viewCache = (ViewCache)convertView.getTag();
            }

            MessageInfo msgInfo = (MessageInfo)getItem(position);

            // Avatar
            ImageView imageView = viewCache.getAvatar();
            AQuery aq = viewCache.aq;
            aq.id(imageView).image(
                    msgInfo.avatarURL,
                    true, true, 0, 0,
                    null,
                    -3, 1.0f);
            // The clicked view carries its current row's item, so a recycled avatar opens the
            // right profile.
            imageView.setTag(msgInfo);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MessageInfo info = (MessageInfo)v.getTag();
                    if (info != null && !StringUtil.isEmpty(info.userId)) {
                        Intent intent = new Intent(mContext, UserProfileActivity.class);
                        Bundle bundle = new Bundle();
                        UserProfile profile = new UserProfile();
                        profile.setUserId(info.userId);
                        profile.setNickname(info.nickname);
                        profile.setAvatar(info.avatarURL);
                        bundle.putSerializable("userProfile", profile);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }
            });

            // item 背景
            if (msgInfo.isNewFriend) {
                String newFriend = getResources().getString(R.string.chat_new_friend);
                viewCache.getContentText().setText(newFriend);
                convertView.setBackgroundColor(
                        getResources().getColor(R.color.chat_item_bg_new));
            } else {
                convertView.setBackgroundColor(
                        getResources().getColor(R.color.chat_item_bg_normal));
            }

            // Nickname
            TextView textView = viewCache.getNicknameText();
            textView.setText(msgInfo.nickname);

            // 日期
            textView = viewCache.getDateText();
            if (msgInfo.date != null) {
                String date = StringUtil.parseDateToLocal(msgInfo.date);
                textView.setText(date);
            } else {
                // Cleared so a recycled row does not show the previous row's date.
                textView.setText("");
            }

            // 内容
            if (msgInfo.lastMsg != null) {
                viewCache.getContentText().setText(msgInfo.lastMsg);
            }

            // 未读
            if (msgInfo.unreadNum > 0) {
                viewCache.getUnreadBadge().setVisibility(View.VISIBLE);
            } else {
                viewCache.getUnreadBadge().setVisibility(View.GONE);
            }
            viewCache.getUnreadBadge().setText(msgInfo.unreadNum + "");

            // 在线
            if (msgInfo.isOnline) {
                viewCache.getOnlineImage().setVisibility(View.VISIBLE);
            } else {
                viewCache.getOnlineImage().setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    /**
     * Looks up each child view once per row view and keeps it for later getView calls.
     */
    class ViewCache {
        private View baseView = null;

        public AQuery aq;
        private ImageView avatarImage = null;
        private TextView nicknameText = null;
        private TextView dateText = null;
        private TextView contentText = null;
        public  TextView unreadBadge = null;
        private ImageView onlineImage = null;

        public ViewCache(View baseView) {
            this.baseView = baseView;
            aq = new AQuery(baseView);
        }

        public ImageView getAvatar() {
            if (avatarImage == null) {
                avatarImage = (ImageView)baseView.findViewById(R.id.friend_item_avatar);
            }
            return avatarImage;
        }

        public TextView getNicknameText() {
            if (nicknameText == null) {
                nicknameText = (TextView)baseView.findViewById(R.id.friend_item_name);
            }
            return nicknameText;
        }

        public TextView getDateText() {
            if (dateText == null) {
                dateText = (TextView)baseView.findViewById(R.id.friend_item_date);
            }
            return dateText;
        }

        public TextView getContentText() {
            if (contentText == null) {
                contentText = (TextView)baseView.findViewById(R.id.friend_item_content);
            }
            return contentText;
        }

        public TextView getUnreadBadge() {
            if (unreadBadge == null) {
                unreadBadge = (TextView)baseView.findViewById(R.id.friend_item_badge);
            }
            return unreadBadge;
        }

        public ImageView getOnlineImage() {
            if (onlineImage == null) {
                onlineImage = (ImageView)baseView.findViewById(R.id.friend_item_online);
            }
            return onlineImage;
        }
    }

    // 更新 未读信息 显示

    // 获取会话列表
    private void loadConversationList() {
        Request request = new Request();
        request.setTag(CMD_LOAD_CONVERSATION_LIST);
        doCommand(CommandID.CHAT_CONVERSATION_LIST, request);
    }

    // 更新未读显示
    private void refreshUnread(List<RongIMClient.Conversation> conversationList) {
        // A conversation matches a friend by sender or target id. Only the first matching friend
        // is updated, and friends without a conversation keep their current count.
        if (conversationList != null && mMsgList != null) {
            for (RongIMClient.Conversation conversation : conversationList) {
                String senderId = conversation.getSenderUserId();
                String targetId = conversation.getTargetId();

                // 刷新未读数量
                for (MessageInfo msgInfo : mMsgList) {
                    if (msgInfo.userId != null) {
                        if (msgInfo.userId.equals(senderId) ||
                            msgInfo.userId.equals(targetId)) {
                            msgInfo.unreadNum = conversation.getUnreadMessageCount();
                            break;
                        }
                    }
                }
            }
            // Passes the same list back only to trigger a redraw.
            mMsgAdapter.setMsgList(mMsgList);
        }
    }

    // 命令回调

    @Override
    public void onError(Response response) {
        super.onError(response);
        progress.dismiss();
        // Stops the pull-to-refresh spinner whatever command failed.
        mMsgListView.onRefreshComplete();

        // The tag must be one of the CMD_ Integers given to setTag.
        int tag = (Integer)response.getTag();
        switch (tag) {
            case CMD_LOAD_FRIENDS:
                mMsgListView.setEmptyView(mEmptyText);
                Toast.makeText(this, R.string.msg_list_failed, Toast.LENGTH_LONG).show();
                break;
            case CMD_LOAD_CHAT_TOKEN:
                Logger.d(this.tag, "onError, get chat token error! ");
                Toast.makeText(this, R.string.chat_connect_failed, Toast.LENGTH_LONG).show();
            default:
                break;
        }
    }

    @Override
    public void onSuccess(Response response) {
        super.onSuccess(response);
        progress.dismiss();

        int tag = (Integer)response.getTag();
        switch (tag) {
            case CMD_LOAD_FRIENDS:
                // Only the friend load ends the pull gesture, because onRefresh starts only that
                // load.
                mMsgListView.onRefreshComplete();
                mMsgList = (List<MessageInfo>)response.getData();
                if (mMsgList != null) {
                    mMsgAdapter.setMsgList(mMsgList);
                }

                // A null or empty result leaves the previous adapter list in place and shows the
                // empty text.
                if (mMsgList == null || mMsgList.size() <= 0) {
                    mMsgListView.setEmptyView(mEmptyText);
                }
                break;
            case CMD_LOAD_CONVERSATION_LIST:
                List<RongIMClient.Conversation> conversationList = (List<RongIMClient.Conversation>) response.getData();
                refreshUnread(conversationList);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // This activity runs embedded in a parent activity, which handles the back press.
        getParent().onBackPressed();
    }

}
