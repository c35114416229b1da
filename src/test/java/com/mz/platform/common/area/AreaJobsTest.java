/*
 * Drives the delivery-area editor end to end under Robolectric: each test clicks through
 * AreaSettingActivity and the screens it starts, then reads the result intent the editor sets when
 * confirmed. A screen started for result is built from the pending intent by open, and its result
 * is handed back by hand through receiveResult, using the request that asked takes from the queue,
 * so each open and asked pair refers to the same start. openEditor gives every test a backend, a
 * position from system properties and a login, and clearLocation removes the position afterwards.
 * rows and tapRow find list entries by their shown text, not by position.
 */
package com.mz.platform.common.area;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.baidu.location.LocationClient;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.platform.widget.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The delivery-area editor, started by its intent as the host would: regions, map points, saved points. */
@RunWith(RobolectricTestRunner.class)
public class AreaJobsTest {

	/**
	 * The editor built in openEditor with an empty area list; the nationwide test builds a second
	 * editor of its own instead.
	 */
	private Activity setting;
	/**
	 * Kept so a test can copy its extras and component into a new intent for a differently seeded
	 * editor.
	 */
	private Intent asked;

	@Before
	public void openEditor() {
		TestBackend.start();
		// The map screen takes its position from these properties, so it gets a position at these
		// coordinates; clearLocation removes them again.
		System.setProperty(LocationClient.PROP_LAT, "22.5205");
		System.setProperty(LocationClient.PROP_LNG, "113.9412");
		// Logs in before the editor is built, so the editor and every screen it opens start with a
		// session.
		Screens.login("13800000002", "shop888");
		// An empty list under LIST_DATA_KEY makes the editor start with no areas chosen.
		asked = new Intent(RuntimeEnvironment.getApplication(), AreaSettingActivity.class)
				.putExtra(AreaSettingActivity.LIST_DATA_KEY, new ArrayList<AreaBean>());
		setting = Robolectric.buildActivity(AreaSettingActivity.class, asked).setup().get();
	}

	@After
	public void clearLocation() {
		// Also called at the start of the no-position test; clearing a property that is not set
		// does nothing, so running it twice is harmless.
		System.clearProperty(LocationClient.PROP_LAT);
		System.clearProperty(LocationClient.PROP_LNG);
	}

	@Test
	public void citiesPickedFromTheAreaTableLoadedFromTheServer() {
		setting.findViewById(R.id.bd).performClick();
		Activity select = open(setting, AreaSelectActivity.class);
		// Lets the area table load from the test backend before rows are searched; without it the
		// list could still be empty and tapRow would fail.
		Screens.settle();
		// The province is tapped first so that its cities become the rows; both cities are then
		// tapped in the same list, giving two picks.
		tapRow(rows(select), "广东省");
		tapRow(rows(select), "深圳市");
		tapRow(rows(select), "广州市");
		select.findViewById(R.id.w5).performClick();
		// The editor never gets the select screen's result by itself here, so it is delivered by
		// hand; asked consumes the pending request so that its request code matches.
		Shadows.shadowOf(setting).receiveResult(asked(setting), Activity.RESULT_OK, Shadows.shadowOf(select).getResultIntent());
		String cities = ((TextView) setting.findViewById(R.id.bg)).getText().toString();
		// The order of the two cities depends on the select screen, so both joins are accepted.
		assertTrue(cities, cities.equals("深圳市,广州市") || cities.equals("广州市,深圳市"));

		setting.findViewById(R.id.w0).performClick();
		List<AreaBean> areas = result(setting, AreaSettingActivity.LIST_DATA_KEY);
		assertEquals(2, areas.size());
		// Only the first entry's type is pinned, to the value 4 the editor gives these picked
		// cities.
		assertEquals(4, areas.get(0).PutRegionalType);
	}

