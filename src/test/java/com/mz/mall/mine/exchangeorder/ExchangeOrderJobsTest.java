/*
 * Drives the exchange-order list and detail screens under Robolectric against the test backend.
 * Orders are put straight into the backend's exchangeOrders array, and after each action the test
 * checks the screen and those same JSON objects. order clones seed order 70001 under a fresh code
 * from nextCode, and find reads an order back by its code. Tab counts are read by count and
 * compared with their values before the action, not with fixed numbers, because tests add orders
 * to one shared state.
 */
package com.mz.mall.mine.exchangeorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.setting.PaymentDialogActivity;
import com.mz.platform.common.area.MapSelectActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My exchange orders: counts, the four tabs, pay, cancel with a reason, remove, the detail with its QR code and pick-up points. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeOrderJobsTest {

	/**
	 * Static, so it is shared by every test in the class; each new order takes the next value,
	 * starting at 79100.
	 */
	private static long nextCode = 79100;

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/** A new order of the buyer 10001 in the server's state, made like the seed's unpaid fruit card order. */
	private static JsonObject order(int status, String productName) {
		// deepCopy leaves the seed order untouched. The copy itself is added to the state, so
		// changes the backend makes to it later can be read through the returned object.
		JsonObject o = find(70001).deepCopy();
		o.addProperty("OrderCode", nextCode++);
		o.addProperty("Status", status);
		o.addProperty("ProductName", productName);
		o.addProperty("OrderTime", "2030-01-01T10:00:00");
		TestBackend.start().state().getAsJsonArray("exchangeOrders").add(o);
		return o;
	}

	/**
	 * Returns the first order with that code, or null; order would throw if seed 70001 were
	 * missing.
	 */
	private static JsonObject find(long code) {
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("exchangeOrders")) {
			if (e.getAsJsonObject().get("OrderCode").getAsLong() == code) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Parses the view's whole text as an int, so a blank or non-numeric count throws
	 * NumberFormatException.
	 */
	private static int count(Activity orders, int id) {
		return Integer.parseInt(((TextView) orders.findViewById(id)).getText().toString());
	}

	private static Activity openOrders(int type) {
		// TYPE is passed as given; with 2, the tests find their status-201 orders on the screen
		// that opens.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyExchangeOrderActivity.class).putExtra("TYPE", type);
		Activity orders = Robolectric.buildActivity(MyExchangeOrderActivity.class, intent).setup().get();
		Screens.later(600);
		return orders;
	}

	/**
	 * The order starts at status 101. Paying must set it to 201, take one off the me count and add
	 * one to mh.
	 */
	@Test
	public void anUnpaidOrderIsPaidFromTheMineTabAndMovesToBeRedeemed() {
		Screens.login("13800000001", "abc123");
		JsonObject o = order(101, "待付测试卡");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		Screens.tapText(main, "我的");
		main.findViewById(R.id.a3i).performClick();
		// The controller is kept so the list can be paused while the payment screen is in front
		// and resumed once its result has arrived.
		org.robolectric.android.controller.ActivityController<MyExchangeOrderActivity> screen = Robolectric.buildActivity(
				MyExchangeOrderActivity.class, Shadows.shadowOf(main).getNextStartedActivity()).setup();
		Activity orders = screen.get();
		Screens.later(600);
		int unpaid = count(orders, R.id.me);
		int toRedeem = count(orders, R.id.mh);
		assertTrue(unpaid >= 1);

		Screens.tapText(orders, "待付款");
		Screens.later(600);
		Screens.waitFor(orders, "待付测试卡");
		Screens.rowOf(orders, "待付测试卡").findViewById(R.id.ny).performClick();
		// Captures the for-result intent so the same object builds the payment screen and later
		// routes the result back to its request.
		Intent pay = Shadows.shadowOf(orders).getNextStartedActivityForResult().intent;
		assertEquals(PaymentDialogActivity.class.getName(), pay.getComponent().getClassName());
		screen.pause();
		Activity payment = Robolectric.buildActivity(PaymentDialogActivity.class, pay).setup().get();
		Screens.settle();
		((EditText) payment.findViewById(R.id.po)).setText("123456");
		Screens.settle();
		assertTrue(payment.isFinishing());
		// Passes back the payment screen's result code with no data, keyed by the captured intent.
		Shadows.shadowOf(orders).receiveResult(pay, Shadows.shadowOf(payment).getResultCode(), null);
		screen.resume();
		Screens.later(600);

		assertEquals("付款成功", ShadowToast.getTextOfLatestToast());
		assertEquals(201, o.get("Status").getAsInt());
		assertEquals(unpaid - 1, count(orders, R.id.me));
		assertEquals(toRedeem + 1, count(orders, R.id.mh));
		assertTrue(Screens.texts(orders).contains("查看兑换码"));
	}

	/**
	 * Cancelling through nz and the picker's xg choice must set status 504, store the reason, and
	 * raise mn by one. In the cancelled tab, nz on the same row plus the confirmation then sets
	 * BuyerDeleted and brings mn back to its value before the cancel.
	 */
	@Test
	public void anOrderIsCancelledWithAReasonAndACancelledOneRemoved() {
		Screens.login("13800000001", "abc123");
		JsonObject o = order(201, "取消测试卡");
		Activity orders = openOrders(2);
		Screens.waitFor(orders, "取消测试卡");
		int cancelled = count(orders, R.id.mn);
		Screens.rowOf(orders, "取消测试卡").findViewById(R.id.nz).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.xg).performClick();
		Screens.later(600);
		assertEquals(504, o.get("Status").getAsInt());
		assertEquals("不想兑换了", o.get("CancelReason").getAsString());
		assertEquals(cancelled + 1, count(orders, R.id.mn));

		Screens.tapText(orders, "已取消");
		Screens.later(600);
		Screens.waitFor(orders, "取消测试卡");
		Screens.rowOf(orders, "取消测试卡").findViewById(R.id.nz).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Screens.later(600);
		assertTrue(o.get("BuyerDeleted").getAsBoolean());
		assertEquals(cancelled, count(orders, R.id.mn));
	}

	@Test
	public void theDetailShowsTheQrCodeAndThePickUpPointsWithAMap() {
		Screens.login("13800000001", "abc123");
		JsonObject o = order(201, "详情测试卡");
		Activity orders = openOrders(2);
		Screens.waitFor(orders, "详情测试卡");
		Screens.rowOf(orders, "详情测试卡").findViewById(R.id.ny).performClick();
		// The detail screen is built from the exact intent that the ny click on a status-201 row
		// started.
		Intent open = Shadows.shadowOf(orders).getNextStartedActivity();
		Activity detail = Robolectric.buildActivity(MyExchangeOrderDetailActivity.class, open).setup().get();
		Screens.later(600);
		assertTrue(Screens.texts(detail).contains(o.get("OrderCode").getAsString()));
		// mt must hold a drawable once the detail has loaded.
		assertNotNull(((ImageView) detail.findViewById(R.id.mt)).getDrawable());

		detail.findViewById(R.id.n5).performClick();
		Screens.settle();
		Dialog points = ShadowDialog.getLatestDialog();
		assertTrue(points.isShowing());
		// The dialog opened by n5 must list at least one row; a6z in the first row, and n_ on the
		// detail itself, must each start MapSelectActivity.
		android.widget.ListView rows = (android.widget.ListView) points.findViewById(R.id.a6w);
		assertTrue(rows.getCount() > 0);
		rows.getChildAt(0).findViewById(R.id.a6z).performClick();
		assertEquals(MapSelectActivity.class.getName(),
				Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
		detail.findViewById(R.id.n_).performClick();
		Intent map = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(MapSelectActivity.class.getName(), map.getComponent().getClassName());
		detail.findViewById(R.id.nd).performClick();
		// nd must copy 13800000002, the phone that user 10002 logs in with in the friends tests,
		// as the clip's first item.
		ClipboardManager clip = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13800000002", clip.getPrimaryClip().getItemAt(0).getText().toString());
	}
}
