/*
 * Drives the buy flow end to end in Robolectric against the in-process TestBackend: log in, open a
 * product page, pick a spec and quantity in its dialog, confirm, submit and pay. Each step waits
 * with next() for the activity the current screen started, then builds it from the captured
 * intent. newest() reads the backend's stored orders to check what was submitted. Activity results
 * are not delivered between screens on their own, so the tests pass them on by hand with
 * receiveResult.
 */
package com.mz.mall.enterprise.productdetail;

import static com.mz.mall.enterprise.productdetail.ProductJobsTest.tap;
import static com.mz.mall.enterprise.productdetail.ProductJobsTest.tapIn;
import static com.mz.mall.enterprise.productdetail.ProductJobsTest.toast;
import static com.mz.mall.enterprise.productdetail.ProductJobsTest.until;
import static com.mz.mall.enterprise.productdetail.ProductJobsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.mine.deliveryaddress.ActivityReceiveAddrSelector;
import com.mz.mall.mine.exchangeorder.MyExchangeOrderActivity;
import com.mz.mall.mine.mailorder.MailOrderHomeActivity;
import com.mz.mall.mine.setting.PaymentDialogActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 4: buy from the product page (address or pick-up point), submit, pay with the payment password, see the order. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class BuyJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/** The next screen the activity started (waiting for its request to answer), built and shown. */
	private static Activity next(final Activity from, Class<? extends Activity> type) {
		// Polls with until so the screen's request can answer before the started activity is
		// looked for.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Shadows.shadowOf(from).peekNextStartedActivity() != null;
			}
		});
		// Unlike peek above, getNextStartedActivity consumes the intent, so a later call on the
		// same activity sees the one started after it.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup() takes the activity through create, start, postCreate, resume and visible; settle
		// follows so callers read the screen after its first pass.
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		Screens.settle();
		return activity;
	}

	/** From the product page: the spec chosen in its dialog, the quantity raised to qty, OK: the confirm screen. */
	private static ConfirmOrderActivity confirm(long productCode, String name, String spec, int qty) {
		ProductDetailActivity page = ProductJobsTest.open(productCode);
		waitFor(page, name);
		tap(page.findViewById(R.id.t7));
		tapIn(ProductJobsTest.dialogWith(R.id.abb), spec);
		// The quantity starts at one, so abk is tapped qty − 1 times: for qty 2 the loop runs
		// once, with i = 1.
		for (int i = 1; i < qty; i++) {
			tap(ProductJobsTest.dialogView(R.id.abk));
		}
		// Tapping abb again closes the spec dialog and starts the confirm screen that next() waits
		// for.
		tap(ProductJobsTest.dialogView(R.id.abb));
		return (ConfirmOrderActivity) next(page, ConfirmOrderActivity.class);
	}

	/**
	 * Keeps the last entry of user code 10001, so that user's most recently appended order wins.
	 * Returns null when the user has none.
	 */
	private static JsonObject newest(String kind) {
		JsonObject last = null;
		for (JsonElement e : TestBackend.start().state().getAsJsonArray(kind)) {
			if (e.getAsJsonObject().get("UserCode").getAsLong() == 10001) {
				last = e.getAsJsonObject();
			}
		}
		return last;
	}

	/** Whether a list on the screen holds the order. */
	private static boolean listed(android.view.View view, long orderCode) {
		// Matches adapter items by reflection on a public OrderCode field; items without that
		// field throw and are skipped. The method then recurses into children, so a list nested
		// anywhere under the decor view is found.
		if (view instanceof android.widget.AdapterView) {
			android.widget.Adapter adapter = ((android.widget.AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				Object item = adapter.getItem(i);
				try {
					if (item != null && item.getClass().getField("OrderCode").getLong(item) == orderCode) {
						return true;
					}
				} catch (ReflectiveOperationException e) {
					// not an order row
				}
			}
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				if (listed(((android.view.ViewGroup) view).getChildAt(i), orderCode)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Setting the text is enough for the dialog to react, with no confirm tap; settle lets its
	 * request answer.
	 */
	private static void typePassword(Activity dialog, String password) {
		((EditText) dialog.findViewById(R.id.po)).setText(password);
		Screens.settle();
	}

	@Test
	public void mailOrderToThePrimaryAddressIsPaidAndListedInMyMailOrders() {
		ProductJobsTest.login("13800000001", "abc123");
		// A quantity of 2 at 39.90 each gives the 79.80 total waited for below.
		final ConfirmOrderActivity confirm = confirm(30001, "红心火龙果 5斤装", "5斤装", 2);
		waitFor(confirm, "79.80");
		assertTrue(Screens.texts(confirm).toString(), Screens.texts(confirm).toString().contains("科技园路1号A栋501"));

		tap(confirm.findViewById(R.id.f3));
		Activity pay = next(confirm, PayOrderActivity.class);
		// The order is stored at status 101 before any payment. The same JsonObject is checked
		// again after paying and reads 201, so the test relies on the backend updating stored
		// orders in place.
		JsonObject order = newest("mailOrders");
		assertEquals(101, order.get("Status").getAsInt());
		assertEquals(60001, order.get("AddrCode").getAsLong());
		assertEquals(2, order.get("Qty").getAsInt());

		tap(pay.findViewById(R.id.pu));
		final Activity dialog = next(pay, PaymentDialogActivity.class);
		typePassword(dialog, "123456");
		// until does not fail by itself; the result-code assert below is the real check.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return dialog.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
		assertEquals(201, order.get("Status").getAsInt());

		// Hands the dialog's OK back to the pay screen by hand, which the test expects to finish.
		// Its result code is then passed on to the confirm screen, which opens the mail orders
		// list.
		Shadows.shadowOf(pay).receiveResult(Shadows.shadowOf(pay).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		assertTrue(pay.isFinishing());
		Shadows.shadowOf(confirm).receiveResult(new Intent(confirm, PayOrderActivity.class), Shadows.shadowOf(pay).getResultCode(), null);
		Activity orders = next(confirm, MailOrderHomeActivity.class);
		final Activity shown = orders;
		final long code = order.get("OrderCode").getAsLong();
		// Lets the list's delayed first load run before polling for the order row.
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return listed(shown.getWindow().getDecorView(), code);
			}
		});
		// Re-checked because until ends quietly once its 16 rounds run out.
		assertTrue(listed(orders.getWindow().getDecorView(), code));
	}

	@Test
	public void wrongPaymentPasswordIsRefusedAndTheOrderStaysUnpaid() {
		ProductJobsTest.login("13800000001", "abc123");
		ConfirmOrderActivity confirm = confirm(30001, "红心火龙果 5斤装", "5斤装", 1);
		waitFor(confirm, "39.90");
		tap(confirm.findViewById(R.id.f3));
		Activity pay = next(confirm, PayOrderActivity.class);
		tap(pay.findViewById(R.id.pu));
		Activity dialog = next(pay, PaymentDialogActivity.class);
		// With a wrong password the test expects a toast, the dialog still open and the order left
		// at 101.
		typePassword(dialog, "654321");
		toast("支付密码错误");
		assertTrue(!dialog.isFinishing());
		assertEquals(101, newest("mailOrders").get("Status").getAsInt());
	}

	@Test
	public void aMailOrderGoesToTheAddressPickedForIt() {
		ProductJobsTest.login("13800000001", "abc123");
		ConfirmOrderActivity confirm = confirm(30002, "智利车厘子 2斤", "1斤装", 1);
		waitFor(confirm, "98.00");
		// Tapping f6 starts the address selector. The picked row and w0 set its result, which is
		// passed back to confirm by hand.
		tap(confirm.findViewById(R.id.f6));
		Activity selector = next(confirm, ActivityReceiveAddrSelector.class);
		String picked = "收货地址：广东省深圳市福田区深南大道2000号12楼";
		waitFor(selector, picked);
		Screens.tapText(selector, picked);
		tap(selector.findViewById(R.id.w0));
		Shadows.shadowOf(confirm).receiveResult(new Intent(confirm, ActivityReceiveAddrSelector.class),
				Shadows.shadowOf(selector).getResultCode(), Shadows.shadowOf(selector).getResultIntent());
		assertTrue(Screens.texts(confirm).toString().contains("深南大道2000号12楼"));
		tap(confirm.findViewById(R.id.f3));
		next(confirm, PayOrderActivity.class);
		// AddrCode 60002 rather than the 60001 seen in the first test shows that the picked
		// address was sent.
		assertEquals(60002, newest("mailOrders").get("AddrCode").getAsLong());
	}

	@Test
	public void aMailOrderWithoutAnAddressIsRefused() {
		// This account is expected to have no address: f5 shows, and submit only toasts and starts
		// nothing.
		ProductJobsTest.login("13800000003", "wait666");
		ConfirmOrderActivity confirm = confirm(30002, "智利车厘子 2斤", "1斤装", 1);
		waitFor(confirm, "98.00");
		assertTrue(confirm.findViewById(R.id.f5).isShown());
		tap(confirm.findViewById(R.id.f3));
		toast("请选择收货地址");
		assertNull(Shadows.shadowOf(confirm).getNextStartedActivity());
	}

	@Test
	public void pickUpOrderHasNoAddressAndOncePaidOpensMyExchangeOrders() {
		ProductJobsTest.login("13800000001", "abc123");
		// For this product the confirm screen shows fi and hides f5 and f6; tapping fi opens a
		// dialog holding a pick-up address.
		ConfirmOrderActivity confirm = confirm(30003, "水果月卡（每周配送）", "月卡", 1);
		waitFor(confirm, "299.00");
		assertTrue(confirm.findViewById(R.id.fi).isShown());
		assertTrue(!confirm.findViewById(R.id.f6).isShown() && !confirm.findViewById(R.id.f5).isShown());
		tap(confirm.findViewById(R.id.fi));
		assertTrue(ProductJobsTest.dialogText(ShadowDialog.getLatestDialog()).contains("深圳市南山区科技园路8号"));
		ShadowDialog.getLatestDialog().dismiss();

		tap(confirm.findViewById(R.id.f3));
		next(confirm, PayOrderActivity.class);
		// The order is stored under exchangeOrders, not mailOrders, and is still at status 101.
		JsonObject order = newest("exchangeOrders");
		assertEquals(30003, order.get("ProductCode").getAsLong());
		assertEquals(101, order.get("Status").getAsInt());

		// Passing RESULT_OK straight to confirm, without going through payment, is enough for it
		// to open the exchange orders list.
		Shadows.shadowOf(confirm).receiveResult(new Intent(confirm, PayOrderActivity.class), Activity.RESULT_OK, null);
		Activity orders = next(confirm, MyExchangeOrderActivity.class);
		assertNotNull(orders);
	}
}
