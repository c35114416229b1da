/*
 * Adapts the Gotye SDK to the app's ChatApi abstraction. The constructor registers a GotyeDelegate
 * with the GotyeAPI singleton. Each SDK callback wraps the Gotye object in GotyeChatMessage,
 * GotyeChatUser or GotyeChatMedia and forwards it to every registered ChatListener. Outgoing calls
 * go the other way, casting the wrapped baseUser or baseMsg back to Gotye types before calling the
 * SDK. openSession hands out ChatHistoryLoader instances, which setSessionPinned drives through
 * close() and open(), and the roster hooks report events to FriendsBusiness with a numeric code.
 */
package com.mz.platform.im.gotye;

import android.content.Context;
import android.util.Log;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeChatTarget;
import com.gotye.api.GotyeChatTargetType;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMedia;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.mz.mall.mine.friendchat.FriendsBusiness;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatListener;
import com.mz.platform.im.core.ChatMedia;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatSession;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.ChatUserType;
import com.mz.platform.im.core.MessageLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * the gotye jar adapter
 * 
 */
public class GotyeChatApi extends ChatApi
{
    /**
     * Tag for the Android log entry written when a send completes.
     */
    private final String     logTag = "GotyeChatApi";

    /** gotye helper */
    private GotyeAPI         api;
    /** gotye delegate */
    private GotyeDelegate    delegate;
    
    
    @Override
    public void sendInvitationMessage(String userCode, String userPwd)
    {
        // The roster code passed differs by event: 1 for an invitation, 4 on logout, 3 on connect and 2 on
        // disconnect.
        GotyeChatUser u = newChatUser(userCode);
        FriendsBusiness.sendRosterMessage(u, userPwd, 1);
    }
    
    @Override
    public void onLogout2(String userCode, String userPwd)
    {
        GotyeChatUser u = newChatUser(userCode);
        FriendsBusiness.sendRosterMessage(u, userPwd, 4);
    }

    @Override
    public void onConnected(String userCode, String userPwd)
    {
        GotyeChatUser u = newChatUser(userCode);
        FriendsBusiness.sendRosterMessage(u, userPwd, 3);
    }

    @Override
    public void onDisconnected(String userCode, String userPwd)
    {
        GotyeChatUser u = newChatUser(userCode);
        FriendsBusiness.sendRosterMessage(u, userPwd, 2);
        // Disconnect is the only roster hook that also calls removeNeedDelete for the user.
        FriendsBusiness.removeNeedDelete(u);
    }
    
    /**
     * 转化消息
     * @param msg --原始信息
     */
    public GotyeChatMessage toChatMessage(Object msg)
    {
    	// Returns null for anything that is not a GotyeMessage, including null, so listeners may
    	// receive a null message.
    	GotyeChatMessage chatMsg = null;
    	if(msg instanceof GotyeMessage)
    	{
    		chatMsg = new GotyeChatMessage((GotyeMessage)msg);
    	}
        return chatMsg;
    }
    
