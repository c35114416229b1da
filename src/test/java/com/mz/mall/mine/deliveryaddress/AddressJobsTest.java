/*
 * Drives the delivery-address screens under Robolectric against the test backend and checks both
 * what the screens show and the JSON the backend stores. Each test logs in and opens a screen,
 * either directly or by building the intent an earlier screen started. It then acts on views by id
 * or by text and uses back to hand each finished child's result to the screen that started it. The
 * helpers chain in a fixed order: add fills the area table before the add screen opens its picker,
 * and every newly built screen gets a 600 ms clock advance before its rows are read. Backend
 * checks go through stored, which finds an address by its phone number.
 */
package com.mz.mall.mine.deliveryaddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;
import com.mz.platform.common.area.AreaDataLoader;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses: the list, adding with the area picker and checked fields, edit, default, delete, and picking one. */
@RunWith(RobolectricTestRunner.class)
public class AddressJobsTest {

	/**
	 * Runs once, before any test of the class sends a request.
	 */
	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/** Builds the activity the given one started and lets its list load. */
	static Activity follow(Activity from) {
		Activity a = Screens.follow(from);
		// Every screen opened here gets the same 600 ms advance before callers read its rows.
		Screens.later(600);
		return a;
	}

	/** Hands the finished child's result back to the activity that started it. */
	static void back(Activity from, Activity child) {
		// A child that has not finished has set no result, so the test stops here instead of
		// delivering an empty answer.
		assertTrue(child.isFinishing());
		Screens.answer(from, child);
		Screens.later(600);
	}

