// Stand-in for the Gotye IM SDK (com.gotye.api): an in-process IM service. The service's side is shared by every
// GotyeAPI in the process: a directory of the users that logged in or were written to, a message store per user
// (sessions, read state), the messages waiting for each user not logged in, and which client holds each user's
// login. Each GotyeAPI is one client (one phone): getInstance() is the app's, `new GotyeAPI()` another phone's.
// A client has one user logged in at a time; logging a user in on another client logs the first one out with
// CODE_LOGGED_IN_ELSEWHERE. A message to a user logged in on a client is delivered there at once; to another user
// it waits until that user logs in and is then delivered (once offline receiving has begun).
// Results go to the client's registered delegates on the main thread; return codes: 0 ok, 5 already logged in.
package com.gotye.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class GotyeAPI {

	public static final int CODE_OK = 0;
	public static final int CODE_INVALID_ARGUMENT = 1;
	public static final int CODE_NOT_LOGIN = 2;
	public static final int CODE_MEDIA_MISSING = 3;
	public static final int CODE_ALREADY_LOGIN = 5;
	public static final int CODE_LOGGED_IN_ELSEWHERE = 600;

	private static GotyeAPI instance;

	/** The service's side, shared by all clients; guarded by LOCK. */
	private static final Object LOCK = new Object();
	/** Every user known by name. */
	private static final Map<String, GotyeUser> users = new HashMap<String, GotyeUser>();
	/** Each user's own messages and sessions. */
	private static final Map<String, Store> stores = new HashMap<String, Store>();
	/** Messages waiting for a user who is not logged in. */
	private static final Map<String, List<GotyeMessage>> waiting = new HashMap<String, List<GotyeMessage>>();
	/** The client each logged-in user is on. */
	private static final Map<String, GotyeAPI> online = new HashMap<String, GotyeAPI>();
	private static long nextId = 1;

	private final List<GotyeDelegate> delegates = new CopyOnWriteArrayList<GotyeDelegate>();
	private GotyeUser loginUser;
	private boolean receiveOffline;

	/** One user's messages by session, the sessions in the order of their last message, the sessions on screen. */
	private static class Store {
		final Map<String, List<GotyeMessage>> messages = new HashMap<String, List<GotyeMessage>>();
		final Map<String, GotyeChatTarget> targets = new HashMap<String, GotyeChatTarget>();
		final LinkedHashSet<String> sessions = new LinkedHashSet<String>();
		final Set<String> active = new HashSet<String>();
	}

	private interface Call {
		void on(GotyeDelegate d);
	}

	public static synchronized GotyeAPI getInstance() {
		if (instance == null) {
			instance = new GotyeAPI();
		}
		return instance;
	}

	/** Nothing to connect to in-process; the app key names no one here. */
	public void init(Context context, String appKey) {
	}

	public void addListener(GotyeDelegate delegate) {
		if (delegate != null && !delegates.contains(delegate)) {
			delegates.add(delegate);
		}
	}

	/** From now on, a user logging in gets the messages that waited for them. */
	public void beginReceiveOfflineMessage() {
		synchronized (LOCK) {
			receiveOffline = true;
			if (loginUser != null) {
				deliverWaiting();
			}
		}
	}

	public int login(String name, String password) {
		synchronized (LOCK) {
			if (name == null || name.length() == 0) {
				return CODE_INVALID_ARGUMENT;
			}
			if (loginUser != null) {
				if (loginUser.getName().equals(name)) {
					final GotyeUser user = (GotyeUser) loginUser.copy();
					report(new Call() {
						public void on(GotyeDelegate d) {
							d.onLogin(CODE_ALREADY_LOGIN, user);
						}
					});
					return CODE_ALREADY_LOGIN;
				}
				logout();
			}
			GotyeAPI elsewhere = online.get(name);
			if (elsewhere != null) {
				elsewhere.drop(CODE_LOGGED_IN_ELSEWHERE);
			}
			loginUser = remember(name);
			online.put(name, this);
			final GotyeUser user = (GotyeUser) loginUser.copy();
			report(new Call() {
				public void on(GotyeDelegate d) {
					d.onLogin(CODE_OK, user);
				}
			});
			if (receiveOffline) {
				deliverWaiting();
			}
			return CODE_OK;
		}
	}

	public int logout() {
		synchronized (LOCK) {
			if (loginUser == null) {
				return CODE_NOT_LOGIN;
			}
			drop(CODE_OK);
			return CODE_OK;
		}
	}

	/** Ends this client's login and reports it with the given code. */
	private void drop(final int code) {
		store().active.clear();
		online.remove(loginUser.getName());
		loginUser = null;
		report(new Call() {
			public void on(GotyeDelegate d) {
				d.onLogout(code);
			}
		});
	}

	/** 1 while a user is logged in, else 0. */
	public int isOnline() {
		synchronized (LOCK) {
			return loginUser != null ? 1 : 0;
		}
	}

	/** The logged-in user, or a user without a name when no one is. */
	public GotyeUser getLoginUser() {
		synchronized (LOCK) {
			return loginUser != null ? (GotyeUser) loginUser.copy() : new GotyeUser();
		}
	}

	/**
	 * Sends from the logged-in user: the message gets its ids, date (seconds) and status Sent, is stored in the
	 * sender's session and reported through onSendMessage; the receiver's copy is delivered or waits.
	 */
	public int sendMessage(final GotyeMessage message) {
		synchronized (LOCK) {
			if (message == null || message.getReceiver() == null) {
				return CODE_INVALID_ARGUMENT;
			}
			message.setDbId(nextId++);
			if (loginUser == null) {
				message.setStatus(GotyeMessageStatus.GotyeMessageStatusSendingFailed);
				report(new Call() {
					public void on(GotyeDelegate d) {
						d.onSendMessage(CODE_NOT_LOGIN, message);
					}
				});
				return CODE_NOT_LOGIN;
			}
			String me = loginUser.getName();
			if (message.getSender() == null || !me.equals(message.getSender().getName())) {
				message.setSender(loginUser.copy());
			}
			message.setId(nextId++);
			message.setDate(System.currentTimeMillis() / 1000);
			message.setStatus(GotyeMessageStatus.GotyeMessageStatusSent);
			add(store(), message.getReceiver(), message);
			report(new Call() {
				public void on(GotyeDelegate d) {
					d.onSendMessage(CODE_OK, message);
				}
			});

			GotyeChatTarget to = message.getReceiver();
			if (to.getType() == GotyeChatTargetType.GotyeChatTargetTypeUser && to.getName() != null) {
				remember(to.getName());
				if (to.getName().equals(me)) {
					// to oneself: the stored message is also the one received
					report(received(message));
				} else {
					GotyeMessage copy = new GotyeMessage(message);
					copy.setStatus(GotyeMessageStatus.GotyeMessageStatusUnread);
					GotyeAPI receiver = online.get(to.getName());
					if (receiver != null) {
						receiver.receive(copy);
					} else {
						List<GotyeMessage> list = waiting.get(to.getName());
						if (list == null) {
							list = new ArrayList<GotyeMessage>();
							waiting.put(to.getName(), list);
						}
						list.add(copy);
					}
				}
			}
			return CODE_OK;
		}
	}

	/** The logged-in user's sessions, the one with the latest message first. */
	public List<GotyeChatTarget> getSessionList() {
		synchronized (LOCK) {
			List<GotyeChatTarget> result = new ArrayList<GotyeChatTarget>();
			if (loginUser == null) {
				return result;
			}
			Store store = store();
			for (String key : store.sessions) {
				GotyeChatTarget target = store.targets.get(key);
				GotyeUser known = users.get(target.getName());
				result.add(0, target.getType() == GotyeChatTargetType.GotyeChatTargetTypeUser && known != null ? known.copy() : target.copy());
			}
			return result;
		}
	}

	/** Messages with the target, oldest first. */
	public List<GotyeMessage> getMessageList(GotyeChatTarget target, boolean more) {
		synchronized (LOCK) {
			List<GotyeMessage> list = loginUser == null ? null : store().messages.get(key(target));
			return list == null ? new ArrayList<GotyeMessage>() : new ArrayList<GotyeMessage>(list);
		}
	}

	public GotyeMessage getLastMessage(GotyeChatTarget target) {
		synchronized (LOCK) {
			List<GotyeMessage> list = loginUser == null ? null : store().messages.get(key(target));
			return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
		}
	}

	/** The user's stored detail (known users are remembered by name); forceRequest also reports it. */
	public GotyeUser getUserDetail(GotyeChatTarget target, boolean forceRequest) {
		synchronized (LOCK) {
			if (target == null || target.getType() != GotyeChatTargetType.GotyeChatTargetTypeUser || target.getName() == null) {
				return null;
			}
			final GotyeUser user = (GotyeUser) remember(target.getName()).copy();
			if (forceRequest) {
				report(new Call() {
					public void on(GotyeDelegate d) {
						d.onGetUserDetail(CODE_OK, user);
					}
				});
			}
			return user;
		}
	}

	/** Marks the session as on screen: messages arriving in it are read at once. */
	public void activeSession(GotyeChatTarget target) {
		synchronized (LOCK) {
			if (loginUser != null && target != null) {
				store().active.add(key(target));
			}
		}
	}

	public void deactiveSession(GotyeChatTarget target) {
		synchronized (LOCK) {
			if (loginUser != null && target != null) {
				store().active.remove(key(target));
			}
		}
	}

	/** Takes the session off the list; with removeMessages its messages go too. */
	public void deleteSession(GotyeChatTarget target, boolean removeMessages) {
		synchronized (LOCK) {
			if (loginUser == null || target == null) {
				return;
			}
			Store store = store();
			store.sessions.remove(key(target));
			if (removeMessages) {
				store.messages.remove(key(target));
			}
		}
	}

	public void deleteMessage(GotyeMessage message) {
		synchronized (LOCK) {
			if (loginUser == null || message == null) {
				return;
			}
			for (List<GotyeMessage> list : store().messages.values()) {
				for (Iterator<GotyeMessage> it = list.iterator(); it.hasNext();) {
					if (it.next().getDbId() == message.getDbId()) {
						it.remove();
						return;
					}
				}
			}
		}
	}

	public void markOneMessageAsRead(GotyeMessage message, boolean read) {
		synchronized (LOCK) {
			if (loginUser == null || message == null || !isReceived(message)) {
				return;
			}
			GotyeMessageStatus status = read ? GotyeMessageStatus.GotyeMessageStatusRead : GotyeMessageStatus.GotyeMessageStatusUnread;
			message.setStatus(status);
			for (List<GotyeMessage> list : store().messages.values()) {
				for (GotyeMessage m : list) {
					if (m.getDbId() == message.getDbId()) {
						m.setStatus(status);
						return;
					}
				}
			}
		}
	}

	public void markMessagesAsRead(GotyeChatTarget target, boolean read) {
		synchronized (LOCK) {
			List<GotyeMessage> list = loginUser == null ? null : store().messages.get(key(target));
			if (list == null) {
				return;
			}
			for (GotyeMessage m : list) {
				if (isReceived(m)) {
					m.setStatus(read ? GotyeMessageStatus.GotyeMessageStatusRead : GotyeMessageStatus.GotyeMessageStatusUnread);
				}
			}
		}
	}

	public int getUnreadMessageCount(GotyeChatTarget target) {
		synchronized (LOCK) {
			return loginUser == null ? 0 : countUnread(store().messages.get(key(target)));
		}
	}

	public int getTotalUnreadMessageCount() {
		synchronized (LOCK) {
			int count = 0;
			if (loginUser != null) {
				for (List<GotyeMessage> list : store().messages.values()) {
					count += countUnread(list);
				}
			}
			return count;
		}
	}

	/**
	 * Fetches the message's media into its local file (pathEx) from the file that was sent (path) and reports
	 * onDownloadMediaInMessage: 0 when the local file is there, else CODE_MEDIA_MISSING.
	 */
	public void downloadMediaInMessage(final GotyeMessage message) {
		if (message == null) {
			return;
		}
		GotyeMedia media = message.getMedia();
		int code = CODE_MEDIA_MISSING;
		if (media != null) {
			String local = media.getPathEx();
			String source = media.getPath();
			if (local != null && new File(local).exists()) {
				code = CODE_OK;
			} else if (source != null && new File(source).exists()) {
				if (local == null) {
					media.setPathEx(source);
					code = CODE_OK;
				} else if (copy(new File(source), new File(local))) {
					code = CODE_OK;
				}
			}
		}
		final int result = code;
		report(new Call() {
			public void on(GotyeDelegate d) {
				d.onDownloadMediaInMessage(result, message);
			}
		});
	}

	/** There is no word list in-process to filter texts with; the setting is accepted. */
	public void enableTextFilter(GotyeChatTargetType type, boolean enable) {
	}

	private void deliverWaiting() {
		List<GotyeMessage> list = waiting.remove(loginUser.getName());
		if (list == null) {
			return;
		}
		for (GotyeMessage m : list) {
			receive(m);
		}
	}

	/** Stores a message for the logged-in user and reports it; read at once when its session is on screen. */
	private void receive(GotyeMessage m) {
		m.setDbId(nextId++);
		String key = key(m.getSender());
		if (store().active.contains(key)) {
			m.setStatus(GotyeMessageStatus.GotyeMessageStatusRead);
		}
		add(store(), m.getSender(), m);
		report(received(m));
	}

	private Call received(final GotyeMessage message) {
		return new Call() {
			public void on(GotyeDelegate d) {
				d.onReceiveMessage(message);
			}
		};
	}

	private void add(Store store, GotyeChatTarget peer, GotyeMessage message) {
		String key = key(peer);
		List<GotyeMessage> list = store.messages.get(key);
		if (list == null) {
			list = new ArrayList<GotyeMessage>();
			store.messages.put(key, list);
		}
		list.add(message);
		store.targets.put(key, peer.copy());
		store.sessions.remove(key);
		store.sessions.add(key);
	}

	private boolean isReceived(GotyeMessage m) {
		GotyeChatTarget to = m.getReceiver();
		return to != null && to.getType() == GotyeChatTargetType.GotyeChatTargetTypeUser
				&& loginUser.getName().equals(to.getName()) && m.getStatus() != GotyeMessageStatus.GotyeMessageStatusSent;
	}

	private int countUnread(List<GotyeMessage> list) {
		int count = 0;
		if (list != null) {
			for (GotyeMessage m : list) {
				if (m.getStatus() == GotyeMessageStatus.GotyeMessageStatusUnread) {
					count++;
				}
			}
		}
		return count;
	}

	private Store store() {
		Store store = stores.get(loginUser.getName());
		if (store == null) {
			store = new Store();
			stores.put(loginUser.getName(), store);
		}
		return store;
	}

	private GotyeUser remember(String name) {
		GotyeUser user = users.get(name);
		if (user == null) {
			user = new GotyeUser(name);
			user.gotDetail = true;
			users.put(name, user);
		}
		return user;
	}

	private static String key(GotyeChatTarget target) {
		return target == null ? "" : target.getType() + "/" + target.getName();
	}

	private static boolean copy(File from, File to) {
		try {
			if (to.getParentFile() != null) {
				to.getParentFile().mkdirs();
			}
			Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private void report(final Call call) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				for (GotyeDelegate d : delegates) {
					call.on(d);
				}
			}
		});
	}
}
