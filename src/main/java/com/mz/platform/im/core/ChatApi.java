/*
 * Defines the chat API as an abstract class with one shared, lazily created instance. getInstance
 * forwards the default type 2 to getInstanceByType, which builds a GotyeChatApi on the first call
 * and returns that same object afterwards. Callers register ChatListener objects in a shared
 * Vector that subclasses can notify. The connection and message callbacks here are empty, and
 * sendMessage returns -1, unless a subclass overrides them. Messages, sessions, users, counts and
 * settings are left abstract, so the rest of the behavior comes from the implementation class.
 */
package com.mz.platform.im.core;

import android.content.Context;

import com.mz.platform.im.gotye.GotyeChatApi;

import java.util.List;
import java.util.Vector;

/**
 * 使用方法：在onCreate中调用 {@link #getInstance()}<br>
 * 以获得当前的Api对象.<br>
 * <br>
 * 在Api成功登录后，　可以调用 {@link #addListener}/{@link #removeListener}<br>
 * 以监听聊天消息,　<br>
 * 在Api启动连接到服务器后，　可以调用 {@link #openSession}来打开一个聊天<br>
 * 会话，　调用session的open()方法以开启对指定用户的聊天，<br>
 * 并需要调用session的close()方法关闭聊天<br>
 * <br>
 * 如果定义了新的聊天API，　则提供一个新的int type, 并在getInstanceByType方<br>
 * 法中创建相应的Api对象
 */
public abstract class ChatApi {

	/*****************************************************/
	/********************* 静态方法 ***********************/
	/*****************************************************/
	// 默认使用Gotye (type 2)
	private static int apiType = 2;
	/**
	 * One field serves every type: once it is set, getInstanceByType returns it for any type
	 * value, because only case 2 ever assigns it.
	 */
	private static ChatApi instance = null;
	
	/**
	 * 获取默认的聊天API
	 */
	public static ChatApi getInstance() {
		return getInstanceByType(apiType);
	}
	
	/**
	 * 根据type获取相应的聊天API, type应在getInstanceByType中有对应的实现
	 * @param type　目前只支持2 (Gotye)
	 */
	public static ChatApi getInstanceByType(int type) {		
		// An unknown type falls through with whatever instance already exists. For example,
		// getInstanceByType(5) after getInstance() returns the GotyeChatApi object, while the same
		// call made first throws.
		switch (type) {
		case 2:
			// 具体实现类的子类的静态对象，只存在一个，唯一的对象被保存在此处
			if (instance == null) {
				instance = new GotyeChatApi();
			}
			break;
		}
		// The exception is reached only when no instance was ever created, which means the first
		// call used a type other than 2.
		if (instance == null)
			throw new NullPointerException("chat API is null!");
		return instance;
	}
	
	/******************************************************/
	/********************* 成员变量/方法 ***********************/
	/******************************************************/
	protected Vector<ChatListener> listeners = new Vector<ChatListener>();

