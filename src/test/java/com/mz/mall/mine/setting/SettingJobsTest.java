/*
 * Exercises the settings screens of seed user 10003 against TestBackend: payment password setup,
 * change and recovery, login password reset, the sound and cache switches, and the two password
 * screens that confirm receipt of a mail order. user(code) finds the live user object and, on its
 * first call in a test, deep-copies it into saved. After each test, restore empties each user it
 * touched and refills it from that copy. loginAssistant writes the needed fields before
 * Screens.login, so the app sees them from the start. SMS codes and captchas are read back from
 * the server state after a screen has requested them.
 */
package com.mz.mall.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.config.AppState;
import com.mz.mall.main.MainActivity;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.datapicker.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: payment password set, changed and reset, login password reset, switches, paying with the password. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * Maps each user code to its first snapshot; JUnit makes a new instance per test, so this
	 * starts empty each time.
	 */
	private final Map<Long, JsonObject> saved = new java.util.HashMap<Long, JsonObject>();

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	/** The seed user as the server stores it; its fields are put back after the test. */
	private JsonObject user(long code) {
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			if (u.get("UserCode").getAsLong() == code) {
				// Only the first lookup in a test is snapshotted, so later calls made after fields
				// changed do not overwrite the original.
				if (!saved.containsKey(code)) {
					saved.put(code, u.deepCopy());
				}
				return u;
			}
		}
		throw new AssertionError("no user " + code);
	}

	@After
	public void restore() {
		for (Map.Entry<Long, JsonObject> s : saved.entrySet()) {
			// user finds the key already present and so does not put into the map while restore is
			// iterating it.
			JsonObject u = user(s.getKey());
			// Iterates a copy of the keys so the removals do not disturb the loop.
			for (String key : u.deepCopy().keySet()) {
				u.remove(key);
			}
			for (Map.Entry<String, JsonElement> e : s.getValue().entrySet()) {
				u.add(e.getKey(), e.getValue());
			}
		}
	}

	/** 10003 with a verified phone, and with the payment password 135790 when asked. */
	private void loginAssistant(boolean payPassword) {
		// Looking the user up first snapshots it, so every field added here is removed again by
		// restore.
		JsonObject u = user(10003);
		// IsPhoneVerified is set whether or not a payment password is wanted.
		u.addProperty("IsPhoneVerified", true);
		if (payPassword) {
			// The change, forgotten-password and payment tests rely on exactly this password and
			// this question and answer.
			u.addProperty("PayPwd", "135790");
			u.addProperty("SetPayPwdStatus", 1);
			u.addProperty("SecQuestion", "您的出生地是？");
			u.addProperty("SecAnswer", "杭州");
		}
		Screens.login("13800000003", "wait666");
	}

	private static String smsCode() {
		// Only valid after a screen has requested a code for this phone; otherwise get returns
		// null and getAsString throws.
		return TestBackend.start().state().getAsJsonObject("smsCodes").get("13800000003").getAsString();
	}



	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static Activity settingsFromTheMineTab() {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		Screens.tapText(main, "我的");
		// a3s is the settings entry on the mine tab; follow returns the screen it started.
		main.findViewById(R.id.a3s).performClick();
		return Screens.follow(main);
	}

	/** A mail order of 10003 awaiting receipt, made for the test. */
	private static long shippedOrder(long code) {
		// Creates a one-item order priced 10 for 10003 at org 20001 in Status 301; the payment
		// tests expect a wrong password to keep 301 and the right one to move it to 501.
		JsonObject o = new JsonObject();
		o.addProperty("OrderCode", code);
		o.addProperty("UserCode", 10003);
		o.addProperty("OrgCode", 20001);
		o.addProperty("OrgName", "鲜果坊");
		o.addProperty("ProductName", "测试商品");
		o.addProperty("UnitPrice", 10);
		o.addProperty("Qty", 1);
		o.addProperty("TotalPrice", 10);
		o.addProperty("Status", 301);
		o.addProperty("OrderTime", "2024-06-01T10:00:00");
		TestBackend.start().state().getAsJsonArray("mailOrders").add(o);
		return code;
	}

	private static int orderStatus(long code) {
		// Returns the first order with that code, so codes given to shippedOrder must not clash
		// with seed orders.
		for (JsonElement e : TestBackend.start().state().getAsJsonArray("mailOrders")) {
			if (e.getAsJsonObject().get("OrderCode").getAsLong() == code) {
				return e.getAsJsonObject().get("Status").getAsInt();
			}
		}
		throw new AssertionError("no order " + code);
	}

	/** From the mine tab through the SMS check and the new password to the security question, its picker open; returns the three screens. */
	private Activity[] toTheSecurityQuestion() {
		// With no payment password, the settings entry opens the SMS check; the first test shows
		// that once one is set, the same entry leads to ManagePaymentPwdActivity.
		loginAssistant(false);
		Activity settings = settingsFromTheMineTab();
		Screens.tapText(settings, "支付密码");
		Activity before = Screens.follow(settings);
		// The code is read from the server after the request tap, then typed into c4.
		Screens.tapText(before, "获取验证码");
		type(before, R.id.c4, smsCode());
		Screens.tapText(before, "下一步");
		Activity set = Screens.follow(before);
		// Six matching characters in both fields pass the checks tested below.
		type(set, R.id.fj, "246810");
		type(set, R.id.uv, "246810");
		Screens.tapText(set, "下一步");
		Activity question = Screens.follow(set);
		// uw opens the question picker, which callers find as the latest dialog.
		question.findViewById(R.id.uw).performClick();
		Screens.settle();
		return new Activity[] { before, set, question };
	}

	@Test
	public void paymentPasswordIsSetAfterTheSmsCheckWithASecurityQuestion() {
		Activity[] screens = toTheSecurityQuestion();
		Activity before = screens[0], set = screens[1], question = screens[2];
		// Accepts the picker's preselected question, which the assertion below shows is the one
		// saved.
		ShadowDialog.getLatestDialog().findViewById(R.id.xg).performClick();
		type(question, R.id.v0, "李老师");
		Screens.tapText(question, "完成");
		// Results travel back one screen at a time, question to set and set to before, which then
		// finishes.
		Screens.answer(set, question);
		Screens.answer(before, set);
		assertTrue(before.isFinishing());
		JsonObject u = user(10003);
		assertEquals("246810", u.get("PayPwd").getAsString());
		assertEquals("您小学班主任的名字是？", u.get("SecQuestion").getAsString());
		// The local session is updated as well as the server.
		assertEquals(1, AppState.UserSession.SetPayPwdStatus);
		// A freshly built settings screen now routes e6 to the manage screen instead of the setup
		// flow.
		Activity again = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
		again.findViewById(R.id.e6).performClick();
		assertEquals(ManagePaymentPwdActivity.class.getName(),
				Shadows.shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theCustomSecurityQuestionAsLastTypedIsSaved() {
		Activity question = toTheSecurityQuestion()[2];
		Dialog picker = ShadowDialog.getLatestDialog();
		((WheelView) picker.findViewById(R.id.xh)).setCurrentItem(4);
		picker.findViewById(R.id.xg).performClick();
		type(question, R.id.uz, "我的第一辆车");
		Screens.tapText(question, "完成");
		// A question with no answer is refused with a toast.
		assertEquals("请输入答案", ShadowToast.getTextOfLatestToast());
		// The question is typed again before completing; only the last text is saved.
		type(question, R.id.uz, "我的第一只猫");
		type(question, R.id.v0, "咪咪");
		Screens.tapText(question, "完成");
		assertEquals("我的第一只猫", user(10003).get("SecQuestion").getAsString());
	}

	@Test
	public void paymentPasswordMustBeSixCharactersTypedTwiceAndNeedsTheRightSmsCode() {
		loginAssistant(false);
		Activity before = Robolectric.buildActivity(BeforeSetPaymentPwdActivity.class).setup().get();
		Screens.tapText(before, "获取验证码");
		// A fixed wrong code after a real request is refused, and no next screen starts.
		type(before, R.id.c4, "000000");
		Screens.tapText(before, "下一步");
		assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(before).getNextStartedActivity());

		// Built directly with is_first_set and SecurityCode extras, so its local checks can be
		// tried without the SMS step.
		Activity set = Robolectric.buildActivity(SetPaymentPwdActivity.class,
				new Intent().putExtra("is_first_set", true).putExtra("SecurityCode", "x")).setup().get();
		type(set, R.id.fj, "246810");
		// Two six-character entries that differ are refused as a mismatch; two matching
		// four-character ones are then refused for length.
		type(set, R.id.uv, "246811");
		Screens.tapText(set, "下一步");
		assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
		type(set, R.id.fj, "2468");
		type(set, R.id.uv, "2468");
		Screens.tapText(set, "下一步");
		assertEquals("支付密码须为6位", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(set).getNextStartedActivity());
		// Neither refusal reaches the server, so the seed user still has no PayPwd.
		assertFalse(user(10003).has("PayPwd"));
	}

	@Test
	public void paymentPasswordIsChangedWithTheOldOne() {
		// With a payment password set, the settings entry opens the manage screen.
		loginAssistant(true);
		Activity settings = settingsFromTheMineTab();
		Screens.tapText(settings, "支付密码");
		Activity manage = Screens.follow(settings);
		Screens.tapText(manage, "修改支付密码");
		Activity modify = Screens.follow(manage);
		// fj holds the old password and lw and lx the new one twice; a wrong old password is
		// refused and PayPwd keeps its value.
		type(modify, R.id.fj, "111111");
		type(modify, R.id.lw, "864200");
		type(modify, R.id.lx, "864200");
		Screens.tapText(modify, "确定");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("135790", user(10003).get("PayPwd").getAsString());
		// Only fj is retyped; the new password fields keep their earlier text.
		type(modify, R.id.fj, "135790");
		Screens.tapText(modify, "确定");
		assertTrue(modify.isFinishing());
		assertEquals("864200", user(10003).get("PayPwd").getAsString());
	}

	@Test
	public void forgottenPaymentPasswordRefusesAWrongSecurityAnswer() {
		loginAssistant(true);
		Activity manage = Robolectric.buildActivity(ManagePaymentPwdActivity.class).setup().get();
		Screens.tapText(manage, "忘记支付密码");
		Activity forget = Screens.follow(manage);
		Screens.tapText(forget, "通过手机验证码找回");
		Activity image = Screens.follow(forget);
		// The image code is the server's last captcha, so the image screen must already have
		// requested one.
		String captcha = TestBackend.start().state().getAsJsonObject("captchas").get("last").getAsString();
		type(image, R.id.df, captcha);
		Screens.tapText(image, "下一步");
		Activity sms = Screens.follow(image);
		type(sms, R.id.c4, smsCode());
		Screens.tapText(sms, "下一步");
		Activity question = Screens.follow(sms);
		assertTrue(Screens.texts(question).contains("您的出生地是？"));
		// A wrong answer is refused with a toast, and no next screen starts.
		type(question, R.id.b5, "上海");
		Screens.tapText(question, "下一步");
		assertEquals("安全问题答案错误", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(question).getNextStartedActivity());
	}

	@Test
	public void forgottenPaymentPasswordIsResetThroughImageCodeSmsCodeAndSecurityAnswer() {
		// Same chain as the test above but with the stored answer, ending on the password screen.
		loginAssistant(true);
		Activity forget = Robolectric.buildActivity(ForgetPaymentPwdActivity.class).setup().get();
		Screens.tapText(forget, "通过手机验证码找回");
		Activity image = Screens.follow(forget);
		type(image, R.id.df, TestBackend.start().state().getAsJsonObject("captchas").get("last").getAsString());
		Screens.tapText(image, "下一步");
		Activity sms = Screens.follow(image);
		type(sms, R.id.c4, smsCode());
		Screens.tapText(sms, "下一步");
		Activity question = Screens.follow(sms);
		type(question, R.id.b5, "杭州");
		Screens.tapText(question, "下一步");
		Activity set = Screens.follow(question);
		type(set, R.id.fj, "975310");
		type(set, R.id.uv, "975310");
		Screens.tapText(set, "下一步");
		// Each result is handed back to its opener in reverse order, and the first screen finishes
		// once the chain has unwound.
		Screens.answer(question, set);
		Screens.answer(sms, question);
		Screens.answer(image, sms);
		Screens.answer(forget, image);
		assertTrue(forget.isFinishing());
		assertEquals("975310", user(10003).get("PayPwd").getAsString());
	}

	@Test
	public void loginPasswordIsResetWithThePhoneCode() {
		loginAssistant(false);
		Activity settings = settingsFromTheMineTab();
		Screens.tapText(settings, "登录密码");
		Activity reset = Screens.follow(settings);
		Screens.tapText(reset, "获取验证码");
		type(reset, R.id.c4, smsCode());
		// A three-character password is refused with the length toast.
		type(reset, R.id.ui, "abc");
		Screens.tapText(reset, "确定");
		assertEquals("密码长度为4-20位", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.ui, "newpass1");
		Screens.tapText(reset, "确定");
		// Success stores the new password, clears the session and restarts MainActivity on tab 0.
		assertEquals("newpass1", user(10003).get("Password").getAsString());
		assertNull(AppState.UserSession);
		Intent main = Shadows.shadowOf(reset).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals(0, main.getIntExtra("tabPosition", -1));
	}

	@Test
	public void loginPasswordResetRefusesTheOldPasswordAndAWrongCode() {
		loginAssistant(false);
		// The reset screen compares against the password stored under userPwd; the same-password
		// toast appears even with a wrong code, so that check comes first.
		PreferenceStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).putString("userPwd", "wait666");
		Activity reset = Robolectric.buildActivity(ResetActivity.class).setup().get();
		type(reset, R.id.c4, "000000");
		type(reset, R.id.ui, "wait666");
		Screens.tapText(reset, "确定");
		assertEquals("新密码不能与原密码相同", ShadowToast.getTextOfLatestToast());
		type(reset, R.id.ui, "newpass2");
		Screens.tapText(reset, "确定");
		assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals("wait666", user(10003).get("Password").getAsString());
	}

	@Test
	public void soundAndCacheSwitchesAreKept() {
		loginAssistant(false);
		Activity settings = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
		// Each tap turns one switch off; asking the store with a default of true proves that false
		// was actually written.
		Screens.tapText(settings, "声音");
		Screens.tapText(settings, "自动清理缓存");
		PreferenceStore store = PreferenceStore.getInstance(settings);
		assertFalse(store.getBoolean("voiceSwitch", true));
		assertFalse(store.getBoolean("isAutoClearCache", true));
		// A new screen reads the stored values back into the toggles ed and eb.
		Activity again = Robolectric.buildActivity(CommonSettingActivity.class).setup().get();
		assertFalse(((android.widget.ToggleButton) again.findViewById(R.id.ed)).isChecked());
		assertFalse(((android.widget.ToggleButton) again.findViewById(R.id.eb)).isChecked());
	}

	@Test
	public void paymentDialogConfirmsTheReceiptItsCallerNames() {
		loginAssistant(true);
		// The order is made by the test; its code must not match a seed order.
		long order = shippedOrder(89001);
		// The dialog gets the kind of job, the total and the order codes; the total shows with two
		// decimals.
		Intent intent = new Intent().putExtra(PaymentDialogActivity.TYPE_FLAG, PaymentDialogActivity.FLAG_MAIL_ORDER_PRODUCT_RECEIVE)
				.putExtra(PaymentDialogActivity.PAY_TOTAL_MONEY, 10.0)
				.putExtra(PaymentDialogActivity.PAY_ORDER_CODES, new ArrayList<Long>(Arrays.asList(order)));
		Activity pay = Robolectric.buildActivity(PaymentDialogActivity.class, intent).setup().get();
		Screens.settle();
		assertTrue(Screens.texts(pay).contains("10.00"));
		// No tap follows the typing, so entering six characters alone submits; a wrong password
		// leaves the order at 301.
		type(pay, R.id.po, "111111");
		Screens.settle();
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(301, orderStatus(order));
		type(pay, R.id.po, "135790");
		Screens.settle();
		assertEquals(501, orderStatus(order));
		// RESULT_OK tells the caller the receipt went through.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pay).getResultCode());
	}

	@Test
	public void confirmPaymentPwdScreenStartedByItsIntentConfirmsTheReceipt() {
		loginAssistant(true);
		long order = shippedOrder(89002);
		RequestParams params = new RequestParams();
		// Here the order code travels inside a RequestParams extra rather than a list of codes.
		params.put("OrderCode", order);
		Intent intent = new Intent().putExtra(ConfirmPaymentPwdActivity.TYPE_FLAG,
				ConfirmPaymentPwdActivity.FLAG_MAIL_ORDER_PRODUCT_RECEIVE).putExtra(ConfirmPaymentPwdActivity.PAY_REQUEST_BEAN, params);
		Activity confirm = Robolectric.buildActivity(ConfirmPaymentPwdActivity.class, intent).setup().get();
		// Confirming with an empty field is refused with a toast.
		Screens.tapText(confirm, "确认");
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.fj, "135790");
		Screens.tapText(confirm, "确认");
		assertEquals(501, orderStatus(order));
		assertTrue(confirm.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(confirm).getResultCode());
	}
}
