/*
 * Builds the chat list by fetching the user's friends from the server, merging them with the
 * RongIM conversations held in ChatMD, and sorting the merged entries newest first for the
 * listener. go() runs the request and stores the friends in ChatMD on success, then calls
 * combineRongList(). That method turns a conversation with a matching friend into a message entry,
 * an unmatched conversation with unread messages into a stranger entry, and each leftover friend
 * into a new-friend entry. The friend list passed in shrinks as matches are found, so only
 * unmatched friends reach the last step.
 */
package com.telrotor.sociallanguage.command;

import air.com.telrotor.sociallanguage.R;

import com.telrotor.sociallanguage.framework.command.AbstractCommand;
import com.telrotor.sociallanguage.framework.common.Logger;
import com.telrotor.sociallanguage.framework.controller.Controller;
import com.telrotor.sociallanguage.model.ChatMD;
import com.telrotor.sociallanguage.model.DatabaseHelper;
import com.telrotor.sociallanguage.model.ModelUtil;
import com.telrotor.sociallanguage.model.UserProfileDao;
import com.telrotor.sociallanguage.service.LoadChatFriendListService;
import com.telrotor.sociallanguage.service.param.RequestResult;
import com.telrotor.sociallanguage.utils.StringUtil;
import com.telrotor.sociallanguage.vo.MessageInfo;
import com.telrotor.sociallanguage.vo.UserProfile;

