/*
 * Exercises login, the mine tab and logout against the TestBackend seed, with AppState.UserSession
 * as the shared record of who is logged in. setUp and tearDown clear that static session so one
 * test's login never carries into the next. A login goes either through the LoginActivity form via
 * submit, or through Screens.login before a MainActivity is built directly on tab 2. Navigation is
 * checked through the next started activity on the shadow.
 */
package com.mz.mall.main.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.account.LoginActivity;
import com.mz.mall.config.AppState;
import com.mz.mall.main.MainActivity;
import com.mz.mall.mine.deliveryaddress.DeliveryAddressManageActivity;
import com.mz.mall.mine.collectads.AdvertCollectActivity;
import com.mz.mall.mine.mailorder.MailOrderHomeActivity;
import com.mz.mall.mine.setting.CommonSettingActivity;
import com.mz.platform.util.PreferenceStore;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 3: login (a wrong password refused), the "mine" tab and its entries, logout; tab 2 without a login. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h1600dp")
public class MineJobsTest {

	@Before
	public void setUp() {
		TestBackend.start();
		// The session is static, so it is reset both before and after each test. Otherwise an
		// earlier login would let the mine tab open without asking.
		AppState.UserSession = null;
	}

	@After
	public void tearDown() {
		AppState.UserSession = null;
	}

	/**
	 * Fills both fields, clicks submit and settles, so the backend reply is handled before the
	 * caller checks toasts, finishing or the session. The given intent is used to build the
	 * screen, so a login opened from the main screen keeps its extras.
	 */
	private static Activity submit(Intent intent, String account, String password) {
		Activity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.login_account)).setText(account);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_submit).performClick();
		Screens.settle();
		return login;
	}

	private static String next(Activity activity) {
		Intent intent = Shadows.shadowOf(activity).getNextStartedActivity();
		// Returns null when nothing was started, so a tap that does nothing fails as a mismatch
		// instead of throwing.
		return intent == null ? null : intent.getComponent().getClassName();
	}

	@Test
	public void mineTabAsksForALoginThenShowsTheUserAndOpensItsEntries() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		Screens.settle();
		Screens.tapText(main, "我的");
		Intent toLogin = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
		// Without a session, tapping the mine tab starts the login screen and leaves the selected
		// tab at 0.
		assertEquals(0, main.getPos());

		Activity login = submit(toLogin, "13800000001", "abc123");
		// A successful login finishes the login screen, and the second tap on the tab then shows
		// the user.
		assertTrue(login.isFinishing());
		Screens.tapText(main, "我的");
		List<String> texts = Screens.texts(main);
		double barter = 0;
		// The expected balance comes from seeded user 10001 and is formatted with two decimals, so
		// 12.5 becomes "12.50". If that user is missing, the value stays 0 and "0.00" is expected.
		for (com.google.gson.JsonElement u : TestBackend.start().state().getAsJsonArray("users"))
			if (u.getAsJsonObject().get("UserCode").getAsLong() == 10001)
				barter = u.getAsJsonObject().get("BarterCode").getAsDouble();
		assertTrue(texts.toString(), texts.containsAll(Arrays.asList("张小明", "账号：13800000001", String.format("%.2f", barter))));
		// An ordinary user is not shown the merchant management entry.
		assertFalse(texts.contains("商家管理"));

		Screens.tapText(main, "我的收藏");
		assertEquals(AdvertCollectActivity.class.getName(), next(main));
		Screens.tapText(main, "邮购订单");
		assertEquals(MailOrderHomeActivity.class.getName(), next(main));
		Screens.tapText(main, "收货地址");
		assertEquals(DeliveryAddressManageActivity.class.getName(), next(main));
		Screens.tapText(main, "设置");
		assertEquals(CommonSettingActivity.class.getName(), next(main));
	}

	@Test
	public void loginRefusesAWrongPasswordAndEmptyFields() {
		Activity login = submit(new Intent(), "13800000001", "wrong1");
		// A wrong password leaves the login screen open, shows the error toast and sets no
		// session.
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(AppState.UserSession);

		// An empty account and an empty password each get their own toast. Only the latest toast
		// is read after each submit.
		submit(new Intent(), "", "abc123");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		submit(new Intent(), "13800000001", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		assertNull(AppState.UserSession);
	}

	@Test
	public void logoutEndsTheSessionAndReturnsToTheHomeTab() {
		Screens.login("13800000001", "abc123");
		// tabPosition 2 opens the main screen directly on the mine tab.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabPosition", 2)).setup().get();
		Screens.settle();
		Screens.tapText(main, "退出登录");
		// Confirms the logout dialog through its positive button, taking whichever dialog was
		// shown last.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Screens.settle();

		assertNull(AppState.UserSession);
		// Logout must also clear the stored login preference, so an empty string is expected under
		// the login key.
		assertEquals("", PreferenceStore.getInstance(main).getString("login", ""));
		Intent relaunch = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
		// Logout relaunches MainActivity on tab 0. The default of -1 makes a missing extra fail.
		assertEquals(0, relaunch.getIntExtra("tabPosition", -1));
	}

	@Test
	public void mineEntriesFollowTheUsersRoles() {
		// The two seeded accounts have different roles. The first sees merchant management but not
		// the assistant entry, the second sees the reverse, and its entry opens WaiterActivity.
		Screens.login("13800000002", "shop888");
		MainActivity owner = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabPosition", 2)).setup().get();
		Screens.settle();
		assertTrue(Screens.texts(owner).contains("商家管理"));
		assertFalse(Screens.texts(owner).contains("店员服务"));

		Screens.login("13800000003", "wait666");
		MainActivity assistant = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("tabPosition", 2)).setup().get();
		Screens.settle();
		assertFalse(Screens.texts(assistant).contains("商家管理"));
		Screens.tapText(assistant, "店员服务");
		assertEquals(WaiterActivity.class.getName(), next(assistant));
	}
}
