package com.mz.mall.mine.friendchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The friends and chat jobs of the merchant owner 10002 (13800000002), whose friends are 老王茶行 (10011) and
 * 优品电器 (10012). The other side of a chat is another phone: a second client of the IM stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FriendsJobsTest {

	private final ChatServiceRunner service = new ChatServiceRunner();
	private final GotyeAPI teaPhone = new GotyeAPI();
	private final List<GotyeMessage> teaReceived = new ArrayList<GotyeMessage>();

	@Before
	public void logIn() {
		Screens.login("13800000002", "shop888");
		service.run();
		// what earlier tests left in the app user's chat with 10011 is gone
		GotyeAPI.getInstance().deleteSession(new GotyeUser("10011"), true);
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
		teaPhone.logout();
		service.stop();
		GotyeAPI.getInstance().logout();
	}

	@Test
	public void contactsAndConversationsWithUnreadCounts() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		showTab(main, "我的");
		main.findViewById(R.id.a3m).performClick();
		Activity merchant = open(main);
		Screens.tapText(merchant, "我的好友");
		Activity friends = open(merchant);
		assertTrue(Screens.texts(friends).containsAll(java.util.Arrays.asList("老王茶行", "优品电器")));

		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "新茶到了"));
		Screens.settle();
		showTab(friends, "消息");
		List<String> texts = Screens.texts(friends);
		assertTrue(texts.toString(), texts.contains("老王茶行") && texts.contains("新茶到了"));
		View row = rowOf(friends, "新茶到了");
		Object badge = ReflectionHelpers.getField(row.findViewById(R.id.a4x), "text");
		assertEquals("1", String.valueOf(badge));
	}

	@Test
	public void chatSendsTextAndPictureAndReceives() throws Exception {
		Activity friends = Robolectric.buildActivity(FriendsMainActivity.class).setup().get();
		Screens.settle();
		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "在吗"));
		Screens.settle();
		showTab(friends, "消息");
		tapRow(friends, "在吗");
		Activity chat = open(friends);
		assertTrue(Screens.texts(chat).containsAll(java.util.Arrays.asList("老王茶行", "在吗")));
		pull((android.widget.ListView) chat.findViewById(R.id.ia));
		pull((android.widget.ListView) chat.findViewById(R.id.ia));
		assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).contains("没问题，明天送过去。"));

		EditText input = (EditText) chat.findViewById(R.id.i5);
		input.setText("明天见");
		input.onEditorAction(0);
		Screens.settle();

		chat.findViewById(R.id.i2).performClick();
		Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
		File picture = File.createTempFile("chat", ".png");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("cropImagePath", picture.getAbsolutePath()));
		Screens.settle();

		assertEquals(2, teaReceived.size());
		assertEquals("明天见", teaReceived.get(0).getText());
		assertEquals(GotyeMessageType.GotyeMessageTypeImage, teaReceived.get(1).getType());

		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "好的"));
		Screens.settle();
		assertTrue(Screens.texts(chat).toString(), Screens.texts(chat).containsAll(java.util.Arrays.asList("明天见", "好的")));
	}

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
		Activity details = open(chat);

		details.findViewById(R.id.ic).performClick();
		Screens.settle();
		assertTrue(state.getAsJsonArray("userSettings").toString(),
				state.getAsJsonArray("userSettings").toString().contains("\\\"UserCode\\\":10014,\\\"FilterType\\\":2"));

		details.findViewById(R.id.ii).performClick();
		View ok = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
		ok.performClick();
		Screens.settle();
		assertTrue(!state.getAsJsonArray("friends").toString().contains("\"FriendCode\":10014"));
		assertEquals(4, FriendsBusiness.parseUserData(cookReceived.get(cookReceived.size() - 1).getText()).rosterType);
		assertTrue(details.isFinishing());
		assertEquals(201, Shadows.shadowOf(details).getResultCode());
		cookPhone.logout();
	}

	private static JsonObject pair(long user, long friend) {
		JsonObject o = new JsonObject();
		o.addProperty("UserCode", user);
		o.addProperty("FriendCode", friend);
		o.addProperty("CreateTime", System.currentTimeMillis());
		return o;
	}

	/** Pulls the list down from its top, as a finger does. */
	static void pull(android.widget.ListView list) {
		long t = android.os.SystemClock.uptimeMillis();
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 20; y <= 410; y += 130) {
			list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 10, 410, 0));
		Screens.settle();
	}

	/** Starts the activity the given one asked for. */
	static Activity open(Activity from) {
		Intent next = Shadows.shadowOf(from).getNextStartedActivity();
		try {
			Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
					.asSubclass(Activity.class), next).setup().get();
			Screens.settle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Taps a tab and lets the page slide in. */
	static void showTab(Activity activity, String tab) {
		Screens.tapText(activity, tab);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		activity.findViewById(R.id.tab_pager).computeScroll();
		Screens.settle();
	}

	/** Taps the list row that shows the given text. */
	static void tapRow(Activity activity, String text) {
		View row = rowOf(activity, text);
		android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		Screens.settle();
	}

	/** The list row that shows the given text. */
	static View rowOf(Activity activity, String text) {
		View view = find(activity.getWindow().getDecorView(), text);
		while (!(view.getParent() instanceof android.widget.AbsListView)) {
			view = (View) view.getParent();
		}
		return view;
	}

	static View find(View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())
				&& view.isShown()) {
			return view;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
