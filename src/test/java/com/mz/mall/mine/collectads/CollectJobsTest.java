/*
 * Checks collecting and the collection screen against TestBackend's collections array, which
 * collected scans to see what the server stored. Products are collected from their detail screen
 * and a shop from its menu. The collection screen then lists, opens and deletes them in edit mode.
 * As the assertions pair them, products are stored with type 8 and shops with type 10.
 */
package com.mz.mall.mine.collectads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** My collection: collecting from a product or a shop, the two tabs, opening one, removing one or several. */
@RunWith(RobolectricTestRunner.class)
public class CollectJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/**
	 * Returns true as soon as one entry matches user, code and type together. After the deletes,
	 * collected(10001, 30001, 8) is expected to be false.
	 */
	private static boolean collected(long user, long code, int type) {
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("collections")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("UserCode").getAsLong() == user && c.get("Code").getAsLong() == code && c.get("Type").getAsInt() == type) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Opens the detail screen with where_from 0, then waits for the price text so the page has
	 * loaded before the to button is clicked. The success toast confirms the collect.
	 */
	private static void collectProduct(long code, String price) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("product_code", code);
		intent.putExtra("where_from", 0);
		Activity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		Screens.later(600);
		Screens.waitFor(product, price);
		product.findViewById(R.id.to).performClick();
		Screens.settle();
		assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * Builds the collection screen and gives it time for its first load. Callers still wait for
	 * the specific row text.
	 */
	private static Activity openCollection() {
		Activity collection = Robolectric.buildActivity(AdvertCollectActivity.class).setup().get();
		Screens.later(600);
		return collection;
	}

	@Test
	public void collectedProductsAreListedOpenedAndRemovedTogether() {
		Screens.login("13800000001", "abc123");
		collectProduct(30001, "39.90");
		collectProduct(30002, "98.00~158.00");

		Activity collection = openCollection();
		Screens.waitFor(collection, "智利车厘子 2斤");
		List<String> texts = Screens.texts(collection);
		assertTrue(texts.toString(), texts.contains("红心火龙果 5斤装") && texts.contains("智利车厘子 2斤"));
		// Outside edit mode, tapping a row opens that product with its code.
		Screens.tapRow(collection, "红心火龙果 5斤装");
		Intent open = Shadows.shadowOf(collection).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(30001L, open.getLongExtra("product_code", 0));

		Screens.tapText(collection, "编辑");
		// Edit mode disables az. Row taps then select rows instead of opening them, so no activity
		// is started.
		assertFalse(collection.findViewById(R.id.az).isEnabled());
		Screens.tapRow(collection, "红心火龙果 5斤装");
		Screens.tapRow(collection, "智利车厘子 2斤");
		assertNull(Shadows.shadowOf(collection).getNextStartedActivity());
		Screens.tapText(collection, "删除");
		texts = Screens.texts(collection);
		// Deleting both rows removes them from the screen and from the server. The screen leaves
		// edit mode and shows the edit button again.
		assertFalse(texts.toString(), texts.contains("红心火龙果 5斤装") || texts.contains("智利车厘子 2斤"));
		assertTrue(texts.contains("编辑"));
		assertFalse(collected(10001, 30001, 8) || collected(10001, 30002, 8));
	}

	@Test
	public void aCollectedShopIsListedOnTheShopsTabAndRemovedAlone() {
		Screens.login("13800000001", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusinessMerchantShopActivity.class);
		intent.putExtra("org_code", 20004L);
		Activity shop = Robolectric.buildActivity(BusinessMerchantShopActivity.class, intent).setup().get();
		Screens.later(600);
		shop.findViewById(R.id.w4).performClick();
		View menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView labels = (ListView) menu.findViewById(R.id.x7);
		// Picks the first entry of the shop's popup menu, which must store the shop as a type 10
		// collection.
		labels.performItemClick(labels.getChildAt(0), 0, 0);
		Screens.settle();
		assertTrue(collected(10001, 20004, 10));

		Activity collection = openCollection();
		Screens.tapText(collection, "店铺");
		Screens.endPageTurns(collection);
		Screens.later(600);
		Screens.waitFor(collection, "悦读书店");
		Screens.tapRow(collection, "悦读书店");
		Intent open = Shadows.shadowOf(collection).getNextStartedActivity();
		assertEquals(BusinessMerchantShopActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(20004L, open.getLongExtra("org_code", 0));

		Screens.tapText(collection, "编辑");
		// Only the shop row is selected, so only it is deleted.
		Screens.tapRow(collection, "悦读书店");
		Screens.tapText(collection, "删除");
		assertFalse(Screens.texts(collection).contains("悦读书店"));
		assertFalse(collected(10001, 20004, 10));
	}
}