	/**
	 * Scans the backend's live addresses array and returns the first entry whose ContactTel equals
	 * tel. Returns null when none matches, which the tests use to prove that nothing was saved or
	 * that a deletion reached the backend.
	 */
	private static JsonObject stored(String tel) {
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("addresses")) {
			if (e.getAsJsonObject().get("ContactTel").getAsString().equals(tel)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/**
	 * Writes the detail, name and phone into g0, g4 and g8. An empty string leaves that field
	 * blank, which the validation test uses to break one field at a time.
	 */
	private static void fill(Activity add, String detail, String name, String tel) {
		((EditText) add.findViewById(R.id.g0)).setText(detail);
		((EditText) add.findViewById(R.id.g4)).setText(name);
		((EditText) add.findViewById(R.id.g8)).setText(tel);
	}

	/** The area table the picker reads, as the main screen fetches it at its start. */
	private static void areaTable() {
		// If area 0 has no children, the table has never been stored, so the fetch is started; a
		// filled table skips the request.
		if (AreaDataLoader.loadChildAreas(RuntimeEnvironment.getApplication(), 0).isEmpty()) {
			AreaDataLoader.fetchAreas(RuntimeEnvironment.getApplication());
			// Settles at most ten rounds and stops as soon as the top-level areas appear; if they
			// never come, the loop just ends without failing here.
			for (int i = 0; i < 10 && AreaDataLoader.loadChildAreas(RuntimeEnvironment.getApplication(), 0).isEmpty(); i++) {
				Screens.settle();
			}
		}
	}

	/** Adds an address through the address book's add screen; the area is the picker's first one. */
	private static void add(Activity manage, String name, String tel) {
		// The table must be filled before the click on fu brings up the picker dialog.
		areaTable();
		Screens.tapText(manage, "新增收货地址");
		Activity add = follow(manage);
		add.findViewById(R.id.fu).performClick();
		// Takes xg from the newest dialog; the first test shows this choice stores 北京市 as the
		// province.
		ShadowDialog.getLatestDialog().findViewById(R.id.xg).performClick();
		fill(add, "海岸城3栋", name, tel);
		add.findViewById(R.id.w5).performClick();
		// Lets the request sent by the w5 click answer before back checks that the add screen has
		// finished.
		Screens.settle();
		back(manage, add);
		// Blocks until the new phone number shows in the book, so callers can assert on that row.
		Screens.waitFor(manage, tel);
	}

	/**
	 * Opens the book directly, without going through the main screen.
	 */
	private static Activity openBook() {
		Activity manage = Robolectric.buildActivity(DeliveryAddressManageActivity.class).setup().get();
		Screens.later(600);
		return manage;
	}

	/**
	 * The seeded account already lists a Shenzhen address before the add. The new one is then
	 * checked three ways: the toast, the stored record, and the row text, which starts with the
	 * picked area and ends with the detail typed in.
	 */
	@Test
	public void anAddressAddedFromTheMineTabIsListed() {
		Screens.login("13800000001", "abc123");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		Screens.tapText(main, "我的");
		main.findViewById(R.id.a3k).performClick();
		// follow builds whatever activity the a3k click started; the assertion that follows shows
		// it is the address book.
		Activity manage = follow(main);
		Screens.waitFor(manage, "收货地址：广东省深圳市南山区科技园路1号A栋501");

		add(manage, "李四", "13900000001");
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		JsonObject a = stored("13900000001");
		assertEquals("李四", a.get("ContactName").getAsString());
		assertEquals("北京市", a.get("Province").getAsString());
		assertTrue(Screens.texts(manage).contains("收货地址：北京市朝阳区海岸城3栋"));
	}

	/**
	 * Each step leaves exactly one check failing: first the area, with every text filled, then
	 * detail, name, phone, and a seven-digit phone. The fields are refilled each time so that only
	 * one is wrong.
	 */
	@Test
	public void theFormRefusesAMissingAreaFieldOrAWrongPhone() {
		Screens.login("13800000001", "abc123");
		areaTable();
		Activity add = Robolectric.buildActivity(DeliveryAddressAddActivity.class).setup().get();
		fill(add, "海岸城3栋", "王五", "13900000002");
		add.findViewById(R.id.w5).performClick();
		assertEquals("请选择所在地区", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.fu).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.xg).performClick();
		fill(add, "", "王五", "13900000002");
		add.findViewById(R.id.w5).performClick();
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		fill(add, "海岸城3栋", "", "13900000002");
		add.findViewById(R.id.w5).performClick();
		assertEquals("请填写收货人姓名", ShadowToast.getTextOfLatestToast());
		fill(add, "海岸城3栋", "王五", "");
		add.findViewById(R.id.w5).performClick();
		assertEquals("请填写手机号码", ShadowToast.getTextOfLatestToast());
		// Seven digits pass the presence check, so only the format message can come. The screen
		// must stay open and nothing may be stored under the short number.
		fill(add, "海岸城3栋", "王五", "1390000");
		add.findViewById(R.id.w5).performClick();
		Screens.settle();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
		assertNull(stored("1390000"));
	}

	/**
	 * One address goes through detail, edit, default and delete, with the backend record checked
	 * after each step. check is first the detail screen that opens edit, and is later rebuilt from
	 * a second tap for the deletion.
	 */
	@Test
	public void anAddressIsEditedMadeTheDefaultAndDeleted() {
		Screens.login("13800000001", "abc123");
		Activity manage = openBook();
		add(manage, "赵六", "13900000003");

		Screens.tapRow(manage, "13900000003");
		Activity check = follow(manage);
		java.util.List<String> shown = Screens.texts(check);
		// The detail screen shows each label and its value as neighbouring texts, so the value is
		// read as the entry after its label.
		assertEquals("赵六", shown.get(shown.indexOf("收货人：") + 1));
		assertEquals("13900000003", shown.get(shown.indexOf("手机号码：") + 1));
		check.findViewById(R.id.w5).performClick();
		Activity edit = follow(check);
		assertEquals("赵六", ((EditText) edit.findViewById(R.id.g4)).getText().toString());
		((EditText) edit.findViewById(R.id.g4)).setText("赵六六");
		edit.findViewById(R.id.w5).performClick();
		Screens.settle();
		// The edit result goes back to the detail screen, not to the book, and the detail must
		// then show the new name.
		back(check, edit);
		assertTrue(Screens.texts(check).contains("赵六六"));
		assertEquals("赵六六", stored("13900000003").get("ContactName").getAsString());

		Screens.tapText(check, "设为默认地址");
		assertEquals("已设为默认地址", ShadowToast.getTextOfLatestToast());
		// Only after the default is set does the detail return to the book, whose row for this
		// phone must then show vv.
		back(manage, check);
		Screens.waitFor(manage, "收货人：赵六六");
		assertEquals(View.VISIBLE, Screens.rowOf(manage, "13900000003").findViewById(R.id.vv).getVisibility());
		assertTrue(stored("13900000003").get("IsPrimary").getAsBoolean());

		Screens.tapRow(manage, "13900000003");
		check = follow(manage);
		Screens.tapText(check, "删除");
		// dialog_positive accepts the confirmation; the settle lets the delete request answer
		// before the result is handed back.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Screens.settle();
		back(manage, check);
		assertNull(stored("13900000003"));
		assertFalse(Screens.texts(manage).contains("13900000003"));
	}

	/**
	 * Both runs build the selector from the same intent, which carries -1 as the current address
	 * id. The first presses w0 at once and must get a primary address back. The second taps the
	 * Futian row first and must get that address, code 60002.
	 */
	@Test
	public void anOrderPicksOneAddressAndGetsTheDefaultWithoutAPick() {
		Screens.login("13800000001", "abc123");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityReceiveAddrSelector.class);
		intent.putExtra(ActivityReceiveAddrSelector.CURRENT_SELECT_ADDR_ID, -1L);
		Activity selector = Robolectric.buildActivity(ActivityReceiveAddrSelector.class, intent).setup().get();
		Screens.later(600);
		Screens.waitFor(selector, "收货地址：广东省深圳市福田区深南大道2000号12楼");
		selector.findViewById(R.id.w0).performClick();
		ShippingAddressBean picked = (ShippingAddressBean) Shadows.shadowOf(selector).getResultIntent()
				.getSerializableExtra(ActivityReceiveAddrSelector.ADDR_BACK_KEY);
		assertTrue(picked.IsPrimary);

		selector = Robolectric.buildActivity(ActivityReceiveAddrSelector.class, intent).setup().get();
		Screens.later(600);
		Screens.waitFor(selector, "收货地址：广东省深圳市福田区深南大道2000号12楼");
		Screens.tapText(selector, "收货地址：广东省深圳市福田区深南大道2000号12楼");
		selector.findViewById(R.id.w0).performClick();
		picked = (ShippingAddressBean) Shadows.shadowOf(selector).getResultIntent()
				.getSerializableExtra(ActivityReceiveAddrSelector.ADDR_BACK_KEY);
		assertEquals(60002, picked.AddrCode);
	}
}
