/*
 * Drives the push flow against the test backend: logging in must post a push binding for this
 * device. A notification tap, delivered as the push service's click broadcast, must mark the
 * message read on the server and open the screen its type names. Each test reads the backend's
 * shared JSON state after acting on the app. The tap helper drains screens started earlier, sends
 * the broadcast, runs the main looper and settles, so each call returns only what that tap opened,
 * or null when it opened nothing.
 */
package com.mz.mall.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.main.MainActivity;
import com.mz.mall.main.search.ProductListActivity;
import com.mz.mall.mine.messagecenter.MessageCenterMainActivity;
import com.mz.mall.mine.personal.PersonalActivity;
import com.mz.mall.mine.trading.MyTradingCurrencyActivity;
import com.mz.platform.common.WebViewActivity;
import com.mz.platform.util.NetworkUtil;
import com.mz.platform.util.PreferenceStore;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Push: the binding made at login, and a tapped notification that is reported read and opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void loginBindsAndTappedNotificationOpensItsScreen() {
		JsonObject state = TestBackend.start().state();
		// the login's broadcast starts push; its bind result is posted to the server
		Screens.login("13800000002", "shop888");
		// The binding is picked by this device's id from NetworkUtil; when several match, the last
		// one in the array is kept.
		JsonObject bind = null;
		for (JsonElement b : state.getAsJsonArray("pushBindings")) {
			if (NetworkUtil.getUuid(app).equals(b.getAsJsonObject().get("Uuid").getAsString())) {
				bind = b.getAsJsonObject();
			}
		}
		assertEquals(10002, bind.get("UserCode").getAsLong());
		// The posted channel id must be the one the app saved in preferences under
		// baidu_push_channelId, with an empty string standing for none saved.
		assertEquals(PreferenceStore.getInstance(app).getString("baidu_push_channelId", ""), bind.get("ChannelId").getAsString());
		assertEquals(4, bind.get("PushVersion").getAsInt());

		// The main screen is created before the tap, so the tap runs with it already set up.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent opened = tap("p1001");
		assertEquals(ProductDetailActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(30002L, opened.getLongExtra("product_code", 0));
		assertTrue(message(state, "p1001").get("IsRead").getAsBoolean());
	}

	@Test
	public void notificationTypesOpenTheirScreens() {
		JsonObject state = TestBackend.start().state();
		Screens.login("13800000002", "shop888");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		Intent shop = tap("p1002");
		assertEquals(BusinessMerchantShopActivity.class.getName(), shop.getComponent().getClassName());
		// getLongExtra finds only a long extra, so this path must put org_code as a long; the web
		// bridge test reads the same key as an int.
		assertEquals(20003L, shop.getLongExtra("org_code", 0));
		Intent web = tap("p1003");
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("notice2024", web.getStringExtra(WebViewActivity.WEB_TYPE_KEY));
		Intent list = tap("p1005");
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(3, list.getIntExtra("product_type_key", 0));
		assertEquals(MessageCenterMainActivity.class.getName(), tap("p1006").getComponent().getClassName());
		assertEquals(PersonalActivity.class.getName(), tap("p1007").getComponent().getClassName());
		assertEquals(MyTradingCurrencyActivity.class.getName(), tap("p1008").getComponent().getClassName());

		// the main tab: the running main screen stays, the others close, nothing new opens
		Activity other = Robolectric.buildActivity(PersonalActivity.class).setup().get();
		// Null means this tap started no new screen, since tap drained the earlier starts first.
		assertNull(tap("p1004"));
		assertTrue(other.isFinishing());
		assertTrue(!main.isFinishing());
		assertTrue(message(state, "p1004").get("IsRead").getAsBoolean());

		// a message the server does not know opens nothing
		assertNull(tap("p9999"));
	}

	/** Taps the notification of the push message, as the push service reports it, and returns the screen it opened. */
	private Intent tap(String msgId) {
		// The empty loop takes and discards every start already recorded, so the value returned
		// below belongs to this broadcast alone.
		while (Shadows.shadowOf(app).getNextStartedActivity() != null) {
			// what was opened before
		}
		// The custom content is the JSON the push service hands over, here only {"MsgId": id};
		// setPackage keeps the broadcast inside this app.
		app.sendBroadcast(new Intent(PushMessageReceiver.ACTION_NOTIFICATION_CLICK).setPackage(app.getPackageName())
				.putExtra(PushMessageReceiver.EXTRA_CUSTOM_CONTENT, "{\"MsgId\":\"" + msgId + "\"}"));
		// Runs main-looper tasks scheduled up to one second ahead, so delayed posts from the
		// receiver take place before settling.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Screens.settle();
		return Shadows.shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Returns the first message in the backend's pushMessages array with this MsgId, or null if
	 * none has it.
	 */
	private static JsonObject message(JsonObject state, String msgId) {
		for (JsonElement m : state.getAsJsonArray("pushMessages")) {
			if (msgId.equals(m.getAsJsonObject().get("MsgId").getAsString())) {
				return m.getAsJsonObject();
			}
		}
		return null;
	}
}
