/*
 * Drives the main screen's home and category tabs under Robolectric against the TestBackend seed,
 * and checks which activity each tap would start and with which extras. Each test starts the
 * backend, then follows the guide into the MainActivity kept in main. Taps are judged by the
 * intent left on the activity's shadow, and the target screen is not run. Tests that change
 * backend state before a refresh put it back in a finally block, so the seed is as before for the
 * other tests.
 */
package com.mz.mall.main.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.business.BusinessClassifyServerActivity;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.main.MainActivity;
import com.mz.mall.main.ranklist.SalseRanklistActivity;
import com.mz.mall.main.search.MerchantListActivity;
import com.mz.mall.main.search.ProductListActivity;
import com.mz.platform.widget.pulltorefresh.PullToRefreshScrollView;

import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** Job 2: the home tab's server modules and their taps, "more" and "swap", all functions; the category tab; pull to refresh. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h3000dp")
public class HomeJobsTest {

	private MainActivity main;

	/**
	 * Location is set once per class, before any setUp locates the device through the guide. leave
	 * clears the properties afterwards so other test classes are not placed there.
	 */
	@BeforeClass
	public static void place() {
		// the device stands in Shenzhen, where the seed's shops are
		System.setProperty("mall.location.lat", "22.54");
		System.setProperty("mall.location.lng", "113.95");
	}

	@AfterClass
	public static void leave() {
		System.clearProperty("mall.location.lat");
		System.clearProperty("mall.location.lng");
	}

	/** From the launcher: the guide (which also locates the device), its last page opens the main screen. */
	@Before
	public void setUp() {
		TestBackend.start();
		// The cast holds only if following the guide ends on MainActivity. Any other last screen
		// fails here with a ClassCastException.
		main = (MainActivity) Screens.follow(Screens.guide());
	}

	/**
	 * Taps the view showing the text and returns the intent that tap started, or null if it
	 * started nothing. Each call takes that intent off the shadow's queue, so every tap needs its
	 * own call.
	 */
	private Intent tap(Activity activity, String text) {
		Screens.tapText(activity, text);
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeShowsTheServerModulesAndTheirTapsOpenTheirScreens() {
		List<String> texts = Screens.texts(main);
		// The rendered texts are passed as the failure message, so a missing module shows what was
		// on screen instead.
		assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("交易订单", "热门商品", "招牌红烧肉套餐", "新品上线", "同城商家", "鲜果坊")));

		assertEquals(SalseRanklistActivity.class.getName(), tap(main, "销量排行").getComponent().getClassName());
		Intent category = tap(main, "美食");
		assertEquals(BusinessClassifyServerActivity.class.getName(), category.getComponent().getClassName());
		assertEquals("美食", category.getStringExtra("product_name"));
		Intent product = tap(main, "招牌红烧肉套餐");
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		// Only a positive product code is required, because the seeded code is not pinned here. A
		// missing extra reads as 0 and fails.
		assertTrue(product.getLongExtra("product_code", 0) > 0);
		Intent shop = tap(main, "鲜果坊");
		assertEquals(BusinessMerchantShopActivity.class.getName(), shop.getComponent().getClassName());
		// The shop tap must carry the shop's org code as a long extra. A missing extra reads as
		// the default 0 and fails.
		assertEquals(20001L, shop.getLongExtra("org_code", 0));
	}

	@Test
	public void moreOpensTheFullListAndSwapShowsTheNextPage() {
		Screens.tapText(main, "更多");
		Intent more = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), more.getComponent().getClassName());
		// The "more" tap must ask the product list for type key 2. With no extra, the default 0
		// fails the check.
		assertEquals(2, more.getIntExtra("product_type_key", 0));

		// The fourth child of the home fragment's a3y container is taken as the goods module, and
		// its text is recorded before the swap. The same view instance is read again after the
		// tap.
		UserGoodsView swapped = (UserGoodsView) ((android.view.ViewGroup) main.getFragment(0).getView().findViewById(R.id.a3y)).getChildAt(3);
		String before = names(swapped);
		Screens.tapText(main, "换一换");
		// Only inequality of the joined texts is checked, so any change in names or in their order
		// passes.
		assertFalse(before, before.equals(names(swapped)));
	}

	@Test
	public void allFunctionsScreenListsEveryFunction() {
		Intent all = tap(main, "全部");
		// The started intent is replayed into a freshly built activity, because Robolectric does
		// not start it by itself.
		Activity screen = Robolectric.buildActivity(UserAllFunctionActivity.class, all).setup().get();
		assertTrue(Screens.texts(screen).containsAll(java.util.Arrays.asList("图书文具", "茶酒饮品", "销量排行")));
		assertEquals(SalseRanklistActivity.class.getName(), tap(screen, "销量排行").getComponent().getClassName());
	}

	@Test
	public void categoryTabShowsIndustriesAndPullToRefreshReloadsBothTabs() {
		// Renames the first entry of the seeded func module in place, so the next home load from
		// the backend returns the new name.
		JsonObject order = TestBackend.start().state().getAsJsonObject("home").getAsJsonObject("modules")
				.getAsJsonObject("func").getAsJsonArray("Data").get(0).getAsJsonObject();
		order.addProperty("Name", "我的订单");
		try {
			((PullToRefreshScrollView) main.getFragment(0).getView().findViewById(R.id.a2z)).setRefreshing();
			Screens.settle();
			assertTrue(Screens.texts(main).contains("我的订单"));
		} finally {
			// Puts the original name back whether or not the assertion passed.
			order.addProperty("Name", "交易订单");
		}

		Screens.tapText(main, "分类");
		assertTrue(Screens.texts(main).containsAll(java.util.Arrays.asList("美食", "水果生鲜", "家用电器")));
		Intent industry = tap(main, "水果生鲜");
		assertEquals(BusinessClassifyServerActivity.class.getName(), industry.getComponent().getClassName());
		// The industry tap passes its code under the product_code key as an int. The product tap
		// uses a long under the same key.
		assertEquals(2, industry.getIntExtra("product_code", 0));

		// Appends a top-level industry (ParentCode 0) with an empty icon. Only tab 1's refresh can
		// bring it to the screen, and it is removed again by equality in the finally block.
		JsonObject added = new JsonObject();
		added.addProperty("Code", 99);
		added.addProperty("ParentCode", 0);
		added.addProperty("Name", "宠物用品");
		added.addProperty("Icon", "");
		TestBackend.start().state().getAsJsonArray("industries").add(added);
		try {
			((PullToRefreshScrollView) main.getFragment(1).getView().findViewById(R.id.a2z)).setRefreshing();
			Screens.settle();
			assertTrue(Screens.texts(main).contains("宠物用品"));
		} finally {
			TestBackend.start().state().getAsJsonArray("industries").remove(added);
		}
	}

	/**
	 * Collects the text of v and of all its descendants, depth-first, each followed by a comma.
	 * For example, a group holding TextViews "A" and "B" gives "A,B,". Views that hold no text and
	 * no children add nothing.
	 */
	private static String names(android.view.View v) {
		StringBuilder b = new StringBuilder();
		if (v instanceof android.widget.TextView)
			b.append(((android.widget.TextView) v).getText()).append(',');
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				b.append(names(((android.view.ViewGroup) v).getChildAt(i)));
		return b.toString();
	}
}
