/*
 * Drives GuidActivity, started as the launcher entry, against the test backend. A preference flag
 * keyed by the device id plus loadconfigure separates the first start, which shows the guide
 * pager, from later ones. Later starts check for updates, log in with stored credentials and show
 * the splash before moving on to MainActivity. Each test sets the flag and any backend or cached
 * data it needs, and restores shared values or files in finally. The session is cleared before and
 * after each test so a login from one does not leak into the next.
 */
package com.mz.mall.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.config.AppState;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.StorageUtil;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Job 1: the launcher's first start (guide) and later starts (update check, auto-login, splash). */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

	@Before
	public void setUp() {
		TestBackend.start();
		AppState.UserSession = null;
	}

	@After
	public void tearDown() {
		AppState.UserSession = null;
	}

	private static Intent launcher() {
		// Matches the intent the system uses to start the app from the home screen.
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mz.mall");
	}

	@Test
	public void firstStartShowsFourGuidePagesAndTheLastOpensMain() {
		Activity guide = Screens.guide();
		assertEquals(4, ((ViewPager) guide.findViewById(R.id.a0z)).getAdapter().getCount());

		// Main is expected to be started already and the flag set, so later starts skip the guide.
		Intent next = Shadows.shadowOf(guide).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertTrue(PreferenceStore.getInstance(guide).getBoolean(AppState.deviceId + "loadconfigure", false));
	}

	@Test
	public void laterStartLogsInWithStoredCredentialsThenSplashThenMain() {
		PreferenceStore prefs = PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
		// Stored userName and userPwd let the start log in by itself; the session is there after
		// one settle, before any screen change.
		prefs.putBoolean(AppState.deviceId + "loadconfigure", true);
		prefs.putString("userName", "13800000001");
		prefs.putString("userPwd", "abc123");
		GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, launcher()).setup().get();
		Screens.settle();

		assertNotNull(AppState.UserSession);
		assertEquals("张小明", AppState.UserSession.UserName);
		// v2 is visible and nothing has started yet; main starts after 4 s of looper time.
		assertTrue(guide.findViewById(R.id.v2).getVisibility() == android.view.View.VISIBLE);
		assertNull(Shadows.shadowOf(guide).getNextStartedActivity());
		ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void laterStartShowsTheCachedSplashWithinItsDatesAndItsLinkOpens() {
		// A deep copy is cached, so the later EndTime edit leaves the backend's own splash
		// untouched.
		JsonObject splash = TestBackend.start().state().getAsJsonObject("splash").deepCopy();
		PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.putBoolean(AppState.deviceId + "loadconfigure", true);
		try {
			StorageUtil.writeFile(splash.toString(), StorageUtil.getSplashScreenKey());
			GuidActivity guide = Robolectric.buildActivity(GuidActivity.class, launcher()).setup().get();
			Screens.settle();
			// Clicking the cached splash within its dates opens its LinkUrl as the intent's data.
			guide.findViewById(R.id.v2).performClick();
			assertEquals(splash.get("LinkUrl").getAsString(), Shadows.shadowOf(guide).getNextStartedActivity().getDataString());

			// With an end time in the past, the splash gets no click listener.
			splash.addProperty("EndTime", "2020-01-01");
			StorageUtil.writeFile(splash.toString(), StorageUtil.getSplashScreenKey());
			GuidActivity ended = Robolectric.buildActivity(GuidActivity.class, launcher()).setup().get();
			Screens.settle();
			assertFalse(ended.findViewById(R.id.v2).hasOnClickListeners());
		} finally {
			// The cached file is deleted so other starts do not show this splash.
			new java.io.File(StorageUtil.resolvePath(StorageUtil.getSplashScreenKey())).delete();
		}
	}

	@Test
	public void forcedUpdateClosesTheAppOptionalUpdateEntersIt() {
		JsonObject update = TestBackend.start().state().getAsJsonObject("update");
		String version = update.get("Version").getAsString();
		String min = update.get("MinVersion").getAsString();
		PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
				.putBoolean(AppState.deviceId + "loadconfigure", true);
		try {
			// Raising both versions makes the update forced: its negative button finishes the
			// activity.
			update.addProperty("Version", "9.0.0");
			update.addProperty("MinVersion", "9.0.0");
			GuidActivity forced = Robolectric.buildActivity(GuidActivity.class, launcher()).setup().get();
			Screens.settle();
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.dialog_negative).performClick();
			assertTrue(forced.isFinishing());

			// Lowering only MinVersion makes the update optional: declining keeps the app open,
			// and main starts after 4 s.
			update.addProperty("MinVersion", "1.0.0");
			GuidActivity optional = Robolectric.buildActivity(GuidActivity.class, launcher()).setup().get();
			Screens.settle();
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
			assertFalse(optional.isFinishing());
			ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
			assertEquals(MainActivity.class.getName(), Shadows.shadowOf(optional).getNextStartedActivity().getComponent().getClassName());
		} finally {
			// Restores the shared backend values for later tests.
			update.addProperty("Version", version);
			update.addProperty("MinVersion", min);
		}
	}
}