    /**
     * Each construction adds another delegate to the shared GotyeAPI, so every instance receives
     * all SDK callbacks.
     */
    public GotyeChatApi()
    {
        //注册监听
        delegate = new GotyeDelegate()
        {
            @Override
            public void onSendMessage(int code, GotyeMessage msg)
            {
            	// Logged before the listener check, so sends are logged even with no listeners; a
            	// null message is not forwarded.
            	Log.i(logTag, "on send msg:" + msg);
                // 2.通知
                if (listeners == null || msg == null)
                    return;
                // listeners is inherited from ChatApi; every callback in this delegate returns
                // early while it is null.
                for (ChatListener l : listeners)
                {
                    l.onMessageAdded(code, toChatMessage(msg));
                }
            }

            @Override
            public void onReceiveMessage(GotyeMessage msg)
            {
                // 2.通知
                if (listeners == null)
                    return;
                for (ChatListener l : listeners)
                {
                    // Unlike onSendMessage, a null msg is still forwarded, as a null ChatMessage.
                    l.onMessageReceived(toChatMessage(msg));
                }
            }

            @Override
            public void onDownloadMediaInMessage(int code, GotyeMessage msg)
            {
                // 2.通知
                if (listeners == null)
                    return;
                for (ChatListener l : listeners)
                {
                    // Completion of a media download started through deleteMessage arrives here
                    // and is forwarded as onMessageRemoved.
                    l.onMessageRemoved(code, toChatMessage(msg));
                }
            }

            @Override
            public void onGetMessageList(int code, List<GotyeMessage> msgList)
            {
                // 2.通知
                if (listeners == null)
                    return;
                for (ChatListener l : listeners)
                {
                    // A fresh wrapped list is built for each listener, in SDK order; a null SDK
                    // list reaches listeners as null.
                    List<ChatMessage> mList = null;
                    //将<GotyeMessage>,转化成<ChatMessage>
                    if(msgList != null)
                    {
                    	mList = new ArrayList<ChatMessage>();
                        for (GotyeMessage msg : msgList)
                        {
                        	mList.add(toChatMessage(msg));
                        }
                    }
                     l.onMessagesLoaded(code, mList);
                }
            }

            @Override
            public void onGetUserDetail(int code, GotyeUser user)
            {
                // 2.通知
                if (listeners == null)
                    return;
                for (ChatListener l : listeners)
                {
                    // A new wrapper around the SDK user is built for each listener.
                    l.onUserAdded(code, new GotyeChatUser(user));
                }
            }


            @Override
            public void onDownloadMedia(int code, GotyeMedia media)
            {
                // A null media object is dropped rather than forwarded.
                if (listeners == null || media == null)
                    return;
                for (ChatListener l : listeners)
                {
                    l.onMediaChanged(code, new GotyeChatMedia(media));
                }
            }

            @Override
            public void onDecodeMessage(int code, GotyeMessage msg)
            {
                // 2.通知
                if (listeners == null)
                    return;
                for (ChatListener l : listeners)
                {
                    // Wraps through the constructor rather than toChatMessage, building one
                    // wrapper per listener.
                    l.onMessageUpdated(code, new GotyeChatMessage(msg));
                }
            }

            @Override
            public void onLogin(int code, GotyeUser user)
            {
                // 2.通知
                if (listeners == null)
                    return;
                for (ChatListener l : listeners)
                {
                    l.onUserRemoved(code, new GotyeChatUser(user));
                }
            }
            
            @Override
            public void onLogout(int code)
            {
                // 2.通知
                if (listeners == null)
                    return;
                for (ChatListener l : listeners)
                {
                    l.onCountChanged(code);
                }
            }

            @Override
            public void onReconnecting(int code, GotyeUser user)
            {
                // 2.通知
                if (listeners == null)
                    return;
                for (ChatListener l : listeners)
                {
                    l.onUserUpdated(code, new GotyeChatUser(user));
                }
            }

        };
        //注册监听事件
        api = GotyeAPI.getInstance();
        // api holds the GotyeAPI singleton that every method below calls.
        api.addListener(delegate);
        
    }
    
    @Override
    public void deleteUser(ChatUser user)
    {
        // Users whose wrapped object is not a GotyeChatTarget are ignored; a null user throws
        // NullPointerException.
        if(user.baseUser instanceof GotyeChatTarget)
            api.activeSession((GotyeChatTarget)user.baseUser);
    }

    @Override
    public void clearMessages(ChatUser user)
    {
        // Same type guard as deleteUser.
        if(user.baseUser instanceof GotyeChatTarget)
            api.deactiveSession((GotyeChatTarget)user.baseUser);
     
    }

    @Override
    public void setUserBlocked(ChatUser user, boolean flag)
    {
        // Same type guard as deleteUser; flag is passed through to deleteSession.
        if(user.baseUser instanceof GotyeChatTarget)
            api.deleteSession((GotyeChatTarget)user.baseUser, flag);
    }

    @Override
    public int getUserCount()
    {
        return api.isOnline();
    }

    @Override
    public int getMessageCount()
    {
        return api.logout();
    }

    /**
     * Casts baseMsg to GotyeMessage without a check, so a message wrapping any other type throws
     * ClassCastException.
     */
    @Override
    public void setMessageRead(ChatMessage msg, boolean read)
    {
        //修改消息的阅读状态
        api.markOneMessageAsRead((GotyeMessage)msg.baseMsg, read);
    }

    @Override
    public int getUnreadCount(ChatUser user)
    {
        // Casts baseUser without the type check that deleteUser applies.
        return api.getUnreadMessageCount((GotyeChatTarget)user.baseUser);
    }

    @Override
    public ChatUser findUser(String usercode)
    {
        // No lookup happens: a new wrapper is built from the code on every call.
        return newChatUser(usercode);
    }

    public GotyeChatUser newChatUser(String usercode)
    {
        return new GotyeChatUser(new GotyeUser(usercode));
    }

    public GotyeChatUser newEmptyUser()
    {
        // Wraps a GotyeUser built with no code; getLoginUser returns this.
        return new GotyeChatUser(new GotyeUser());
    }

    @Override
    public ChatMessage createMessage(String srcCode, String targetCode)
    {
        return createChatMessage(srcCode, targetCode);
    }

