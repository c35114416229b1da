/*
 * Tests the message center against TestBackend: message writes unread messages for buyer 10001
 * into the server state, and unread recounts them by type from that same state. The screens' group
 * badges are compared with these counts rather than with fixed numbers, so messages left by other
 * tests don't break the checks. shownCount reads the count from the bean behind a group's row, not
 * from its text. Each screen is built from the intent its caller recorded, then given 600 ms and
 * waitFor so its delayed load can finish.
 */
package com.mz.mall.mine.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.account.LoginActivity;
import com.mz.mall.config.AppState;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.mailorder.MailOrderHomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Message center: the groups with their unread counts, a group's messages, marking one read, opening what it points to. */
@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest {

	/**
	 * Static and never reset, so every message in the run gets its own MsgId, starting at 9100.
	 */
	private static long nextId = 9100;

	/**
	 * Starts the backend once, before any test in the class.
	 */
	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/** A new unread message to the buyer 10001 in the server's state. */
	private static JsonObject message(int type, String title, String related) {
		// The message is added to the state unread, with Content built from the title.
		JsonObject m = new JsonObject();
		m.addProperty("MsgId", nextId++);
		m.addProperty("UserCode", 10001);
		m.addProperty("Type", type);
		m.addProperty("Title", title);
		m.addProperty("Content", title + "，请查看。");
		m.addProperty("Time", "2030-01-01 10:00:00");
		m.addProperty("IsRead", false);
		// A null related leaves RelatedDataInfo out; otherwise the string is parsed as JSON.
		if (related != null) {
			m.add("RelatedDataInfo", JsonParser.parseString(related));
		}
		TestBackend.start().state().getAsJsonArray("messages").add(m);
		return m;
	}

	private static int unread(int... types) {
		// Counts a message once for each listed type it matches; for example, unread(101, 102)
		// after adding one of each is at least 2.
		int n = 0;
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("messages")) {
			JsonObject m = e.getAsJsonObject();
			for (int type : types) {
				n += m.get("UserCode").getAsLong() == 10001 && m.get("Type").getAsInt() == type && !m.get("IsRead").getAsBoolean() ? 1 : 0;
			}
		}
		return n;
	}

	/** The unread count the group row showing this name carries. */
	private static int shownCount(Activity center, String group) {
		View row = Screens.rowOf(center, group);
		// The row's parent is the list, which gives the row's position and so the
		// MessageCenterFragmentBean whose rightText holds the count.
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		return ((MessageCenterFragmentBean) list.getItemAtPosition(list.getPositionForView(row))).rightText;
	}

	@Test
	public void aMessageIsOpenedFromTheMainScreenAndMarkedRead() {
		Screens.login("13800000001", "abc123");
		JsonObject m = message(111, "车厘子已发货", "{\"ProductName\":\"智利车厘子 2斤\",\"TotalPrice\":128,\"ProductSpec\":\"2斤装\",\"OrderCode\":\"80001\",\"OrderStatus\":301}");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		main.findViewById(R.id.w4).performClick();
		Activity center = Robolectric.buildActivity(MessageCenterMainActivity.class,
				Shadows.shadowOf(main).getNextStartedActivity()).setup().get();
		Screens.later(600);
		Screens.waitFor(center, "邮购订单");
		assertEquals(unread(111), shownCount(center, "邮购订单"));
		View userTab = ((android.view.ViewGroup) center.findViewById(R.id.tab_bar_top)).getChildAt(0);
		// The first tab of the top bar shows its dot while any of its groups has unread messages.
		assertEquals(View.VISIBLE, userTab.findViewById(R.id.tab_dot).getVisibility());

		Screens.tapRow(center, "邮购订单");
		Activity list = Robolectric.buildActivity(MessageCenterListActivity.class,
				Shadows.shadowOf(center).getNextStartedActivity()).setup().get();
		Screens.later(600);
		Screens.waitFor(list, "车厘子已发货");
		Screens.tapRow(list, "车厘子已发货");
		Intent open = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(MailOrderHomeActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(3, open.getIntExtra("tag_mail_order_type", 0));

		Screens.rowOf(list, "车厘子已发货").findViewById(R.id.k3).performClick();
		Screens.later(600);
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertFalse(TestBackend.start().state().getAsJsonArray("messages").contains(m));
		assertFalse(Screens.texts(list).contains("车厘子已发货"));
	}

	@Test
	public void groupsCountTheirUnreadTypesAndAShopTabOnlyForShops() {
		Screens.login("13800000001", "abc123");
		message(102, "咨询有新问题", null);
		message(101, "咨询有新回复", null);
		Activity center = Robolectric.buildActivity(MessageCenterMainActivity.class).setup().get();
		Screens.later(600);
		Screens.waitFor(center, "商品咨询");
		assertEquals(unread(101, 102), shownCount(center, "商品咨询"));
		assertTrue(Screens.texts(center).contains("账户消息"));
		assertFalse(Screens.texts(center).contains("商家消息"));
	}

	@Test
	public void aGroupSwipedAwayLosesItsUnreadCount() {
		Screens.login("13800000001", "abc123");
		message(131, "收藏的商品降价了", null);
		Activity center = Robolectric.buildActivity(MessageCenterMainActivity.class).setup().get();
		Screens.later(600);
		Screens.waitFor(center, "商品提醒");
		View row = Screens.rowOf(center, "商品提醒");
		// Dragging the row 240 px left reveals a8p, and the zero-length drag on a8p sets off the
		// delete.
		Screens.drag(center, row, -240);
		Screens.drag(center, row.findViewById(R.id.a8p), 0);
		Screens.later(600);
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		// After the group is deleted, no type 131 message for the buyer is left unread.
		assertEquals(0, unread(131));
		assertFalse(Screens.texts(center).contains("商品提醒"));
	}

	@Test
	public void withoutALoginTheCenterSendsToTheLogin() {
		// With no session, the center finishes at once and starts LoginActivity.
		AppState.UserSession = null;
		Activity center = Robolectric.buildActivity(MessageCenterMainActivity.class).setup().get();
		assertTrue(center.isFinishing());
		assertEquals(LoginActivity.class.getName(),
				Shadows.shadowOf(center).getNextStartedActivity().getComponent().getClassName());
	}
}