	@Test
	public void pointLocatedSearchedAndTakenAgainFromTheSavedOnes() {
		setting.findViewById(R.id.bl).performClick();
		Activity map = open(setting, MapSelectActivity.class);
		Screens.settle();
		TextView address = (TextView) map.findViewById(R.id.jj);
		// The address shown for the position set in openEditor, before any search.
		assertEquals("深圳市南山区滨海大道101号", address.getText().toString());
		EditText search = (EditText) map.findViewById(R.id.ji);
		search.setText("科创园");
		// Fires the keyboard's search action directly, as pressing search would, and the search
		// result replaces the address.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Screens.settle();
		assertEquals("深圳市南山区科园路18号", address.getText().toString());
		map.findViewById(R.id.w5).performClick();
		// Confirming shows one dialog and then another; the test takes the positive choice in the
		// first and the negative in the second before reading the map screen's result.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
		Shadows.shadowOf(setting).receiveResult(asked(setting), Activity.RESULT_OK, Shadows.shadowOf(map).getResultIntent());
		assertEquals("已选1个地点", ((TextView) setting.findViewById(R.id.bo)).getText().toString());

		// a second tap on the row offers to open the chosen points; the saved ones add another
		setting.findViewById(R.id.bl).performClick();
		// The second tap shows an options dialog, and option 0 starts MapResultActivity.
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_options);
		options.performItemClick(null, 0, 0);
		Activity chosen = open(setting, MapResultActivity.class);
		chosen.findViewById(R.id.jf).performClick();
		Activity saved = open(chosen, MapHistoryActivity.class);
		tapRow((ListView) saved.findViewById(R.id.jd), "深圳市南山区科园路18号");
		saved.findViewById(R.id.w5).performClick();
		// Results go back innermost first: the history screen to the chosen-points screen, then
		// that screen to the editor.
		Shadows.shadowOf(chosen).receiveResult(asked(chosen), Activity.RESULT_OK, Shadows.shadowOf(saved).getResultIntent());
		chosen.findViewById(R.id.w0).performClick();
		Shadows.shadowOf(setting).receiveResult(asked(setting), Activity.RESULT_OK, Shadows.shadowOf(chosen).getResultIntent());
		assertEquals("已选2个地点", ((TextView) setting.findViewById(R.id.bo)).getText().toString());
		setting.findViewById(R.id.w0).performClick();
		List<AreaBean> areas = result(setting, AreaSettingActivity.LIST_DATA_KEY);
		assertEquals(2, areas.size());
		// The point list is the second entry here, with type 1, while city picks in the first test
		// got type 4.
		assertEquals(1, areas.get(1).PutRegionalType);
	}

	@Test
	public void nationwideRefusedWhileRegionsAreChosenAndAllowedOnceTheyAreCleared() {
		AreaBean province = new AreaBean();
		// A preloaded province entry, so the editor opens with a region already chosen.
		province.PutRegionalType = 3;
		province.ProvinceId = 440000;
		province.Province = "广东省";
		ArrayList<AreaBean> list = new ArrayList<AreaBean>();
		list.add(province);
		Activity editor = Robolectric.buildActivity(AreaSettingActivity.class, new Intent(asked)
				.putExtra(AreaSettingActivity.LIST_DATA_KEY, list)).setup().get();
		assertEquals("广东省", ((TextView) editor.findViewById(R.id.bc)).getText().toString());
		ToggleButton all = (ToggleButton) editor.findViewById(R.id.b9);
		// While a region is chosen, the nationwide click is refused with a toast and the toggle
		// stays off.
		editor.findViewById(R.id.b8).performClick();
		assertEquals(editor.getString(R.string.bu), ShadowToast.getTextOfLatestToast());
		assertFalse(all.isChecked());

		editor.findViewById(R.id.b_).performClick();
		((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_options)).performItemClick(null, 1, 1);
		assertEquals("", ((TextView) editor.findViewById(R.id.bc)).getText().toString());
		editor.findViewById(R.id.b8).performClick();
		assertTrue(all.isChecked());
		editor.findViewById(R.id.w0).performClick();
		List<AreaBean> areas = result(editor, AreaSettingActivity.LIST_DATA_KEY);
		assertEquals(1, areas.size());
		// The single entry that comes back is the nationwide one, with type 2.
		assertEquals(2, areas.get(0).PutRegionalType);
	}

	@Test
	public void withoutAFixThereIsNoAddressToConfirm() {
		// With no properties set there is no position; the failure is reported only after
		// FAIL_DELAY_MS, so the main looper is idled by that delay.
		clearLocation();
		setting.findViewById(R.id.bl).performClick();
		Activity map = open(setting, MapSelectActivity.class);
		ShadowLooper.idleMainLooper(LocationClient.FAIL_DELAY_MS, TimeUnit.MILLISECONDS);
		Screens.settle();
		assertEquals(View.GONE, map.findViewById(R.id.jj).getVisibility());
		map.findViewById(R.id.w5).performClick();
		assertFalse(map.isFinishing());
		// getLatestDialog may return null or an earlier dialog, so either case passes as long as
		// nothing is showing.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	private static Activity open(Activity from, Class<? extends Activity> type) {
		// Peeking leaves the request in the queue, so asked can later consume this same intent for
		// receiveResult.
		Intent next = Shadows.shadowOf(from).peekNextStartedActivityForResult().intent;
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	/** The intent the screen was opened with, as its opener sent it. */
	private static Intent asked(Activity from) {
		// Removes the request from the queue, so a second call moves on to the next started
		// activity.
		return Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
	}

	private static ListView rows(Activity select) {
		// Rows are looked up and clicked on the plain ListView that the sticky-header view wraps,
		// since that list's adapter holds the items.
		return ((StickyListHeadersListView) select.findViewById(R.id.b7)).getWrappedList();
	}

	@SuppressWarnings("unchecked")
	private static <T> T result(Activity activity, String key) {
		// The cast is unchecked: a wrong T fails only where the caller uses the value, with a
		// ClassCastException.
		return (T) Shadows.shadowOf(activity).getResultIntent().getSerializableExtra(key);
	}

	/** Taps the row whose area or address reads the given name. */
	private static void tapRow(AdapterView<?> list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Area rows hold BaiduAreaBean and address rows AreaBean; any other item type throws
			// ClassCastException here.
			String text = item instanceof BaiduAreaBean ? ((BaiduAreaBean) item).Name : ((AreaBean) item).DetailAddress;
			if (name.equals(text)) {
				list.performItemClick(null, i, list.getAdapter().getItemId(i));
				// Settles after the click so the next list load or screen start is done before the
				// caller goes on.
				Screens.settle();
				return;
			}
		}
		// The name is compared exactly; no match in the whole adapter fails the test with this
		// message.
		throw new AssertionError("no row " + name);
	}
}
