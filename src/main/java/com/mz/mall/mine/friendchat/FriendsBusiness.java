package com.mz.mall.mine.friendchat;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatMedia;
import com.mz.platform.im.core.ChatMessage;
import com.mz.platform.im.core.ChatUser;
import com.mz.platform.im.core.MessageStatus;
import com.mz.platform.im.core.MessageType;
import com.mz.platform.util.CacheStore;
import com.mz.platform.util.DateUtil;
import com.mz.platform.util.Logger;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.database.AppDatabaseHelper;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 好友业务：好友请求、好友列表缓存、消息过滤设置、待删除好友、未读/邀请计数、本地聊天记录（FriendsRecordingTable）。
 * 本地记录的 MsgType 为 {@link MessageType} 的序号（0 文本，1 图片，2 语音，3 视频，4 自定义数据）。
 */
public class FriendsBusiness {

	private static final String TAG = "FriendsBusiness";

	/** 发送好友邀请 {UserCode, InviteMessage} */
	private static final String FRIEND_INVITE = ApiUrls.BASE_URL + "api/Friend/Invite";
	/** 接受好友邀请 {UserCode, InviteId} */
	private static final String FRIEND_ACCEPT = ApiUrls.BASE_URL + "api/Friend/Accept";
	/** 给邀请人留言 {UserCode, InviteId, Comment} */
	private static final String FRIEND_INVITE_REPLY = ApiUrls.BASE_URL + "api/Friend/InviteReply";
	/** 删除好友 {UserCode} */
	private static final String FRIEND_DELETE = ApiUrls.BASE_URL + "api/Friend/Delete";
	/** 用户设置列表，Data 为 [{Key, Value}] */
	private static final String USER_SETTINGS = ApiUrls.BASE_URL + "api/User/Settings";
	/** 保存一项用户设置，请求体为 {Key, Value} */
	private static final String SAVE_USER_SETTING = ApiUrls.BASE_URL + "api/User/SaveSetting";
	/** 好友聊天记录 {UserCode, PageIndex, PageSize, EndTime} */
	private static final String FRIEND_MESSAGES = ApiUrls.BASE_URL + "api/Friend/Messages";

	/** 消息过滤设置的键 */
	public static final String MSG_FILTER_KEY = "BarterMall_FriendMsgFilter";

	private static final String MESSAGE_TABLE = "FriendsRecordingTable";

	/** 好友数量（FriendsContactAdapter 解析好友列表时写入），-1 为尚未加载 */
	public static int unsetValue = -1;

	/** 各会话的未读数（loadMessageCounts 刷新），键为对方 UserCode */
	private static LongSparseArray<Integer> messageCounts = new LongSparseArray<Integer>();

	private static long userCode() {
		return AppState.UserSession == null ? 0 : AppState.UserSession.UserCode;
	}

	/** 好友列表的缓存文件名 */
	public static String friendsListKey() {
		return "cache_friend_contact_list" + userCode();
	}

	/** 新好友邀请数的偏好键 */
	public static String newInviteCountKey() {
		return "new_friend_invite_count" + userCode();
	}

	private static String needDeleteKey() {
		return StorageUtil.getCachePath() + "cache_friend_need_delete" + userCode();
	}

	/** 进入邀请列表后清零新邀请数 */
	public static void clearPendingInvites(Context context) {
		PreferenceStore.getInstance(context).putInt(newInviteCountKey(), 0);
	}

	/** 收到一条好友邀请（rosterType 1）时新邀请数加一 */
	public static void countNewMessages(Context context, ChatMessage message) {
		if (message != null) {
			PreferenceStore store = PreferenceStore.getInstance(context);
			String key = newInviteCountKey();
			store.putInt(key, store.getInt(key, 0) + 1);
		}
	}

	// ---------------------------------------------------------------- 消息过滤

