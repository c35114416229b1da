/*
 * Drives the friend and chat screens under Robolectric as merchant owner 10002, while a second
 * GotyeAPI client logged in as 10011 plays the phone on the other side. Before each test the chat
 * service runs, the app's earlier session with 10011 is deleted, and the second client starts
 * collecting what it receives in teaReceived; after each test both clients log out and the service
 * stops. Tests change the backend's JSON state directly, adding friend pairs or invitations or
 * wrapping a route so it fails, then check both the screens and that state. The static helpers
 * waitFor, pull, showTab and tapRow drive the Robolectric clock, touches and list clicks the
 * screens wait on.
 */
package com.mz.mall.mine.friendchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeMessageType;
import com.gotye.api.GotyeUser;
import com.mz.mall.R;
import com.google.gson.JsonObject;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.gotye.ChatServiceRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The friends and chat jobs of the merchant owner 10002 (13800000002), whose friends are 老王茶行 (10011) and
 * 优品电器 (10012). The other side of a chat is another phone: a second client of the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	/**
	 * run in logIn and stop in logOut bracket every test.
	 */
	private final ChatServiceRunner service = new ChatServiceRunner();
	/**
	 * A separate instance from GotyeAPI.getInstance(), so the two users' messages pass through the
	 * service.
	 */
	private final GotyeAPI teaPhone = new GotyeAPI();
	/**
	 * Filled in arrival order; JUnit makes a new test instance per method, so each test starts
	 * with an empty list.
	 */
	private final List<GotyeMessage> teaReceived = new ArrayList<GotyeMessage>();

	@Before
	public void logIn() {
		Screens.login("13800000002", "shop888");
		service.run();
		// what earlier tests left in the app user's chat with 10011 is gone
		GotyeAPI.getInstance().deleteSession(new GotyeUser("10011"), true);
		// The listener is in place before the login below.
		teaPhone.addListener(new GotyeDelegate() {
			@Override
			public void onReceiveMessage(GotyeMessage message) {
				teaReceived.add(message);
			}
		});
		teaPhone.login("10011", "");
	}

	@After
	public void logOut() {
		// Both clients log out after the second one, and the service is stopped in between.
		teaPhone.logout();
		service.stop();
		GotyeAPI.getInstance().logout();
	}

	/**
	 * A message from 10011 must appear in the message tab with the sender's name and text, and
	 * with a count of 1 on its row.
	 */
	@Test
	public void contactsAndConversationsWithUnreadCounts() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		showTab(main, "我的");
		main.findViewById(R.id.a3m).performClick();
		Activity merchant = Screens.follow(main);
		Screens.tapText(merchant, "我的好友");
		Activity friends = Screens.follow(merchant);
		assertTrue(Screens.texts(friends).containsAll(java.util.Arrays.asList("老王茶行", "优品电器")));

		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "新茶到了"));
		Screens.settle();
		showTab(friends, "消息");
		List<String> texts = Screens.texts(friends);
		assertTrue(texts.toString(), texts.contains("老王茶行") && texts.contains("新茶到了"));
		View row = Screens.rowOf(friends, "新茶到了");
		// Reads a4x's field named text by reflection and compares its string form, so the check
		// does not depend on that field's type.
		Object badge = ReflectionHelpers.getField(row.findViewById(R.id.a4x), "text");
		assertEquals("1", String.valueOf(badge));
	}

	/**
	 * A drag of -240 on the row, then one of 0 on its a8p view, must remove the conversation from
	 * the screen and from the client's session list.
	 */
	@Test
	public void aConversationSwipedAwayIsDeleted() {
		Activity friends = Robolectric.buildActivity(FriendsMainActivity.class).setup().get();
		Screens.settle();
		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "上新了"));
		Screens.settle();
		showTab(friends, "消息");
		View row = Screens.rowOf(friends, "上新了");
		Screens.drag(friends, row, -240);
		Screens.drag(friends, row.findViewById(R.id.a8p), 0);
		assertTrue(!Screens.texts(friends).contains("上新了"));
		for (com.gotye.api.GotyeChatTarget session : GotyeAPI.getInstance().getSessionList()) {
			assertTrue(!"10011".equals(session.getName()));
		}
	}

	@Test
	public void chatSendsTextAndPictureAndReceives() throws Exception {
		Activity friends = Robolectric.buildActivity(FriendsMainActivity.class).setup().get();
		Screens.settle();
		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "在吗"));
		Screens.settle();
		showTab(friends, "消息");
		Screens.tapRow(friends, "在吗");
		Activity chat = Screens.follow(friends);
		assertTrue(Screens.texts(chat).containsAll(java.util.Arrays.asList("老王茶行", "在吗")));
		// Two pulls are made before the older seeded reply is expected on screen.
		pull((android.widget.ListView) chat.findViewById(R.id.ia));
		pull((android.widget.ListView) chat.findViewById(R.id.ia));
		assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).contains("没问题，明天送过去。"));

		EditText input = (EditText) chat.findViewById(R.id.i5);
		input.setText("明天见");
		// Sends the input through the editor-action path, not through a button.
		input.onEditorAction(0);
		Screens.settle();

		chat.findViewById(R.id.i2).performClick();
		// The i2 click must start an activity for a result; its answer is faked with cropImagePath
		// pointing at an 8 by 8 PNG written to a temp file.
		Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		File picture = File.createTempFile("chat", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("cropImagePath", picture.getAbsolutePath()));
		Screens.settle();

		// Exactly two messages, the text and then the image, so nothing else reached 10011 in this
		// test.
		assertEquals(2, teaReceived.size());
		assertEquals("明天见", teaReceived.get(0).getText());
		assertEquals(GotyeMessageType.GotyeMessageTypeImage, teaReceived.get(1).getType());

		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "好的"));
		Screens.settle();
		assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).containsAll(java.util.Arrays.asList("明天见", "好的")));
	}

	/**
	 * 10014 is made a friend in both directions and logged in on its own client. The ic click must
	 * store filter type 2 for 10014. Deleting through ii and the dialog's 确定 must drop the
	 * friendship, send 10014 a message whose rosterType is 4, and finish with result 201.
	 */
	@Test
	public void chatDetailsFilterAndDeleteFriend() {
		JsonObject state = TestBackend.start().state();
		state.getAsJsonArray("friends").add(pair(10002, 10014));
		state.getAsJsonArray("friends").add(pair(10014, 10002));
		GotyeAPI cookPhone = new GotyeAPI();
		final List<GotyeMessage> cookReceived = new ArrayList<GotyeMessage>();
		cookPhone.addListener(new GotyeDelegate() {
			@Override
			public void onReceiveMessage(GotyeMessage message) {
				cookReceived.add(message);
			}
		});
		cookPhone.login("10014", "");
		Activity chat = Robolectric.buildActivity(FriendsChatActivity.class,
				new Intent().putExtra("target_user", ChatApi.getInstance().findUser("10014"))).setup().get();
		Screens.settle();
		chat.findViewById(R.id.w4).performClick();
		Activity details = Screens.follow(chat);

		details.findViewById(R.id.ic).performClick();
		Screens.settle();
		// The settings entry is held as a JSON string inside the array, hence the escaped quotes
		// in the expected text.
		assertTrue(state.getAsJsonArray("userSettings").toString(),
				state.getAsJsonArray("userSettings").toString().contains("\\\"UserCode\\\":10014,\\\"FilterType\\\":2"));

		details.findViewById(R.id.ii).performClick();
		View ok = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		ok.performClick();
		Screens.settle();
		// Only the FriendCode side is checked: no remaining entry may list 10014 as someone's
		// friend.
		assertTrue(!state.getAsJsonArray("friends").toString().contains("\"FriendCode\":10014"));
		// Parses the last message 10014 received, which must be the one the delete sent.
		assertEquals(4, FriendsBusiness.parseUserData(cookReceived.get(cookReceived.size() - 1).getText()).rosterType);
		assertTrue(details.isFinishing());
		assertEquals(201, Shadows.shadowOf(details).getResultCode());
		cookPhone.logout();
	}

	/**
	 * Builds a pending invitation from 10013 first. The add screen opened by w4 is then used
	 * twice: the industry popup's 图书文具 row with a02 must list 10013's shop and leave out another,
	 * and the keyword search must let 10002 send 10013 an invitation. The test ends by accepting
	 * the pending one.
	 */
	@Test
	public void addFriendBySearchAndAcceptAnInvite() {
		JsonObject state = TestBackend.start().state();
		JsonObject theirs = inviteFromTheBookshop(state, 900, "书店开业，加个好友", "2030-01-01T00:00:00");

		Activity friends = Robolectric.buildActivity(FriendsMainActivity.class,
				new Intent().putExtra("org_tittle", 2)).setup().get();
		Screens.settle();
		friends.findViewById(R.id.w4).performClick();
		Screens.settle();
		Activity add = Screens.follow(friends);

		// by industry
		add.findViewById(R.id.zy).performClick();
		Screens.settle();
		// The industry choices live in the app's latest popup window, not in the activity's views.
		View books = Screens.find(Shadows.shadowOf(add.getApplication()).getLatestPopupWindow().getContentView(), "图书文具");
		tapRow(books);
		add.findViewById(R.id.a02).performClick();
		Activity byIndustry = Screens.follow(add);
		waitFor(byIndustry, "悦读书店");
		assertTrue(!Screens.texts(byIndustry).contains("鲜果坊"));

		// by keyword, and the invitation
		add.findViewById(R.id.zs).performClick();
		Activity search = Screens.follow(add);
		((EditText) search.findViewById(R.id.zs)).setText("悦读");
		search.findViewById(R.id.a0q).performClick();
		Activity results = Screens.follow(search);
		waitFor(results, "悦读书店");
		Screens.rowOf(results, "悦读书店").findViewById(R.id.a0v).performClick();
		Activity invite = Screens.follow(results);
		((EditText) invite.findViewById(R.id.a0x)).setText("交换礼券吧");
		invite.findViewById(R.id.a0m).performClick();
		Screens.settle();
		// The sent invitation is taken as the last one in the array, so it must be appended after
		// the seeded ones.
		JsonObject sent = (JsonObject) state.getAsJsonArray("friendInvites").get(state.getAsJsonArray("friendInvites").size() - 1);
		assertEquals(10013, sent.get("ToUserCode").getAsLong());
		assertEquals("交换礼券吧", sent.get("InviteMessage").getAsString());
		assertTrue(invite.isFinishing());

		// the pending invitations; a row can be accepted (the app has no call to turn one down)
		Screens.tapText(friends, "好友邀请");
		// The invitations screen is opened from the friends screen, which stays behind the add
		// flow.
		Activity invites = Screens.follow(friends);
		waitFor(invites, "书店开业，加个好友");
		Screens.rowOf(invites, "书店开业，加个好友").findViewById(R.id.a09).performClick();
		Screens.settle();
		assertEquals(1, theirs.get("InviteStatus").getAsInt());
		// Acceptance must store the direction 10002 to 10013 as a friend pair.
		assertTrue(state.getAsJsonArray("friends").toString().contains("\"UserCode\":10002,\"FriendCode\":10013"));
	}

	@Test
	public void areaPickerLoadsOnRetryAfterAFailedLoad() throws Exception {
		// Reads the backend's route map by reflection, so the original handler can be wrapped and
		// later put back.
		java.util.Map<String, backend.BackendServer.Handler> routes = ReflectionHelpers.getField(TestBackend.start(), "routes");
		final backend.BackendServer.Handler top = routes.get("api/Area/Top");
		// An array so the anonymous handler can count its calls.
		final int[] calls = { 0 };
		// the first request for the top areas fails, as on a dropped connection; later ones answer as usual
		TestBackend.start().route("api/Area/Top", new backend.BackendServer.Handler() {
			public Object handle(backend.BackendServer.Req r) {
				if (calls[0]++ == 0) {
					throw new backend.BackendServer.Fail(500, "服务器繁忙");
				}
				return top.handle(r);
			}
		});
		try {
			// an earlier test may have stored the areas already, and then nothing is requested
			com.mz.platform.util.database.AppDatabaseHelper.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).deleteAll("AreaTable");
			Activity friends = Robolectric.buildActivity(FriendsMainActivity.class,
					new Intent().putExtra("org_tittle", 2)).setup().get();
			Screens.settle();
			friends.findViewById(R.id.w4).performClick();
			Screens.settle();
			Activity add = Screens.follow(friends);
			// zu asks for the top areas, which fail the first time; bu must then be visible, and
			// xp must send the request again.
			add.findViewById(R.id.zu).performClick();
			Screens.later(600);
			assertEquals(View.VISIBLE, add.findViewById(R.id.bu).getVisibility());
			add.findViewById(R.id.xp).performClick();
			Screens.later(600);
			// Two calls: the failed one and one retry; a third would mean another request went
			// out.
			assertEquals(2, calls[0]);
			View content = Shadows.shadowOf(add.getApplication()).getLatestPopupWindow().getContentView();
			android.widget.ListAdapter areas = ((com.mz.platform.widget.stickylistheaders.StickyListHeadersListView) content
					.findViewById(R.id.aau)).getWrappedList().getAdapter();
			// More than two rows must reach the adapter of the sticky-header list in the popup.
			assertTrue(areas != null && areas.getCount() > 2);
		} finally {
			// Restores the plain handler even if an assertion failed, so later tests get the usual
			// areas.
			TestBackend.start().route("api/Area/Top", top);
		}
	}

	@Test
	public void anInviteAcceptedWithACommentRefreshesTheFriendsList() {
		// Seq 950 has a message and the later time, while seq 949 has an empty one and an earlier
		// time. The test relies on 949 being the row listed right after 950.
		JsonObject theirs = inviteFromTheBookshop(TestBackend.start().state(), 950, "书店新开张，加个好友", "2030-01-02T00:00:00");
		inviteFromTheBookshop(TestBackend.start().state(), 949, "", "2030-01-01T23:00:00");

		Activity friends = Robolectric.buildActivity(FriendsMainActivity.class,
				new Intent().putExtra("org_tittle", 2)).setup().get();
		Screens.settle();
		Screens.tapText(friends, "好友邀请");
		Activity invites = Screens.follow(friends);
		waitFor(invites, "书店新开张，加个好友");
		View row = Screens.rowOf(invites, "书店新开张，加个好友");
		android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		// the row reused for the next invitation, which has no message, shows none
		assertEquals("", ((TextView) list.getAdapter().getView(position + 1, row, list).findViewById(R.id.a0e)).getText().toString());
		// Rebinds the row to its own invitation after borrowing it for the next one, so the a0c
		// click acts on the invitation that has a message.
		list.getAdapter().getView(position, row, list);
		row.findViewById(R.id.a0c).performClick();
		android.app.Dialog comment = ShadowDialog.getLatestDialog();
		((EditText) comment.findViewById(R.id.a0l)).setText("欢迎常来");
		// The toast count before the send, so the loop below can tell when a new toast has been
		// shown.
		int toasts = ShadowToast.shownToastCount();
		comment.findViewById(R.id.a0m).performClick();
		// until the answer has come back (it is shown as a toast)
		for (int i = 0; i < 20 && ShadowToast.shownToastCount() == toasts; i++) {
			Screens.later(600);
		}
		assertEquals(1, theirs.get("InviteStatus").getAsInt());
		// A back key sent through onKeyDown sets the result the friends screen reads.
		invites.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
				new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		// the friends list is told to load again, so the new friend shows there
		assertTrue(Shadows.shadowOf(invites).getResultIntent().getBooleanExtra("key_refresh_data", false));
	}

	/** 悦读书店 (10013) is no friend yet and has sent an invitation; returns the stored invitation. */
	private static JsonObject inviteFromTheBookshop(JsonObject state, int seq, String message, String time) {
		// A pair is dropped when its two codes add up to 10002 + 10013 = 20015, which catches both
		// directions with one test.
		for (java.util.Iterator<com.google.gson.JsonElement> it = state.getAsJsonArray("friends").iterator(); it.hasNext();) {
			JsonObject f = it.next().getAsJsonObject();
			if (f.get("UserCode").getAsLong() + f.get("FriendCode").getAsLong() == 10002 + 10013) {
				it.remove();
			}
		}
		// InviteStatus 0 is the state that the acceptances in this class change to 1; the id is
		// "i" followed by seq, for example i900.
		JsonObject theirs = new JsonObject();
		theirs.addProperty("InviteId", "i" + seq);
		theirs.addProperty("Seq", seq);
		theirs.addProperty("FromUserCode", 10013);
		theirs.addProperty("ToUserCode", 10002);
		theirs.addProperty("InviteMessage", message);
		theirs.addProperty("InviteStatus", 0);
		theirs.addProperty("Time", time);
		state.getAsJsonArray("friendInvites").add(theirs);
		return theirs;
	}

	/**
	 * A one-way pair; both directions need two calls, as in the filter test. CreateTime is the
	 * current time in milliseconds.
	 */
	private static JsonObject pair(long user, long friend) {
		JsonObject o = new JsonObject();
		o.addProperty("UserCode", user);
		o.addProperty("FriendCode", friend);
		o.addProperty("CreateTime", System.currentTimeMillis());
		return o;
	}

	/**
	 * Lets a list ask for its first page (it does so half a second after it is bound) and waits for the answer to
	 * show. The clock moves only here: frames would move it on while the answer is awaited, and the list's second
	 * delayed load (its refresh restarts the load) could go out before the first page came back.
	 */
	static void waitFor(Activity activity, String text) {
		// The 500 ms idle fires the list's delayed first request once. The 5000 ms limit is
		// measured on the wall clock, not on the paused Robolectric clock.
		ShadowChoreographer.setPaused(true);
		try {
			ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
			long end = System.currentTimeMillis() + 5000;
			while (!Screens.texts(activity).contains(text) && System.currentTimeMillis() < end) {
				Screens.settle();
				// a frame, so that the rows that came in are laid out
				ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
			}
		} finally {
			ShadowChoreographer.setPaused(false);
		}
		// The message lists the texts on screen, so a failure shows what was there instead.
		assertTrue(text + " not on " + Screens.texts(activity), Screens.texts(activity).contains(text));
	}

	/** Pulls the list down from its top, as a finger does. */
	static void pull(android.widget.ListView list) {
		// Touch down at y 10, four moves at 20, 150, 280 and 410, and the lift at 410, all stamped
		// with one time t.
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 20; y <= 410; y += 130) {
			list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 410, 0));
		Screens.settle();
	}

	/** Taps a tab and lets the page slide in. */
	static void showTab(Activity activity, String tab) {
		Screens.tapText(activity, tab);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// Calls computeScroll on tab_pager once so the pager applies its scroll position before
		// the settle.
		activity.findViewById(R.id.tab_pager).computeScroll();
		Screens.settle();
	}

	/** Taps the list row that holds the view. */
	static void tapRow(View view) {
		View row = view;
		// Climbs until the parent is an AbsListView; a view outside any list ends the climb with
		// an exception.
		while (!(row.getParent() instanceof android.widget.AbsListView)) {
			row = (View) row.getParent();
		}
		android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		// Uses the row's own position and item id so the list's item-click listener runs as it
		// would on a tap.
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Screens.settle();
	}
}