import io.rong.imlib.RongIMClient;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class LoadChatFriendListCommand extends AbstractCommand {
    @Override
    protected void go() {
        Logger.d(tag, "go");
        LoadChatFriendListService service = new LoadChatFriendListService();
        RequestResult rest = service.request(ModelUtil.getMyUserId(), ModelUtil.getSession());
        // Stays null when the server reports failure; combineRongList then skips both merge steps
        // and returns an empty list, which goes out with the failing result code.
        List<UserProfile> list = null;
        if (rest.resultCode == 0) {
            list = (List<UserProfile>) rest.data;
            ChatMD.setFriends(list);
        }
        
        // 将融云的conversationlist 与 friendlist 融合到list
        List<MessageInfo> msgList = combineRongList(list);
        
        //list combine后再排序，需要带着时间排
        Collections.sort(msgList, new Comparator<MessageInfo>() {
            // Orders newest first, since msg2 is compared to msg1. A null item or null date sorts
            // after all dated entries, and such entries count as equal to each other.
            @Override
            public int compare(MessageInfo msg1, MessageInfo msg2) {
                int ret = 0;

                if (msg1 == null || msg1.date == null) {
                    ret = (msg2 == null || msg2.date == null) ? 0 : 1;
                } else if (msg2 == null || msg2.date == null) {
                    ret = -1;
                } else {
                    Logger.d("haoyouliebiao", msg2.date.toString());
                    Logger.d("haoyouliebiao", msg1.date.toString());
                    try {
                        // Example: msg1 dated 10:00 and msg2 dated 11:00 give a positive value, so
                        // msg1 is placed after msg2. Collections.sort is stable, so equal entries
                        // keep the order combineRongList produced: new friends first, then
                        // conversations.
                        ret = msg2.date.compareTo(msg1.date);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = 0;
                    }
                }

                return ret;
            }
        });
        
        response.setData(msgList);
        response.setResultCode(rest.resultCode);
        notifyListener(response.isSuccess());
    }
    
    /**
     * Returns new-friend entries followed by conversation entries, unsorted. Conversations are
     * merged only when both lists are present. A null friend list gives an empty result, and a
     * null conversation list turns every friend into a new-friend entry.
     */
    private List<MessageInfo> combineRongList(List<UserProfile> friendList) {
        List<MessageInfo> msgList = new ArrayList<>();
        List<MessageInfo> conList = new ArrayList<>();
        
        List<RongIMClient.Conversation> conversationList = ChatMD.getConversationList();
        UserProfileDao userDao =
                DatabaseHelper.getInstance().getProfileDao();
        
        /*
         * 将conversation合并到friend列表中
         */
        if (conversationList != null && friendList != null) {
            for (RongIMClient.Conversation con : conversationList) {
                
                boolean handled = false;
                // A friend matches when its id equals either the conversation's sender or its
                // target, so a match is found whichever side the friend is on.
                String id1 = con.getSenderUserId();
                String id2 = con.getTargetId();
                long sentTime = con.getSentTime();
                int unreadNum = con.getUnreadMessageCount();
                
                for (UserProfile friend : friendList) {
                    String id = null;
                    id  = friend.getUserId();
                    
                    // Friends with a null id are skipped.
                    if (id == null) {
                    } else if (id.equals(id1) || id.equals(id2)) {
                        // 找到朋友
                        MessageInfo item = new MessageInfo();
                        item.userId = friend.getUserId();
                        item.nickname = friend.getNickname();
                        // The avatar falls back from the small image to the middle one to the full
                        // one, taking the first that is not empty; strangers and new friends use
                        // the same order.
                        if (StringUtil.isEmpty(friend.getAvatarSmall())) {
                            if (StringUtil.isEmpty(friend.getAvatarMiddle())) {
                                item.avatarURL = friend.getAvatar();
                            } else {
                                item.avatarURL = friend.getAvatarMiddle();
                            }
                        } else {
                            item.avatarURL = friend.getAvatarSmall();
                        }
                        
                        // The conversation's sent time in milliseconds dates the entry, and this
                        // is what the sort compares.
                        item.date = new Date(sentTime);
                        item.unreadNum = con.getUnreadMessageCount();
                        RongIMClient.MessageContent content = con.getLatestMessage();
                        // The preview depends on the latest message type. Voice shows its duration
                        // followed by the localized seconds suffix (a duration of 5 gives "5" plus
                        // the suffix), text shows its content and an image shows a localized
                        // label. Other types, or a null message, leave lastMsg unset.
                        if (content == null) {
                        } else if (content instanceof VoiceMessage) {
                            VoiceMessage msg = (VoiceMessage) content;
                            int duration = msg.getDuration();
                            
                            String suffix =
                                    Controller
                                            .getInstance()
                                            .getResources()
                                            .getString(R.string.second_suffix);
                            item.lastMsg = "" + duration + suffix;
                        } else if (content instanceof TextMessage) {
                            TextMessage msg = (TextMessage) content;
                            item.lastMsg = msg.getContent();
                        } else if (content instanceof ImageMessage) {
                            item.lastMsg =
                                    Controller
                                            .getInstance()
                                            .getResources()
                                            .getString(R.string.chat_msg_image);
                        }
                        
                        item.isOnline = StringUtil.isOnline(friend.getLastActive());
                        conList.add(item);
                        
                        // Removing the matched friend keeps it from reappearing as a new-friend
                        // entry; the break right after ends the for-each loop, so its iterator
                        // never advances over the modified list.
                        friendList.remove(friend);
                        
                        handled = true;
                        break;
                    }
                }
                
                /*
                 * 发来消息的人还未成为朋友，而且没有处理
                 */
                if (false == handled && unreadNum > 0) {
                    MessageInfo item = new MessageInfo();
                    
                    // The other party is the target when the user sent the latest message, and the
                    // sender otherwise. With no own user id, userId stays null and the entry is
                    // still added with no other fields set.
                    if (ModelUtil.getMyUserId() == null) {
                    } else if (ModelUtil.getMyUserId().equals(id1)) {
                        item.userId = id2;
                    } else {
                        item.userId = id1;
                    }
                    
                    if (item.userId != null) {
                        // Name, avatar and date come only from the local profile table. With no
                        // stored profile the entry has no date and sorts after dated entries.
                        UserProfile profile = userDao.searchById(item.userId);
                        if (profile != null) {
                            item.nickname = profile.getNickname();
                            if (StringUtil.isEmpty(profile.getAvatarSmall())) {
                                if (StringUtil.isEmpty(profile.getAvatarMiddle())) {
                                    item.avatarURL = profile.getAvatar();
                                } else {
                                    item.avatarURL = profile.getAvatarMiddle();
                                }
                            } else {
                                item.avatarURL = profile.getAvatarSmall();
                            }
                            item.date = new Date(sentTime);
                            item.unreadNum = con.getUnreadMessageCount();
                            // Unlike the friend branch, only voice messages get a preview here;
                            // text and image leave lastMsg unset.
                            RongIMClient.MessageContent content = con.getLatestMessage();
                            if (content != null
                                    && content instanceof VoiceMessage) {
                                VoiceMessage msg = (VoiceMessage) content;
                                int duration = msg.getDuration();
                                
                                String suffix =
                                        Controller
                                                .getInstance()
                                                .getResources()
                                                .getString(R.string.second_suffix);
                                item.lastMsg = "" + duration + suffix;
                            }
                            
                            item.isOnline = StringUtil.isOnline(profile.getLastActive());
                        }
                    }
                    
                    conList.add(item);
                }
            }
        }
        
        // Friends still in the list had no conversation, so each becomes a new-friend entry dated
        // by its friend time string as parsed by StringUtil.
        if (friendList != null) {
            /*
             * 将剩下的好友列表加入list中，都标记为新朋友
             */
            for (UserProfile friend : friendList) {
                MessageInfo item = new MessageInfo();
                item.userId = friend.getUserId();
                item.nickname = friend.getNickname();
                if (StringUtil.isEmpty(friend.getAvatarSmall())) {
                    if (StringUtil.isEmpty(friend.getAvatarMiddle())) {
                        item.avatarURL = friend.getAvatar();
                    } else {
                        item.avatarURL = friend.getAvatarMiddle();
                    }
                } else {
                    item.avatarURL = friend.getAvatarSmall();
                }
                item.isNewFriend = true;
                item.isOnline = StringUtil.isOnline(friend.getLastActive());
                Logger.d("haoyouliebiao", friend.getFriendTime());
                item.date = StringUtil.parseDate(friend.getFriendTime());
                Logger.d("haoyouliebiao", item.date.toString());
                msgList.add(item);
            }
        }
        
        msgList.addAll(conList);
        
        return msgList;
    }
}
