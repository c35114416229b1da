/*
 * Robolectric tests that drive the merchant shop screen against the in-memory JSON state returned
 * by TestBackend.start(). Class setup sets the device location through system properties and
 * starts the backend before any test runs, and teardown clears those properties. The first test
 * goes from the guide screen to the main screen, opens a nearby shop, and checks product sorting,
 * opening a product, and the introduction and certificates pages. The second test logs in, builds
 * the shop activity directly, collects the shop twice and opens its consult page. It removes the
 * collection it made from the backend state in a finally block.
 */
package com.mz.mall.enterprise.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.enterprise.productdetail.ProductJobsTest;
import com.mz.mall.main.MainActivity;

import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Job 1: the merchant shop from the home screen: products (sorted), introduction, certificates, collect, consult. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class ShopJobsTest {

	@BeforeClass
	public static void place() {
		// the device stands in Shenzhen, where the home screen's nearby shops are
		System.setProperty("mall.location.lat", "22.54");
		System.setProperty("mall.location.lng", "113.95");
		TestBackend.start();
	}

	@AfterClass
	public static void leave() {
		System.clearProperty("mall.location.lat");
		System.clearProperty("mall.location.lng");
	}


	/**
	 * Scans the backend's "collections" array for the first entry whose UserCode and Code match
	 * and whose Type is 10. Returns null when there is none, so the caller's "!= null" check fails
	 * on a missing collection.
	 */
	private static JsonObject shopCollection(long user, long org) {
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("UserCode").getAsLong() == user && c.get("Code").getAsLong() == org && c.get("Type").getAsInt() == 10) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Clicks w4, takes the newest popup window from the application shadow, and clicks a row of
	 * its x7 list. The position is also passed as the row id. getChildAt counts only rows the list
	 * has already created, so position must be one of those. Position 0 collects the shop and
	 * position 1 opens the consult page in the test below. The method settles before returning so
	 * that callers see the outcome.
	 */
	private static void tapMenu(Activity shop, int position) {
		shop.findViewById(R.id.w4).performClick();
		ListView labels = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.x7);
		labels.performItemClick(labels.getChildAt(position), position, position);
		Screens.settle();
	}

	@Test
	public void shopFromHomeShowsItsProductsIntroductionAndCertificates() throws Exception {
		// guide() leads to the main screen; the cast fails if follow opens anything else.
		MainActivity main = (MainActivity) Screens.follow(Screens.guide());
		ProductJobsTest.waitFor(main, "鲜果坊");
		Screens.tapText(main, "鲜果坊");
		Activity shop = Screens.follow(main);
		ProductJobsTest.waitFor(shop, "水果月卡（每周配送）");

		List<String> texts = Screens.texts(shop);
		// The failure message is the whole list of visible texts, which shows what was on screen
		// instead.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("红心火龙果 5斤装", "智利车厘子 2斤", "水果月卡（每周配送）")));
		// Two taps on the price label. The check below only requires the monthly-card row to come
		// before the dragon-fruit row afterwards.
		Screens.tapText(shop, "价格");
		Screens.tapText(shop, "价格");
		// Waiting for the card first means its indexOf cannot be -1 below. A missing dragon-fruit
		// row gives -1 and fails the comparison.
		ProductJobsTest.waitFor(shop, "水果月卡（每周配送）");
		texts = Screens.texts(shop);
		assertTrue(texts.toString(), texts.indexOf("水果月卡（每周配送）") < texts.indexOf("红心火龙果 5斤装"));
		Screens.tapText(shop, "智利车厘子 2斤");
		// Tapping a product records an intent for the detail screen. 30002 is the product code the
		// backend holds for the cherries.
		Intent product = Shadows.shadowOf(shop).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(30002L, product.getLongExtra("product_code", 0));

		Screens.tapText(shop, "商户介绍");
		// The certificate count text shows the introduction has loaded. Tapping it later opens the
		// certificates page.
		ProductJobsTest.waitFor(shop, "共2张");
		texts = Screens.texts(shop);
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("鲜果坊专注精品水果十年，产地直采，每日新鲜到店。", "0755-26660001", "共2张")));
		Screens.tapText(shop, "共2张");
		Activity certificates = Screens.follow(shop);
		assertTrue(certificates instanceof BusinessAptitudeActivity);
		ProductJobsTest.waitFor(certificates, "营业执照");
		texts = Screens.texts(certificates);
		assertTrue(texts.toString(), texts.contains("营业执照") && texts.contains("食品经营许可证"));
	}

	@Test
	public void loggedInBuyerCollectsTheShopOnceAndConsultsIt() throws Exception {
		// The buyer's session makes the collect call possible. The backend stores it under user
		// code 10001, as checked below.
		ProductJobsTest.login("13800000001", "abc123");
		Activity shop = Robolectric.buildActivity(BusinessMerchantShopActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessMerchantShopActivity.class).putExtra("org_code", 20005L)).setup().get();
		ProductJobsTest.waitFor(shop, "招牌红烧肉套餐");
		try {
			tapMenu(shop, 0);
			ProductJobsTest.toast("已收藏该店铺");
			// The collection is checked in the backend state directly, not just through the
			// success toast.
			assertTrue(shopCollection(10001, 20005) != null);
			// a second collect is refused by the server: the shop's own dialog tells why
			tapMenu(shop, 0);
			// Polls until any dialog exists. The next lines then take the newest one and read its
			// text.
			ProductJobsTest.until(new java.util.concurrent.Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog() != null;
				}
			});
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertTrue(ProductJobsTest.dialogText(dialog).contains("您已收藏过该商家"));
		} finally {
			// Deleting the entry keeps the backend state free of this collection even when an
			// assertion above fails.
			TestBackend.start().state().getAsJsonArray("collections").remove(shopCollection(10001, 20005));
		}

		// The consult entry launches the consult page with consult type 1 and the shop's org code
		// as extras.
		tapMenu(shop, 1);
		Intent consult = Shadows.shadowOf(shop).getNextStartedActivity();
		assertEquals(MallConsulationActivity.class.getName(), consult.getComponent().getClassName());
		assertEquals(1, consult.getIntExtra("consult_type", 0));
		assertEquals(20005L, consult.getLongExtra("org_code", 0));
	}
}
