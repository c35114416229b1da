/*
 * Tests browsing: a category list, the product page with its picture pager, spec dialog, detail
 * tab, collect toggle, share and consult, plus stock clamping and a refused price filter. It also
 * holds the helpers that the buy tests import statically: login, waitFor, toast, until, open, tap,
 * tapIn and the dialog lookups. The waiting helpers poll through until, which settles pending work
 * at most 16 times and never fails by itself, so each one asserts afterwards. Backend state is
 * read through TestBackend.start().state(), and where a test edits it, the value is put back in
 * finally.
 */
package com.mz.mall.enterprise.productdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.account.LoginActivity;
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.business.BusinessClassifyServerActivity;
import com.mz.mall.enterprise.business.MallConsulationActivity;
import com.mz.mall.mine.collectads.AdvertCollectActivity;
import com.mz.platform.dialog.ConfirmDialog2;
import com.mz.platform.widget.datapicker.WheelView;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 2: products of a category, the product page (pictures, specs and quantity, detail, collect, share, consult). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class ProductJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/** Logs in through the login screen and waits until the session is there. */
	public static void login(String account, String password) {
		// Clearing the session first makes the wait below see this login, not one left over from
		// an earlier test.
		AppState.UserSession = null;
		Screens.login(account, password);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return AppState.UserSession != null;
			}
		});
	}

	/** Lets a list's delayed first load happen, then waits (bounded) until the screen shows the text. */
	public static void waitFor(final Activity activity, final String text) {
		ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return Screens.texts(activity).contains(text);
			}
		});
		// Fails with every text on the screen in the message, so a miss shows what was there
		// instead.
		assertTrue(text + " not in " + Screens.texts(activity), Screens.texts(activity).contains(text));
	}

	/** Waits (bounded) until the latest toast reads the text. */
	public static void toast(final String text) {
		until(new Callable<Boolean>() {
			public Boolean call() {
				// The constant is compared first, so a null before any toast is just false.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** Lets requests answer until the condition holds (at most about ten seconds). */
	public static void until(Callable<Boolean> condition) {
		try {
			// The condition is checked before each settle, so a condition that is already true
			// costs none; after 16 settles the loop stops without failing. Exceptions thrown by
			// call are rethrown unchecked.
			for (int i = 0; i < 16 && !condition.call(); i++) {
				Screens.settle();
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static ProductDetailActivity open(long productCode) {
		// The product code travels as the long extra product_code.
		ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("product_code", productCode))
				.setup().get();
		Screens.settle();
		return page;
	}

	public static String dialogText(Dialog dialog) {
		return text(dialog.getWindow().getDecorView());
	}

	/** Every text under the view, shown or not, joined with '|'. */
	static String text(View root) {
		StringBuilder b = new StringBuilder();
		text(root, b);
		return b.toString();
	}

	/** The shown dialog that holds the view with the given id (the spec dialog, not a progress one). */
	static Dialog dialogWith(int id) {
		Dialog found = null;
		// Keeps the last showing match in shown order, so a newer dialog holding the same view
		// wins over an older one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(id) != null) {
				found = d;
			}
		}
		// Every shown dialog's showing flag and texts go into the failure message.
		StringBuilder all = new StringBuilder();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			all.append(d.isShowing()).append(dialogText(d)).append(";");
		}
		assertNotNull("no dialog with the view among " + all, found);
		return found;
	}

	private static void text(View v, StringBuilder b) {
		if (v instanceof TextView) {
			b.append(((TextView) v).getText()).append('|');
		}
		// Recurses depth first, so texts come in view-tree order.
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				text(((android.view.ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	static View dialogView(int id) {
		// Looks inside the dialog holding abb, so it works only while that dialog is showing.
		return dialogWith(R.id.abb).findViewById(id);
	}

	/** Taps the view of a dialog that shows the given text. */
	static void tapIn(Dialog dialog, String text) {
		View view = Screens.find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text + " not in " + dialogText(dialog), view);
		// Climbs from the matched text to the nearest ancestor with a click listener, so a label
		// inside a clickable row taps the row. If no ancestor has a listener, the topmost view is
		// tapped.
		while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
			view = (View) view.getParent();
		}
		tap(view);
	}

	static void tap(View view) {
		// performClick runs the listener at once; settle follows so any request it sent can answer
		// before the next step.
		view.performClick();
		Screens.settle();
	}

	private static JsonObject collection(long user, long code, int type) {
		// Returns the first entry matching user, code and type, or null; the collect test uses
		// this to see the entry added and then removed.
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("UserCode").getAsLong() == user && c.get("Code").getAsLong() == code && c.get("Type").getAsInt() == type) {
				return c;
			}
		}
		return null;
	}

	@Test
	public void categoryProductOpensWithPicturesSpecsDetailAndIsCollectedSharedAndConsulted() {
		login("13800000001", "abc123");
		// Category 2 is opened directly with its code and title as extras. The list must show
		// 智利车厘子 but not 西湖龙井, so it is limited to this category.
		Activity category = Robolectric.buildActivity(BusinessClassifyServerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessClassifyServerActivity.class)
						.putExtra("product_code", 2).putExtra("product_name", "水果生鲜")).setup().get();
		waitFor(category, "智利车厘子 2斤");
		List<String> texts = Screens.texts(category);
		assertTrue(texts.toString(), texts.contains("水果生鲜") && texts.contains("智利车厘子 2斤") && !texts.contains("西湖龙井 250g"));
		Screens.tapText(category, "智利车厘子 2斤");
		// Tapping the row starts the product page with code 30002, and that intent is then used to
		// build the page.
		Intent intent = Shadows.shadowOf(category).getNextStartedActivity();
		assertEquals(30002L, intent.getLongExtra("product_code", 0));

		ProductDetailActivity page = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		waitFor(page, "98.00~158.00");
		texts = Screens.texts(page);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("智利车厘子 2斤", "98.00~158.00", "鲜果坊")));
		// The picture pager for this product holds one page.
		assertEquals(1, ((ViewPager) page.findViewById(R.id.sv)).getAdapter().getCount());

		// specs and quantity: pick "2斤装", two of them
		tap(page.findViewById(R.id.t7));
		tapIn(dialogWith(R.id.abb), "2斤装");
		// One tap of abk raises the quantity to 2, and abc shows 2 × 158.00 = 316.00, the top of
		// the price range.
		tap(dialogView(R.id.abk));
		assertEquals("2", ((TextView) dialogView(R.id.abj)).getText().toString());
		assertEquals("316.00", ((TextView) dialogView(R.id.abc)).getText().toString());
		dialogWith(R.id.abb).dismiss();
		Screens.settle();
		assertTrue(Screens.texts(page).contains("2斤装"));

		Screens.tapText(page, "详情");
		assertTrue(Screens.texts(page).toString(), Screens.texts(page).contains("智利车厘子，果径28mm以上，顺丰冷链。"));
		Screens.tapText(page, "商品");

		// Tapping to twice toggles the collection: an entry of type 8 for user 10001 and product
		// 30002 first appears, then is gone.
		tap(page.findViewById(R.id.to));
		toast("收藏成功");
		assertNotNull(collection(10001, 30002, 8));
		tap(page.findViewById(R.id.to));
		toast("已取消收藏");
		assertEquals(null, collection(10001, 30002, 8));

		tap(page.findViewById(R.id.sx));
		// The share alert dialog is polled for rather than read at once.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		share.dismiss();

		tap(page.findViewById(R.id.tm));
		// Consult starts MallConsulationActivity with type 2, the product code as org_code and the
		// shop name.
		Intent consult = Shadows.shadowOf(page).getNextStartedActivity();
		assertEquals(MallConsulationActivity.class.getName(), consult.getComponent().getClassName());
		assertEquals(2, consult.getIntExtra("consult_type", 0));
		assertEquals(30002L, consult.getLongExtra("org_code", 0));
		assertEquals("鲜果坊", consult.getStringExtra("org_code_name"));
	}

	/** Picking a spec with less stock than the quantity already chosen brings the quantity down to that stock. */
	@Test
	public void aSpecWithLessStockLowersTheQuantityChosen() {
		login("13800000001", "abc123");
		// Edits the second spec's stock in the backend's live state, so finally restores 60 for
		// later tests.
		JsonObject spec = TestBackend.start().state().getAsJsonObject("productInfo").getAsJsonObject("30002")
				.getAsJsonArray("Specs").get(1).getAsJsonObject();
		spec.addProperty("OnhandQty", 2);
		try {
			ProductDetailActivity page = open(30002);
			waitFor(page, "98.00~158.00");
			tap(page.findViewById(R.id.t7));
			tapIn(dialogWith(R.id.abb), "1斤装");
			// Three taps from 1 give 4 of 1斤装. Switching to 2斤装 with a stock of 2 brings the
			// quantity down to 2, and the price becomes 2 × 158.00 = 316.00.
			for (int i = 1; i < 4; i++) {
				tap(dialogView(R.id.abk));
			}
			assertEquals("4", ((TextView) dialogView(R.id.abj)).getText().toString());
			tapIn(dialogWith(R.id.abb), "2斤装");
			assertEquals("2", ((TextView) dialogView(R.id.abj)).getText().toString());
			assertEquals("316.00", ((TextView) dialogView(R.id.abc)).getText().toString());
		} finally {
			spec.addProperty("OnhandQty", 60);
		}
	}

	@Test
	public void aRefusedPriceRangeLeavesTheCategoryListUnfiltered() {
		// No login here; the category list is read without a session.
		Activity category = Robolectric.buildActivity(BusinessClassifyServerActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessClassifyServerActivity.class)
						.putExtra("product_code", 2).putExtra("product_name", "水果生鲜")).setup().get();
		waitFor(category, "智利车厘子 2斤");
		tap(category.findViewById(R.id.w5));
		ListView labels = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.x7);
		// Item 0 of the popup's label list opens the price wheel dialog, found through xh.
		labels.performItemClick(labels.getChildAt(0), 0, 0);
		Dialog picker = dialogWith(R.id.xh);
		((WheelView) picker.findViewById(R.id.xh)).setCurrentItem(6); // lowest 2000
		((WheelView) picker.findViewById(R.id.xj)).setCurrentItem(0); // highest 50
		// With the lowest price above the highest, xg is refused with a toast. xe then closes the
		// picker, and re-sorting by 销量 must still list the product, so no filter was applied.
		tap(picker.findViewById(R.id.xg));
		toast("最低价不能高于最高价");
		tap(picker.findViewById(R.id.xe));
		Screens.tapText(category, "销量");
		waitFor(category, "智利车厘子 2斤");
	}
}