	/**
	 * 添加聊天消息监听器
	 * @param listener
	 */
	public void addListener(ChatListener listener) {
		// Null listeners are dropped. A listener added twice is stored twice, and each
		// removeListener call takes out only its first occurrence.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * 删除聊天消息监听器
	 * @param listener
	 */
	public void removeListener(ChatListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * 向对方发送好友邀请（名册消息 1，对方收到后计入新邀请）
	 */
	public void sendInvitationMessage(String username, String password) {
		
	}
	
	/**
	 * 聊天服务器登出后回调
	 */
	public void onLogout2(String username, String password) {
		
	}
	
	/**
	 * 与聊天服务器连接后回调
	 */
	public void onConnected(String username, String password) {
		
	}
	
	/**
	 * 与聊天服务器断开连接后回调
	 */ 
	public void onDisconnected(String username, String password) {
		
	}

	/**
	 * 发送消息
	 */
	public int sendMessage(ChatMessage message) {
		// A subclass that does not override sendMessage reports -1 for every send.
		return -1;
	}
	
	/**
	 * 当收到了聊天服务器发来的消息，　应在此方法内回调listeners
	 */
	public void onMessageArrived(ChatMessage msg) {
		
	}
	
	/**
	 * 创建消息
	 */
	public abstract ChatMessage createMessage(String gameID, String gameData);

	public abstract ChatMessage createImageMessage(ChatUser sender, ChatUser receiver, String imagePath);

	public abstract ChatMessage createMediaMessage(ChatUser sender, ChatUser receiver, byte[] data, int type);

	public abstract ChatMessage createNotifyMessage(ChatUser sender, ChatUser receiver, String text);
	
	/**
	 * 打开会话
	 */	
	public abstract ChatSession openSession(Context context, ChatUser user, int type, MessageLoadCallback callback);
	
	/**
	 * 获取登录用户信息
	 */
	public abstract ChatUser getLoginUser();
	
	/**
	 * 获取所有聊天对象
	 */
	public abstract List<ChatUser> getUsers();
	
	/**
	 * 获取聊天对象数量
	 */
	public abstract int getUserCount();
	
	/**
	 * 获取聊天对象
	 */
	public abstract ChatUser findUser(String userCode);

	/**
	 * 获取指定聊天对象
	 */
	public abstract ChatUser getUserOrCreate(ChatUser user, boolean create);

	/**
	 * 获取当前用户
	 */
	public abstract ChatUser getCurrentUser();
			
	/**
	 * 获取未读消息个数
	 */
	public abstract int getUnreadCount(ChatUser user);
	
	/**
	 * 获取所有消息个数
	 */
	public abstract int getTotalCount();
		
	/**
	 * 获取最近一条消息
	 */
	public abstract ChatMessage getLastMessage(ChatUser sender);
	
	/**
	 * 获取会话聊天内容
	 */
	public abstract List<ChatMessage> getMessages(ChatUser sender, boolean forward);
	
	/**
	 * 删除消息
	 */
	public abstract void deleteMessage(ChatMessage msg);

	/**
	 * 下载消息中的媒体（实现类在 deleteMessage 中下载）
	 */
	public void downloadMedia(ChatMessage msg) {
		// This only calls the abstract deleteMessage, so whatever a subclass puts in deleteMessage
		// is also what this method does.
		deleteMessage(msg);
	}

	/**
	 * 登出聊天服务器，返回登出结果码
	 */
	public abstract int getMessageCount();
	
	/**
	 * 清除数据
	 */
	public abstract void clearMessages(ChatUser user);
	
	/**
	 * 设置阅读状态
	 */
	public abstract void setMessageRead(ChatMessage msg, boolean read);
	
	/**
	 * 使用户静音
	 */
	public abstract void setUserMuted(ChatUser user, boolean mute);	
	
	/**
	 * 设置拉黑
	 */
	public abstract void setUserBlocked(ChatUser user, boolean block);
	
	/**
	 * 属性设置
	 */
	public abstract void setSessionPinned(ChatSession session, boolean pin);

	public abstract void setTypeVisible(ChatUserType type, boolean visible);

	/**
	 * 判断特定功能是否有效
	 */
	public abstract boolean isFeatureEnabled(int feature);
			
	/**
	 * 获取聊天媒介
	 */
	public abstract ChatMedia getMedia();
	
	/**
	 * 判断状态是否有效
	 */
	public abstract boolean isStatusValid(int status);

	/**
	 * 删除聊天对象
	 */
	public abstract void deleteUser(ChatUser user);
	
	/**
	 * 判断类型是否启用
	 */
	public abstract boolean isTypeEnabled(int type);

	/**
	 * 使用声音
	 */
	public abstract boolean isSoundEnabled(int type);

	/**
	 * 获取所有未读消息数
	 */
	public abstract int getAllUnreadCount();
	
}