    public GotyeChatMessage createChatMessage(String srcCode, String targetCode)
    {
        GotyeChatUser srcUser       = newChatUser(srcCode);
        GotyeChatUser targetUser    = newChatUser(targetCode);
        
        // Returns null unless both wrapped users are GotyeChatTarget instances.
        if(srcUser.baseUser instanceof GotyeChatTarget && targetUser.baseUser instanceof GotyeChatTarget)
        {
            GotyeMessage av = GotyeMessage.createMessage((GotyeChatTarget)srcUser.baseUser, (GotyeChatTarget)targetUser.baseUser);
            return new GotyeChatMessage(av);
        }
        else
        {
            return null;
        }
    }

    @Override
    public ChatMessage createMediaMessage(ChatUser src,ChatUser target, byte[] data, int requestType)
    {
        return createUserDataMessage(src, target, data, requestType);
    }

    public GotyeChatMessage createUserDataMessage(ChatUser src,ChatUser target, byte[] data, int requestType)
    {
    	GotyeChatMessage chatMsg = null;
    	GotyeMessage av = null;
    	if(target.baseUser instanceof GotyeChatTarget)
    	{
    		// Without a usable sender the target-only factory is used; otherwise the sender's
    		// baseUser is cast without a type check.
    		if(src == null || src.baseUser == null)
    		    av = GotyeMessage.createUserDataMessage((GotyeChatTarget)target.baseUser, data, requestType);
    		else
    		    av = GotyeMessage.createUserDataMessage((GotyeChatTarget)src.baseUser, (GotyeChatTarget)target.baseUser, data, requestType);
            chatMsg = new GotyeChatMessage(av);
    	}
        // Stays null when the target does not wrap a GotyeChatTarget.
        return chatMsg;
    }
    
    /**
     * Follows the same target guard and sender rule as createUserDataMessage, using the SDK's text
     * factory.
     */
    public GotyeChatMessage createPlainTextMessage(ChatUser src,ChatUser target, String msg)
    {
    	GotyeChatMessage chatMsg = null;
    	GotyeMessage av = null;
    	if(target.baseUser instanceof GotyeChatTarget)
    	{
    	    if(src == null || src.baseUser == null)
    	        av = GotyeMessage.createTextMessage((GotyeChatTarget)target.baseUser, msg);
    	    else
    	        av = GotyeMessage.createTextMessage((GotyeChatTarget)src.baseUser, (GotyeChatTarget)target.baseUser, msg);
            chatMsg = new GotyeChatMessage(av);
    	}
        return chatMsg;
    }
    
    /**
     * Image messages follow the same rule, passing fileName to the SDK.
     */
    @Override
    public ChatMessage createImageMessage(ChatUser src, ChatUser target, String fileName)
    {
        GotyeChatMessage chatMsg = null;
        GotyeMessage av = null;
        if(target.baseUser instanceof GotyeChatTarget)
        {
            if(src == null || src.baseUser == null)
                av = GotyeMessage.createImageMessage((GotyeChatTarget)target.baseUser, fileName);
            else
                av = GotyeMessage.createImageMessage((GotyeChatTarget)src.baseUser, (GotyeChatTarget)target.baseUser, fileName);
            chatMsg = new GotyeChatMessage(av);
        }
        return chatMsg;
    }

    @Override
    public ChatMessage createNotifyMessage(ChatUser src, ChatUser target, String notification)
    {
        // Notifications go out as plain text messages through createPlainTextMessage.
        return createPlainTextMessage(src, target, notification);
    }
    
    @Override
    public void onMessageArrived(ChatMessage chatMsg)
    {
        //删除消息
        api.deleteMessage((GotyeMessage)chatMsg.baseMsg);
    }

    /**
     * Returns the SDK's result code unchanged.
     */
    @Override
    public int sendMessage(ChatMessage msg)
    {
        //发射消息
        return api.sendMessage((GotyeMessage)msg.baseMsg);
    }

    @Override
    public List<ChatUser> getUsers()
    {
        // A null session list is returned as null; otherwise each target is wrapped in session
        // order.
        List<GotyeChatTarget> uList = api.getSessionList();
        if(uList == null)
            return null;
        List<ChatUser> chatUList = new ArrayList<ChatUser>();
        for(GotyeChatTarget usr : uList)
        {
            chatUList.add(new GotyeChatUser(usr));
        }
        return chatUList;
    }

