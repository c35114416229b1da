/*
 * Covers search and several listing screens against the TestBackend seed, with
 * AppState.UserSession cleared around each test. open builds a screen directly, runs setup and
 * waits for loading, and each tap is judged by the intent it leaves on the shadow. search fills
 * the keyword box and presses the search button, returning that intent or null when the word is
 * refused. Some tests log in first or set location properties, and clear what they set.
 */
package com.mz.mall.main.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.main.MainActivity;
import com.mz.mall.main.mine.WaiterActivity;
import com.mz.mall.main.ranklist.SalseRanklistActivity;
import com.mz.mall.enterprise.productmgr.BusinessmanActivity;
import com.mz.platform.widget.datapicker.WheelView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: search (products, merchants, history, sort, price filter), the lists, the message badge, the share button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class SearchJobsTest {

	@Before
	public void setUp() {
		TestBackend.start();
		AppState.UserSession = null;
	}

	@After
	public void tearDown() {
		AppState.UserSession = null;
	}

	/**
	 * Builds and sets up the activity, then waits with Screens.load for its data requests to
	 * finish, so texts can be read right away.
	 */
	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		Screens.load();
		return activity;
	}

	private static Intent next(Activity activity) {
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Returns null when the search screen refuses the word; the one-character test relies on this.
	 */
	private static Intent search(Activity search, String word) {
		((EditText) search.findViewById(R.id.a1d)).setText(word);
		search.findViewById(R.id.a0q).performClick();
		return next(search);
	}

	@Test
	public void searchProductsAndMerchantsFromHomeKeepsTheHistory() {
		MainActivity main = open(MainActivity.class, new Intent());
		main.findViewById(R.id.w9).performClick();
		Intent toSearch = next(main);
		// The intent from the home search button is kept and used again below to reopen the search
		// screen with its history.
		SearchActivity search = open(SearchActivity.class, toSearch);

		Intent products = search(search, "火龙果");
		assertEquals("火龙果", products.getStringExtra("keySearchWord"));
		Activity productResults = open(ProductSearchResultActivity.class, products);
		assertTrue(Screens.texts(productResults).contains("红心火龙果 5斤装"));
		Screens.tapText(productResults, "红心火龙果 5斤装");
		assertEquals(30001L, next(productResults).getLongExtra("product_code", 0));

		search = open(SearchActivity.class, toSearch);
		// On reopening, the earlier keyword is shown in the history.
		assertTrue(Screens.texts(search).contains("火龙果"));
		search.findViewById(R.id.a1c).performClick();
		PopupWindow menu = Shadows.shadowOf(search.getApplication()).getLatestPopupWindow();
		ListView scopes = (ListView) menu.getContentView().findViewById(R.id.x7);
		// Picks the second scope in the popup list. After that, the product keyword is no longer
		// shown and the next search opens merchant results.
		scopes.performItemClick(null, 1, 1);
		assertFalse(Screens.texts(search).contains("火龙果"));
		Activity merchantResults = open(MerchantSearchResultActivity.class, search(search, "茶行"));
		assertTrue(Screens.texts(merchantResults).contains("老王茶行"));
		Screens.tapText(merchantResults, "老王茶行");
		Intent shop = next(merchantResults);
		assertEquals(BusinessMerchantShopActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(20002L, shop.getLongExtra("org_code", 0));
	}

	@Test
	public void aKeywordOfOneCharacterIsRefused() {
		SearchActivity search = open(SearchActivity.class, new Intent());
		// The word holds one non-space character between spaces. It is refused with the
		// minimum-length toast and no intent is started.
		assertEquals(null, search(search, " 茶 "));
		assertEquals("请至少输入2个字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void productSearchSortsBySalesAndFiltersByPrice() {
		Activity results = open(ProductSearchResultActivity.class,
				new Intent().putExtra("keySearchTypeWord", 2).putExtra("keySearchWord", "套"));
		List<String> texts = Screens.texts(results);
		// The result count and the default order are checked first. The click on a84 below must
		// reverse that order.
		assertTrue(texts.toString(), texts.contains("2个结果") && texts.indexOf("经典名著套装") < texts.indexOf("招牌红烧肉套餐"));

		results.findViewById(R.id.a84).performClick();
		Screens.load();
		texts = Screens.texts(results);
		// indexOf gives -1 for a missing name, so the extra >= 0 check keeps a missing first
		// product from passing the order test.
		assertTrue(texts.toString(), texts.indexOf("招牌红烧肉套餐") >= 0 && texts.indexOf("招牌红烧肉套餐") < texts.indexOf("经典名著套装"));

		results.findViewById(R.id.a85).performClick();
		Screens.settle();
		// The filter is the latest dialog. Choosing wheel item 1 and confirming with xg reloads
		// the results without the dearer product.
		Dialog filter = ShadowDialog.getLatestDialog();
		((WheelView) filter.findViewById(R.id.xj)).setCurrentItem(1); // at most 100
		filter.findViewById(R.id.xg).performClick();
		Screens.load();
		texts = Screens.texts(results);
		assertTrue(texts.toString(), texts.contains("招牌红烧肉套餐"));
		assertFalse(texts.toString(), texts.contains("经典名著套装"));
	}

	@Test
	public void merchantProductAndRankListsShowTheServersPages() {
		// the device stands in Shenzhen, where the seed's shops are ("same city" lists); located as the app does at its start
		System.setProperty("mall.location.lat", "22.54");
		System.setProperty("mall.location.lng", "113.95");
		try {
			((com.mz.mall.main.MallApplication) org.robolectric.RuntimeEnvironment.getApplication()).beginLocation();
			Screens.settle();
		} finally {
			System.clearProperty("mall.location.lat");
			System.clearProperty("mall.location.lng");
		}
		Activity merchants = open(MerchantListActivity.class, new Intent().putExtra("merchant_type_key", 1));
		assertTrue(Screens.texts(merchants).containsAll(java.util.Arrays.asList("鲜果坊", "老王茶行")));

		Activity products = open(ProductListActivity.class, new Intent().putExtra("product_type_key", 2));
		assertTrue(Screens.texts(products).contains("红心火龙果 5斤装"));

		Activity rank = open(SalseRanklistActivity.class, new Intent());
		List<String> texts = Screens.texts(rank);
		// The first product must be present and come before the second. If the second is missing,
		// its index of -1 fails the check too.
		assertTrue(texts.toString(), texts.indexOf("招牌红烧肉套餐") >= 0 && texts.indexOf("招牌红烧肉套餐") < texts.indexOf("红心火龙果 5斤装"));
		Screens.tapText(rank, "招牌红烧肉套餐");
		assertEquals(ProductDetailActivity.class.getName(), next(rank).getComponent().getClassName());
	}

	@Test
	public void waiterListOpensTheShopsManagement() {
		Screens.login("13800000003", "wait666");
		Activity waiter = open(WaiterActivity.class, new Intent());
		Intent shop = null;
		// Taps every text that contains the shop name and keeps the intent from the last tap. If
		// nothing matches, shop stays null and the assertion below throws a NullPointerException.
		for (String text : Screens.texts(waiter)) {
			if (text.contains("老王茶行")) {
				Screens.tapText(waiter, text);
				shop = next(waiter);
			}
		}
		assertEquals(BusinessmanActivity.class.getName(), shop.getComponent().getClassName());
		// The management screen must receive where_from 2. A missing extra reads as 0 and fails.
		assertEquals(2, shop.getIntExtra("where_from", 0));
	}

	@Test
	public void homeShowsTheUnreadCountAndShares() {
		Screens.login("13800000001", "abc123");
		MainActivity main = open(MainActivity.class, new Intent());
		int unread = 0;
		// Counts the unread seeded messages of user 10001. The badge must show that count as a
		// plain number, and at least one must exist for the check to mean anything.
		for (com.google.gson.JsonElement m : TestBackend.start().state().getAsJsonArray("messages")) {
			com.google.gson.JsonObject msg = m.getAsJsonObject();
			if (msg.get("UserCode").getAsLong() == 10001 && !msg.get("IsRead").getAsBoolean())
				unread++;
		}
		assertTrue(unread > 0);
		assertTrue(Screens.texts(main).contains(String.valueOf(unread)));

		main.findViewById(R.id.w0).performClick();
		Screens.settle();
		android.app.AlertDialog panel = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the second entry of the share panel, after which the share-done toast is expected.
		panel.getListView().performItemClick(null, 1, 1);
		Screens.settle();
		assertEquals(main.getString(R.string.share_done), ShadowToast.getTextOfLatestToast());
	}
}
