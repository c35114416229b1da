/*
 * Checks the trading-currency screens of seed merchant owner 10002 against TestBackend: the
 * balance and credit line on the main screen, the six record lists it opens, and the month paging
 * and order-number filter of the sales list. Expected records are seed texts, and the balance is
 * read live from the server state.
 */
package com.mz.mall.mine.trading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;
import com.mz.platform.util.MoneyUtil;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The trading currency of the merchant owner 10002: balance and the six record lists, by month and filtered. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class TradingJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/**
	 * Reads BarterCode of 10002 from the server, so the expected text follows whatever the seed
	 * holds.
	 */
	private static double balance() {
		for (JsonElement u : TestBackend.start().state().getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("UserCode").getAsLong() == 10002) {
				return u.getAsJsonObject().get("BarterCode").getAsDouble();
			}
		}
		throw new AssertionError("no user 10002");
	}

	@Test
	public void balanceAndTheSixRecordListsFromTheMineTab() {
		Screens.login("13800000002", "shop888");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		Screens.tapText(main, "我的");
		main.findViewById(R.id.a3c).performClick();
		Activity currency = Screens.follow(main);
		// The balance is formatted with the app's own two-decimal helper instead of a hard-coded
		// figure.
		assertTrue(Screens.texts(currency).contains(MoneyUtil.formatDecimalWithRounding(balance(), 2, false)));
		assertTrue(Screens.texts(currency).contains("剩余信用额度：5000.00"));

		// rows and records run in parallel: tapping rows[i] must open a list showing that label
		// and records[i].
		String[] rows = {"活动获取", "福利获取", "销售获取", "抵消货款", "赠送福利", "其他消费"};
		String[] records = {"商家入驻奖励", "平台商家福利", "智利车厘子 2斤", "味道小厨", "员工端午福利", "平台服务费"};
		for (int i = 0; i < rows.length; i++) {
			Screens.tapText(currency, rows[i]);
			Activity list = Screens.follow(currency);
			List<String> texts = Screens.loaded(list, records[i]);
			assertTrue(rows[i] + ": " + texts, texts.contains(rows[i]) && texts.contains(records[i]));
			// Only the fourth list, index 3, shows the 冻结： label.
			assertEquals(i == 3, texts.contains("冻结："));
		}
	}

	@Test
	public void earlierMonthsGoBackFiveMonthsAndSalesAreFilteredByOrder() {
		Screens.login("13800000002", "shop888");
		// STATUS 3 opens the sales list directly on the current month, where am is disabled.
		Activity sales = Robolectric.buildActivity(MyTradingCurrencyLookActivity.class,
				new Intent().putExtra(MyTradingCurrencyLookActivity.STATUS, 3)).setup().get();
		Screens.loaded(sales, "智利车厘子 2斤");
		assertFalse(sales.findViewById(R.id.am).isEnabled());
		Screens.tapText(sales, "上月");
		List<String> texts = Screens.loaded(sales, "水果月卡（每周配送）");
		assertTrue(texts.contains("水果月卡（每周配送）"));
		assertFalse(texts.contains("智利车厘子 2斤"));
		// Four more steps back make five months in all; then al is disabled and the list shows its
		// empty message.
		for (int i = 0; i < 4; i++) {
			Screens.tapText(sales, "上月");
		}
		assertFalse(sales.findViewById(R.id.al).isEnabled());
		assertTrue(Screens.loaded(sales, "本月暂无销售获取记录").contains("本月暂无销售获取记录"));

		// A fresh screen starts again at the current month before filtering.
		Activity again = Robolectric.buildActivity(MyTradingCurrencyLookActivity.class,
				new Intent().putExtra(MyTradingCurrencyLookActivity.STATUS, 3)).setup().get();
		Screens.loaded(again, "筛选");
		Screens.tapText(again, "筛选");
		Dialog filter = ShadowDialog.getLatestDialog();
		((EditText) filter.findViewById(R.id.a7_)).setText("80109");
		filter.findViewById(R.id.wb).performClick();
		// Lets 600 ms pass before reading the filtered list.
		Screens.later(600);
		texts = Screens.loaded(again, "智利车厘子 2斤");
		assertTrue(texts.containsAll(java.util.Arrays.asList("智利车厘子 2斤", "80109", "13800000001")));
		assertFalse(texts.contains("红心火龙果 5斤装"));
	}
}