	/** 消息过滤设置：UserCode -> FilterType（2 为不提醒），与 ChatService 写入的是同一份 */
	public static LongSparseArray<Integer> getUnreadCounts() {
		if (AppState.friendMsgFilter == null) {
			AppState.friendMsgFilter = new LongSparseArray<Integer>();
		}
		return AppState.friendMsgFilter;
	}

	/** 该好友的消息过滤类型，无设置为 0 */
	public static int getUnreadCountByUserCode(String userName) {
		try {
			return getUnreadCounts().get(Long.parseLong(userName), 0);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** 从用户设置的返回（或其缓存）中取出消息过滤列表，没有时为 null */
	public static ArrayList<FriendsMsgFilterBean> loadMessageFilter(String response) {
		if (TextUtils.isEmpty(response)) {
			return null;
		}
		try {
			Gson gson = new Gson();
			BaseResponseBean<List<FriendsSettingBean>> bean = gson.fromJson(response,
					new TypeToken<BaseResponseBean<List<FriendsSettingBean>>>() {
					}.getType());
			if (bean != null && bean.Data != null) {
				for (FriendsSettingBean setting : bean.Data) {
					if (setting != null && MSG_FILTER_KEY.equals(setting.Key) && !TextUtils.isEmpty(setting.Value)) {
						return gson.fromJson(setting.Value, new TypeToken<ArrayList<FriendsMsgFilterBean>>() {
						}.getType());
					}
				}
			}
		} catch (Exception e) {
			Logger.d(TAG, "loadMessageFilter: " + e.getMessage());
		}
		return null;
	}

	// ---------------------------------------------------------------- 收到的消息与计数

	/** 收到好友的文本/图片消息：已解除关系（待删除）的人发来的不算 */
	public static boolean handleIncomingMessage(ChatMessage message) {
		if (message == null || message.getSender() == null) {
			return false;
		}
		return findNeedDelete(message.getSender()) == null;
	}

	/** 从聊天服务刷新各会话的未读数（不提醒的好友不计），可在后台线程调用 */
	public static void loadMessageCounts() {
		LongSparseArray<Integer> counts = new LongSparseArray<Integer>();
		ChatApi api = ChatApi.getInstance();
		List<ChatUser> users = api.getUsers();
		if (users != null) {
			for (ChatUser user : users) {
				try {
					long code = Long.parseLong(user.getName());
					if (getUnreadCountByUserCode(user.getName()) != 2) {
						counts.put(code, api.getUnreadCount(user));
					}
				} catch (Exception e) {
					Logger.d(TAG, "loadMessageCounts: " + e.getMessage());
				}
			}
		}
		messageCounts = counts;
	}

	/** 好友入口的提醒数：未读消息数加新邀请数 */
	public static int syncUnreadMessages(Context context) {
		LongSparseArray<Integer> counts = messageCounts;
		int total = 0;
		for (int i = 0; i < counts.size(); i++) {
			total += counts.valueAt(i);
		}
		return total + PreferenceStore.getInstance(context).getInt(newInviteCountKey(), 0);
	}

	/** 解除好友关系后去掉与对方会话的未读数 */
	public static void removeMessageCount(String sender, String receiver) {
		String peer = TextUtils.equals(sender, String.valueOf(userCode())) ? receiver : sender;
		try {
			messageCounts.remove(Long.parseLong(peer));
		} catch (Exception e) {
			Logger.d(TAG, "removeMessageCount: " + e.getMessage());
		}
	}

	// ---------------------------------------------------------------- 好友列表与解析

	/** 缓存的好友列表（好友页加载后写入），没有时为 null */
	public static ArrayList<FriendsBean> loadFriends() {
		String json = StorageUtil.readFile(friendsListKey());
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		try {
			return new Gson().fromJson(json, new TypeToken<ArrayList<FriendsBean>>() {
			}.getType());
		} catch (Exception e) {
			return null;
		}
	}

	/** 好友昵称，不在好友列表中时为 UserCode 本身 */
	public static String getFriendNickName(String userCode) {
		ArrayList<FriendsBean> friends = loadFriends();
		if (friends != null) {
			for (FriendsBean bean : friends) {
				if (bean != null && String.valueOf(bean.UserCode).equals(userCode)) {
					return bean.NickName;
				}
			}
		}
		return userCode;
	}

	public static UserDataBean parseUserData(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			return new Gson().fromJson(text, UserDataBean.class);
		} catch (Exception e) {
			return null;
		}
	}

	public static BaseResponseBean parseResponse(String response) {
		try {
			return new Gson().fromJson(response, new TypeToken<BaseResponseBean<Object>>() {
			}.getType());
		} catch (Exception e) {
			return null;
		}
	}

	public static BaseResponseBean parseBaseResponse(String response) {
		return parseResponse(response);
	}

	public static String getErrorDesc(String error) {
		return ApiHelper.getErrorDesc(error);
	}

	public static String getErrorMessage(String error) {
		return ApiHelper.getErrorDesc(error);
	}

	public static String parseErrorMessage(String error) {
		return ApiHelper.getErrorDesc(error);
	}

	/** 好友详情：商家店铺的介绍页 */
	public static void openFriendDetail(Context context, long orgCode) {
		Intent intent = new Intent(context, BusinessMerchantShopActivity.class);
		intent.putExtra(BusinessMerchantShopActivity.ORG_CODE, orgCode);
		intent.putExtra("is_org_detail", true);
		startActivity(context, intent);
	}

	/** 商家店铺 */
	public static void openMerchantShop(Context context, long orgCode) {
		Intent intent = new Intent(context, BusinessMerchantShopActivity.class);
		intent.putExtra(BusinessMerchantShopActivity.ORG_CODE, orgCode);
		startActivity(context, intent);
	}

	private static void startActivity(Context context, Intent intent) {
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static FriendSearchBean buildFriendSearchBean(String logo, String name, int orgTitle, long orgCode, long userCode) {
		FriendSearchBean bean = new FriendSearchBean();
		bean.Logo = logo;
		bean.OrgName = name;
		bean.OrgTitle = orgTitle;
		bean.OrgCode = orgCode;
		bean.UserCode = userCode;
		return bean;
	}

	// ---------------------------------------------------------------- 待删除的好友（对方解除了关系）

	public static List<ChatUser> loadNeedDeleteList() {
		List<ChatUser> list = new CacheStore<List<ChatUser>>().load(needDeleteKey());
		return list == null ? new ArrayList<ChatUser>() : list;
	}

	public static void saveNeedDeleteList(List<ChatUser> list) {
		new CacheStore<List<ChatUser>>().save(new ArrayList<ChatUser>(list), needDeleteKey());
	}

	public static void clearNeedDeleteList() {
		new CacheStore<List<ChatUser>>().save(null, needDeleteKey());
	}

	public static ChatUser findNeedDelete(ChatUser user) {
		if (user != null) {
			for (ChatUser u : loadNeedDeleteList()) {
				if (u != null && TextUtils.equals(u.getName(), user.getName())) {
					return u;
				}
			}
		}
		return null;
	}

	public static void addNeedDelete(ChatUser user) {
		if (user != null && findNeedDelete(user) == null) {
			List<ChatUser> list = loadNeedDeleteList();
			list.add(user);
			saveNeedDeleteList(list);
		}
	}

	public static void removeNeedDelete(ChatUser user) {
		if (user == null) {
			return;
		}
		List<ChatUser> list = loadNeedDeleteList();
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i) == null || TextUtils.equals(list.get(i).getName(), user.getName())) {
				list.remove(i);
			}
		}
		saveNeedDeleteList(list);
	}

	// ---------------------------------------------------------------- 聊天记录

	/** 删除与该好友的会话（聊天服务中的消息）和本地记录 */
	public static void removeChatHistory(Context context, ChatUser user) {
		if (user == null) {
			return;
		}
		try {
			ChatApi.getInstance().setUserBlocked(user, true);
		} catch (Exception e) {
			Logger.d(TAG, "removeChatHistory: " + e.getMessage());
		}
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			db.delete(MESSAGE_TABLE, "MyAccount = ? AND UserAccount = ?",
					new String[] { String.valueOf(userCode()), user.getName() });
		} catch (Exception e) {
			Logger.d(TAG, "removeChatHistory: " + e.getMessage());
		}
	}

	/** 本地保存的与 peer 的记录，按时间由早到晚；offset 从最新一条往前数 */
	public static List<ChatMessage> loadChatMessages(Context context, String self, String peer, int offset, int count) {
		ArrayList<FriendsMessageBean> beans = new ArrayList<FriendsMessageBean>();
		Cursor cursor = null;
		try {
			cursor = AppDatabaseHelper.getInstance(context).queryTable(false, MESSAGE_TABLE,
					"MyAccount = ? AND UserAccount = ?", new String[] { self, peer }, null, null,
					"SendTime DESC, _Id DESC", offset + "," + count);
			while (cursor.moveToNext()) {
				FriendsMessageBean bean = new FriendsMessageBean(cursor.getLong(cursor.getColumnIndex("_Id")),
						cursor.getString(cursor.getColumnIndex("MsgId")),
						cursor.getString(cursor.getColumnIndex("SenderAccount")),
						cursor.getString(cursor.getColumnIndex("ReceiverAccount")),
						cursor.getString(cursor.getColumnIndex("SendTime")),
						cursor.getInt(cursor.getColumnIndex("MsgType")),
						cursor.getString(cursor.getColumnIndex("MsgContent")),
						cursor.getString(cursor.getColumnIndex("ExtraData")),
						cursor.getString(cursor.getColumnIndex("Path")),
						cursor.getString(cursor.getColumnIndex("PathEx")));
				beans.add(bean);
			}
		} catch (Exception e) {
			Logger.d(TAG, "loadChatMessages: " + e.getMessage());
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		Collections.reverse(beans);
		return toChatMessages(beans);
	}

	public static String requestFriendPage(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).get(FRIEND_MESSAGES, params, handler);
	}

	/** 聊天记录返回的 Data，解析失败为 null */
	public static ArrayList<FriendsMessageBean> parseFriendsMessages(String response) {
		try {
			BaseResponseBean<ArrayList<FriendsMessageBean>> bean = new Gson().fromJson(response,
					new TypeToken<BaseResponseBean<ArrayList<FriendsMessageBean>>>() {
					}.getType());
			if (bean != null) {
				return bean.Data == null ? new ArrayList<FriendsMessageBean>() : bean.Data;
			}
		} catch (Exception e) {
			Logger.d(TAG, "parseFriendsMessages: " + e.getMessage());
		}
		return null;
	}

	/** 把服务端的聊天记录存入本地（已有的 MsgId 不重复存） */
	public static void saveFriendMessages(Context context, String self, ArrayList<FriendsMessageBean> list) {
		if (list == null || list.isEmpty()) {
			return;
		}
		try {
			SQLiteDatabase db = AppDatabaseHelper.getInstance(context).getWritableDatabase();
			db.beginTransaction();
			try {
				for (FriendsMessageBean bean : list) {
					if (bean == null) {
						continue;
					}
					String peer = TextUtils.equals(bean.SenderAccount, self) ? bean.ReceiverAccount : bean.SenderAccount;
					Cursor cursor = db.rawQuery("SELECT _Id FROM " + MESSAGE_TABLE + " WHERE MyAccount = ? AND MsgId = ?",
							new String[] { self, String.valueOf(bean.MsgId) });
					boolean exists = cursor.moveToFirst();
					cursor.close();
					if (exists) {
						continue;
					}
					ContentValues values = new ContentValues();
					values.put("MsgId", bean.MsgId);
					values.put("SenderAccount", bean.SenderAccount);
					values.put("ReceiverAccount", bean.ReceiverAccount);
					values.put("SendTime", DateUtil.format(bean.SendTime, "yyyy-MM-dd HH:mm:ss"));
					values.put("MsgType", bean.MsgType);
					values.put("MsgContent", bean.MsgContent);
					values.put("ExtraData", bean.ExtraData);
					values.put("MyAccount", self);
					values.put("UserAccount", peer);
					values.put("Path", bean.Path);
					values.put("PathEx", bean.PathEx);
					db.insert(MESSAGE_TABLE, null, values);
				}
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		} catch (Exception e) {
			Logger.d(TAG, "saveFriendMessages: " + e.getMessage());
		}
	}

	/** 转为聊天消息；自定义数据和不认识的类型不转 */
	public static List<ChatMessage> toChatMessages(ArrayList<FriendsMessageBean> list) {
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		if (list == null) {
			return messages;
		}
		ChatApi api = ChatApi.getInstance();
		MessageType[] types = MessageType.values();
		for (FriendsMessageBean bean : list) {
			if (bean == null || bean.MsgType == null || bean.MsgType < 0 || bean.MsgType >= types.length) {
				continue;
			}
			MessageType type = types[bean.MsgType];
			if (type == MessageType.MSG_TYPE_USERDATA || type == MessageType.MSG_TYPE_USER_EXTRA) {
				continue;
			}
			ChatMessage message = api.createMessage(bean.SenderAccount, bean.ReceiverAccount);
			if (message == null) {
				continue;
			}
			message.setType(type);
			message.setText(bean.MsgContent);
			message.setDate(DateUtil.toMillis(bean.SendTime) / 1000);
			message.setStatus(MessageStatus.MessageStatusRead);
			try {
				message.setId(Long.parseLong(bean.MsgId));
			} catch (Exception e) {
				// MsgId 不是数字时不设
			}
			if (type != MessageType.MSG_TYPE_TXET) {
				ChatMedia media = api.getMedia();
				media.setType2(type);
				media.setName(bean.Path);
				media.setPath(bean.PathEx);
				message.setMedia(media);
			}
			messages.add(message);
		}
		return messages;
	}

	/** 给对方发一条好友关系消息（rosterType 1 邀请，2 已接受，3 留言，4 解除） */
	public static void sendRosterMessage(ChatUser user, String text, int rosterType) {
		ChatApi api = ChatApi.getInstance();
		ChatUser self = api.getCurrentUser();
		if (user == null || self == null) {
			return;
		}
		ChatMessage message = api.createMessage(self.getName(), user.getName());
		if (message != null) {
			message.setType(MessageType.MSG_TYPE_USERDATA);
			message.setText(new Gson().toJson(new UserDataBean(0, rosterType, text, 0)));
			api.sendMessage(message);
		}
	}

	// ---------------------------------------------------------------- 请求

	/** 发送好友邀请 */
	public static String requestFriendStatus(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).post(FRIEND_INVITE, params, handler);
	}

	/** 接受邀请（邀请列表） */
	public static String acceptInvite(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).post(FRIEND_ACCEPT, params, handler);
	}

	/** 接受邀请（邀请详情） */
	public static String requestFriendNotice(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).post(FRIEND_ACCEPT, params, handler);
	}

	/** 给邀请人留言 */
	public static String acceptInviteWithComment(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).post(FRIEND_INVITE_REPLY, params, handler);
	}

	/** 删除好友 */
	public static String requestFriendRemark(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).post(FRIEND_DELETE, params, handler);
	}

	/** 保存消息过滤设置（请求体为 FriendsSettingBean 的 JSON） */
	public static String requestFriendDelete(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).post(SAVE_USER_SETTING, params, handler);
	}

	/** 读取用户设置（消息过滤） */
	public static String requestFriendList(Context context, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).get(USER_SETTINGS, handler);
	}
}
