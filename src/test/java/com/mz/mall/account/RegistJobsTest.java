package com.mz.mall.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.config.AppState;
import com.mz.mall.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 4: registration from the login screen's link: phone check, captcha, SMS code, register, the personal-info step. */
@RunWith(RobolectricTestRunner.class)
public class RegistJobsTest {

	private JsonObject state;

	@Before
	public void setUp() {
		// Tests read captchas, SMS codes and users from this object after their actions.
		state = TestBackend.start().state();
		AppState.UserSession = null;
	}

	@After
	public void tearDown() {
		AppState.UserSession = null;
	}

	/**
	 * Appends the microsecond clock modulo 10^8, zero-padded to eight digits: 1234567890123 µs
	 * gives 67890123, so 13967890123. The backend lives for the whole JVM, so a fresh number keeps
	 * a registration from hitting one stored by an earlier test.
	 */
	private static String newPhone() {
		return "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000L);
	}

	/** The login screen's register link opens the registration screen, filled up to asking for the SMS code. */
	private ActivityController<RegistActivity> openAndAskCode(String phone) {
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.login_regist).performClick();
		Intent regist = Shadows.shadowOf(login).getNextStartedActivity();
		ActivityController<RegistActivity> controller = Robolectric.buildActivity(RegistActivity.class, regist).setup();
		Screens.settle();
		RegistActivity activity = controller.get();
		((EditText) activity.findViewById(R.id.tq)).setText(phone);
		// Lets the requests triggered by the phone number answer before the backend's last captcha
		// is read and typed.
		Screens.settle();
		((EditText) activity.findViewById(R.id.ts)).setText(state.getAsJsonObject("captchas").get("last").getAsString());
		Shadows.shadowOf(activity).setCurrentFocus(activity.findViewById(R.id.ts)); // the user typed there
		// Asks for the SMS code. After the settle, the backend holds the code under this phone in
		// smsCodes, or, for a registered phone, a dialog is shown.
		activity.findViewById(R.id.u0).performClick();
		Screens.settle();
		return controller;
	}

	@Test
	public void registerThenFillThePersonalInfo() {
		String phone = newPhone();
		ActivityController<RegistActivity> controller = openAndAskCode(phone);
		RegistActivity regist = controller.get();
		// The toast confirms that the SMS code request went out.
		assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
		((EditText) regist.findViewById(R.id.tz)).setText(state.getAsJsonObject("smsCodes").get(phone).getAsString());
		((EditText) regist.findViewById(R.id.u3)).setText("pass1234");
		// Submits code and password; the session it creates must carry the phone as its account.
		regist.findViewById(R.id.u5).performClick();
		Screens.settle();
		assertEquals(phone, AppState.UserSession.UserAccount);
		controller.pause().resume(); // back from the share to WeChat Moments
		Intent info = Shadows.shadowOf(regist).getNextStartedActivity();
		assertEquals(RegistAddPersonalInfoActivity.class.getName(), info.getComponent().getClassName());

		Activity personal = Robolectric.buildActivity(RegistAddPersonalInfoActivity.class, info).setup().get();
		((EditText) personal.findViewById(R.id.g4)).setText("林新");
		((TextView) personal.findViewById(R.id.uc)).setText("1995-6-1"); // as the date picker writes it
		personal.findViewById(R.id.ug).performClick();
		Screens.settle();
		// A message mentioning skipping would mean the save path was not taken.
		String saved = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
		assertFalse(saved, saved.contains("跳过"));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
		// Finds the stored user by phone; if none matches, user stays null and the asserts below
		// fail with a NullPointerException.
		JsonObject user = null;
		for (JsonElement u : state.getAsJsonArray("users"))
			if (phone.equals(u.getAsJsonObject().get("UserAccount").getAsString()))
				user = u.getAsJsonObject();
		assertEquals("林新", user.get("TrueName").getAsString());
		assertEquals("1995-6-1", user.get("Birthday").getAsString());
	}

	@Test
	public void personalInfoCanBeSkipped() {
		// Built without an intent, so no registration precedes this step.
		Activity personal = Robolectric.buildActivity(RegistAddPersonalInfoActivity.class).setup().get();
		Screens.tapText(personal, "跳过");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		assertEquals(MainActivity.class.getName(), Shadows.shadowOf(personal).getNextStartedActivity().getComponent().getClassName());
		// Skipping both opens the main screen and closes this one.
		assertTrue(personal.isFinishing());
	}

	@Test
	public void aRegisteredPhoneLeadsToTheLoginWithThatPhone() {
		// A phone the backend already holds, so asking for the code brings up a dialog whose
		// confirm button leads to login.
		RegistActivity regist = openAndAskCode("13800000001").get();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Intent login = Shadows.shadowOf(regist).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
		// The login screen arrives with that phone prefilled.
		assertEquals("13800000001", ((EditText) screen.findViewById(R.id.login_account)).getText().toString());
	}

	@Test
	public void aWrongSmsCodeIsRefused() {
		String phone = newPhone();
		RegistActivity regist = openAndAskCode(phone).get();
		// Picks a code that surely differs from the one sent: 111111 if the real code is 000000,
		// else 000000.
		String code = state.getAsJsonObject("smsCodes").get(phone).getAsString();
		((EditText) regist.findViewById(R.id.tz)).setText("000000".equals(code) ? "111111" : "000000");
		((EditText) regist.findViewById(R.id.u3)).setText("pass1234");
		regist.findViewById(R.id.u5).performClick();
		Screens.settle();
		assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
		// A refused code keeps the screen open and logs no one in.
		assertFalse(regist.isFinishing());
		assertNull(AppState.UserSession);
	}
}
