/*
 * Covers the shared input screens, each opened with the intent its caller started and its result
 * handed back with receiveResult. The nickname field trims and limits its text. The content page,
 * asked for by a web page through the script bridge, counts down to its maximum, enforces its
 * minimum and asks before leaving an edit. The city chooser searches the area table by pinyin or
 * name, and the network bar leads to the help screen. The backend is started once per class.
 */
package com.mz.platform.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.mall.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.personal.PersonalActivity;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.common.WebViewJobsTest;
import com.mz.platform.common.area.BaiduAreaBean;
import com.mz.platform.common.webview.WebHashes;
import com.mz.platform.util.database.AppDatabaseHelper;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The shared input screens: one field, a text with its limits, a city, and the no-network help. */
@RunWith(RobolectricTestRunner.class)
public class InputJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Test
	public void nicknameEditedInOneFieldComesBackToThePersonalPage() {
		Screens.login("13800000001", "abc123");
		Activity personal = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		Screens.settle();
		personal.findViewById(R.id.qa).performClick();
		Intent asked = Shadows.shadowOf(personal).getNextStartedActivity();
		Activity input = Robolectric.buildActivity(SingleInputActivity.class, asked).setup().get();
		EditText field = (EditText) input.findViewById(R.id.v1);
		// The field opens holding the nickname shown on the personal page.
		assertEquals(((TextView) personal.findViewById(R.id.qc)).getText().toString(), field.getText().toString());

		// Spaces alone count as empty: the screen shows a toast and stays open.
		field.setText("   ");
		input.findViewById(R.id.w5).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());

		// Seventeen characters are typed; the field keeps the first 15.
		field.setText("小明的店铺小明的店铺小明的店铺小明");
		assertEquals(15, field.getText().length());
		// Surrounding spaces are trimmed, so the padded name comes back as 小明.
		field.setText("  小明  ");
		input.findViewById(R.id.w5).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(input).getResultCode());
		Shadows.shadowOf(personal).receiveResult(asked, Activity.RESULT_OK, Shadows.shadowOf(input).getResultIntent());
		assertEquals("小明", ((TextView) personal.findViewById(R.id.qc)).getText().toString());
	}

	/** The intent with which a web page asks for a text page with the given params. */
	private static Intent askedByThePage(String params) throws Exception {
		// An anonymous news page needs no login, so any test can issue the bridge call from it.
		Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				WebViewActivity.class).putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.PLATFORM_DYNAMICS)
				.putExtra(WebViewActivity.ANONYMOUS_MODE_KEY, true)).setup().get();
		Screens.settle();
		// Type 11 names ContentActivity and passes params as one-key objects that become its
		// extras.
		WebViewJobsTest.js(web, 11, "{\"path\":\"com.mz.platform.common.activity.ContentActivity\",\"params\":[" + params + "]}");
		return Shadows.shadowOf(web).getNextStartedActivity();
	}

	@Test
	public void textFromThePageKeepsItsLimitsAndAsksBeforeLeavingChanges() throws Exception {
		// content_num 20 sets the maximum, content_limit_num 5 the minimum, and content_limit_tip
		// the toast shown when the text is shorter.
		Intent asked = askedByThePage("{\"content_title\":\"活动建议\"},{\"content_num\":20},{\"content_limit_num\":5},{\"content_limit_tip\":\"至少5个字\"}");

		Activity content = Robolectric.buildActivity(ContentActivity.class, asked).setup().get();
		EditText text = (EditText) content.findViewById(R.id.fn);
		Shadows.shadowOf(content).setCurrentFocus(text);
		text.setText("好的");
		// Two characters typed out of 20 leave 20 - 2 = 18 shown.
		assertEquals("18", ((TextView) content.findViewById(R.id.fo)).getText().toString());
		content.findViewById(R.id.w5).performClick();
		assertEquals("至少5个字", ShadowToast.getTextOfLatestToast());
		assertFalse(content.isFinishing());
		// Eight characters meet the minimum of 5, so save returns the text under CONTENT_INPUT.
		text.setText("周末多办几场活动");
		content.findViewById(R.id.w5).performClick();
		assertEquals("周末多办几场活动", Shadows.shadowOf(content).getResultIntent().getStringExtra(ContentActivity.CONTENT_INPUT));

		Activity leaving = Robolectric.buildActivity(ContentActivity.class, asked).setup().get();
		Shadows.shadowOf(leaving).setCurrentFocus(leaving.findViewById(R.id.fn));
		((EditText) leaving.findViewById(R.id.fn)).setText("再想想");
		leaving.findViewById(R.id.w0).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// The question ends with the content_title the page gave.
		assertEquals("是否放弃编辑活动建议", ((TextView) ask.findViewById(R.id.dialog_message)).getText().toString());
		// saving there a text below the minimum keeps the page open with the edit
		ask.findViewById(R.id.dialog_positive).performClick();
		assertEquals("至少5个字", ShadowToast.getTextOfLatestToast());
		assertFalse(leaving.isFinishing());
		leaving.findViewById(R.id.w0).performClick();
		// Negative leaves without saving: the screen finishes with RESULT_CANCELED.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		assertTrue(leaving.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(leaving).getResultCode());
	}

	@Test
	public void textAskedWithoutALimitCanBeTyped() throws Exception {
		Activity content = Robolectric.buildActivity(ContentActivity.class, askedByThePage("{\"content_title\":\"活动建议\"}")).setup().get();
		EditText text = (EditText) content.findViewById(R.id.fn);
		Shadows.shadowOf(content).setCurrentFocus(text);
		// With no content_num given, the text is not cut and all eight characters stay.
		text.setText("周末多办几场活动");
		assertEquals("周末多办几场活动", text.getText().toString());
		content.findViewById(R.id.w5).performClick();
		assertEquals("周末多办几场活动", Shadows.shadowOf(content).getResultIntent().getStringExtra(ContentActivity.CONTENT_INPUT));
	}

	@Test
	public void cityFromTheAreaTableFoundByPinyinOrName() {
		// The main screen is set up first, before the city screen reads the area table.
		Robolectric.buildActivity(MainActivity.class).setup();
		Screens.settle();
		Activity cities = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		ListView all = ((StickyListHeadersListView) cities.findViewById(R.id.a1q)).getWrappedList();
		// The list starts with the all-areas and please-choose rows, then the cities in pinyin
		// order.
		assertEquals("[全部地区, 请选择, 北京市, 成都市, 广州市, 杭州市, 宁波市, 上海市, 深圳市]", names(all).toString());

		EditText search = (EditText) cities.findViewById(R.id.a1p);
		// sh matches the pinyin of both 上海 and 深圳.
		search.setText("sh");
		ListView found = (ListView) cities.findViewById(R.id.a1s);
		assertEquals("[上海市, 深圳市]", names(found).toString());
		search.setText("杭");
		assertEquals("[杭州市]", names(found).toString());
		// Picking the only match returns its name and area id to the caller.
		found.performItemClick(null, 0, 0);
		Intent picked = Shadows.shadowOf(cities).getResultIntent();
		assertEquals("杭州市", picked.getStringExtra(CityChooseActivity.CITY_NAME));
		assertEquals(330100, picked.getIntExtra(CityChooseActivity.CITY_ID, 0));
	}

	@Test
	public void cityPageOpensBeforeTheAreaTableIsLoaded() throws Exception {
		// as on a first start, the area table is not downloaded yet
		AppDatabaseHelper.getInstance(RuntimeEnvironment.getApplication()).deleteAll("AreaTable");
		Activity cities = Robolectric.buildActivity(CityChooseActivity.class).setup().get();
		assertFalse(cities.isFinishing());
		// The city screen stays open and shows the a1r view.
		assertEquals(View.VISIBLE, cities.findViewById(R.id.a1r).getVisibility());
	}

	@Test
	public void networkLostBarOpensTheHelp() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network plus the connectivity broadcast makes the main screen show the network
		// notice bar.
		Shadows.shadowOf(network).setActiveNetworkInfo(null);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Screens.settle();
		Screens.tapText(main, main.getString(R.string.network_notice));
		Intent help = Shadows.shadowOf(main).getNextStartedActivity();
		Activity guide = Robolectric.buildActivity(NoNetworkGuideActivity.class, help).setup().get();
		assertTrue(Screens.texts(guide).containsAll(Arrays.asList("网络设置帮助", "网络连接不可用，请检查：")));
	}

	/**
	 * Reads the Name of every BaiduAreaBean in adapter order, the all-areas and please-choose rows
	 * included.
	 */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			names.add(((BaiduAreaBean) list.getAdapter().getItem(i)).Name);
		}
		return names;
	}
}