    @Override
    public ChatUser getUserOrCreate(ChatUser dstUser, boolean createIfNotExist)
    {
        // createIfNotExist is passed through to getUserDetail.
        GotyeUser gotyeUser = api.getUserDetail((GotyeChatTarget)dstUser.baseUser, createIfNotExist);
        return new GotyeChatUser(gotyeUser);
    }
    
    @Override
    public ChatMessage getLastMessage(ChatUser user)
    {
        GotyeMessage m = api.getLastMessage((GotyeChatTarget)user.baseUser);
        // With no last message, null is returned instead of a wrapper.
        if(m == null)
            return null;
        return new GotyeChatMessage(m);
    }

    @Override
    public List<ChatMessage> getMessages(ChatUser chatUser, boolean downloadFlag)
    {
        // downloadFlag goes to getMessageList, and ChatHistoryLoader passes true; a null SDK list
        // returns null, which sends the loader to the local database.
        List<GotyeMessage> mList = api.getMessageList((GotyeChatTarget)chatUser.baseUser, downloadFlag);
        
        if(mList == null)
            return null;
        
        List<ChatMessage> chatMList = new ArrayList<ChatMessage>();
        for(GotyeMessage m : mList)
        {
            chatMList.add(new GotyeChatMessage(m));
        }
        return chatMList;
    }

    @Override
    public ChatSession openSession(Context context, ChatUser user, int sessionId, MessageLoadCallback callback)
    {
        // The int argument becomes the loader's page size.
        return new ChatHistoryLoader(context, user, sessionId, callback);
    }

    @Override
    public void setSessionPinned(ChatSession session, boolean flag)
    {
        // true loads the next page through close(); false reloads the first page through open().
        if(flag)
            session.close();
        else
            session.open();
    }

    @Override
    public ChatUser getCurrentUser()
    {
        // The SDK's logged-in user, wrapped; ChatHistoryLoader uses it for its own side of the
        // conversation.
        return currentLoginUser();
    }

    @Override
    public ChatUser getLoginUser()
    {
        // Returns an empty user wrapper, not the SDK's logged-in user.
        return newEmptyUser();
    }
    
    public GotyeChatUser currentLoginUser()
    {
        GotyeUser u = api.getLoginUser();
        return new GotyeChatUser(u);
    }

    @Override
    public int getTotalCount()
    {
        return api.getTotalUnreadMessageCount();
    }

    @Override
    public int getAllUnreadCount()
    {
        // Same value as getTotalCount.
        return getTotalCount();
    }

    @Override
    public void setUserMuted(ChatUser user, boolean flag)
    {
        // 标示全部消息已读
        api.markMessagesAsRead((GotyeChatTarget)user.baseUser, flag); 
    }

    /**
     * Starts a download of the message's media; completion arrives through
     * onDownloadMediaInMessage, and ChatHistoryLoader uses this to fetch files missing on disk.
     */
    @Override
    public void deleteMessage(ChatMessage msg)
    {
        //下载消息内容的内容
        api.downloadMediaInMessage((GotyeMessage)msg.baseMsg);
    }

    @Override
    public ChatMedia getMedia()
    {
        // Returns a wrapper around a new, empty GotyeMedia.
        return new GotyeChatMedia(new GotyeMedia());
    }

    @Override
    public void setTypeVisible(ChatUserType mt, boolean flag)
    {
        // Starts as the user type, so any value not listed below keeps it; a null argument throws
        // NullPointerException at the switch.
        GotyeChatTargetType t = GotyeChatTargetType.GotyeChatTargetTypeUser;
        switch (mt)
        {
            case ChatUserTypeUser : 
            {
                t = GotyeChatTargetType.GotyeChatTargetTypeUser;
            }
            break;
            case ChatUserTypeGroup : 
            {
                t = GotyeChatTargetType.GotyeChatTargetTypeGroup;
            }
            break;
            case ChatUserTypeRoom : 
            {
                t = GotyeChatTargetType.GotyeChatTargetTypeRoom;
            }
            break;
            default:
            break;
        }
        // flag is passed to enableTextFilter for the chosen target type.
        api.enableTextFilter(t, flag);
    }

    @Override
    public boolean isFeatureEnabled(int feature)
    {
        // True only for 0; the three checks below likewise accept a single value each: 5, 600 and
        // 700.
        if(feature == 0)
            return true;
        return false;
    }

    @Override
    public boolean isTypeEnabled(int mt)
    {
        if(mt == 5)
            return true;
        return false;
    }

    @Override
    public boolean isStatusValid(int s)
    {
        if(s == 600)
            return true;
        return false;
    }

    @Override
    public boolean isSoundEnabled(int sound)
    {
        if(sound == 700)
            return true;
        return false;
    }


}
