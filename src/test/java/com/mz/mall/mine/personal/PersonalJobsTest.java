/*
 * Drives the personal-data, phone-verification, real-name and company-invitation screens of seed
 * user 10003 under Robolectric against TestBackend, then checks both the texts on screen and the
 * server's JSON state. Each test first calls login, which snapshots the user object and the
 * companyInvitations and nameAuths arrays. The After hook writes those snapshots back in place, so
 * one test's edits do not carry into the next. Navigation goes through the Screens helper: a tap
 * or click starts a screen, follow returns it, answer hands its result back to the caller, and
 * settle lets pending work finish.
 */
package com.mz.mall.mine.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Personal data, more data, phone and real-name verification, company invitations (user 10003, restored after). */
@RunWith(RobolectricTestRunner.class)
public class PersonalJobsTest {

	/**
	 * Holds the picture files given to crop results; JUnit deletes them after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Deep copy of user 10003 taken by login; null means the test never logged in, so restore
	 * leaves the server as it is.
	 */
	private JsonObject saved;
	/**
	 * Serialized text of the invitations array from login, parsed back by restore; as text it
	 * cannot change along with the live array.
	 */
	private String savedInvitations;
	private String savedNameAuths;

	@BeforeClass
	public static void server() {
		// Starts the backend before any test, so the first screen built already has a server to
		// call.
		TestBackend.start();
	}

	/** The seed user 10003 as the server stores it. */
	static JsonObject user() {
		// Returns the live object inside the server state, not a copy, so assertions see what the
		// screens just saved and restore can edit it in place.
		for (JsonElement u : TestBackend.start().state().getAsJsonArray("users")) {
			if (u.getAsJsonObject().get("UserCode").getAsLong() == 10003) {
				return u.getAsJsonObject();
			}
		}
		// Fails the test instead of returning null when the seed data lacks the user.
		throw new AssertionError("no user 10003");
	}

	private void login() {
		JsonObject state = TestBackend.start().state();
		// Snapshots are taken before Screens.login, so anything the login itself writes is rolled
		// back too.
		saved = user().deepCopy();
		savedInvitations = state.get("companyInvitations").toString();
		savedNameAuths = state.get("nameAuths").toString();
		Screens.login("13800000003", "wait666");
	}

	@After
	public void restore() {
		// A test that never called login has nothing to put back.
		if (saved == null) {
			return;
		}
		JsonObject u = user();
		// Keys are read from a copy, because removing entries while iterating the live key set
		// would fail.
		for (String key : u.deepCopy().keySet()) {
			u.remove(key);
		}
		// Refills the same object rather than replacing it in the users array, so every holder of
		// the reference sees the restored fields.
		for (Map.Entry<String, JsonElement> e : saved.entrySet()) {
			u.add(e.getKey(), e.getValue());
		}
		JsonObject state = TestBackend.start().state();
		// Replaces both arrays wholesale, dropping any entries a test added or changed.
		state.add("companyInvitations", com.google.gson.JsonParser.parseString(savedInvitations));
		state.add("nameAuths", com.google.gson.JsonParser.parseString(savedNameAuths));
	}



	/** Answers the crop screen the activity opened with a picture file. */
	private void crop(Activity from) throws Exception {
		// Takes the crop request the activity started for a result, so it must be called right
		// after the click that launches cropping.
		Intent asked = Shadows.shadowOf(from).getNextStartedActivityForResult().intent;
		File picture = folder.newFile();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			// Writes a few fixed bytes so the upload has a non-empty file; its content is not
			// checked afterwards.
			out.write(new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xE0, 1, 2, 3, 4});
		}
		// Delivers RESULT_OK with the file path in the cropImagePath extra, as if the crop screen
		// had finished.
		Shadows.shadowOf(from).receiveResult(asked, Activity.RESULT_OK,
				new Intent().putExtra("cropImagePath", picture.getPath()));
		Screens.settle();
	}

	private static Activity personalFromTheMineTab() {
		// Builds the main activity, opens the mine tab by its label and clicks a38; follow returns
		// the screen that click started.
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		Screens.tapText(main, "我的");
		main.findViewById(R.id.a38).performClick();
		return Screens.follow(main);
	}

	private static void confirmPicker() {
		// Assumes the picker is the most recent dialog; clicking xg accepts whatever value it
		// preselected.
		Dialog picker = ShadowDialog.getLatestDialog();
		picker.findViewById(R.id.xg).performClick();
		Screens.settle();
	}

	@Test
	public void personalDataIsEditedAndSavedOnLeaving() throws Exception {
		login();
		Activity personal = personalFromTheMineTab();
		// Before any edit, the profile shows the seed user's name and phone.
		assertTrue(Screens.texts(personal).contains("王店员"));
		assertTrue(Screens.texts(personal).contains("13800000003"));

		Screens.tapText(personal, "昵称");
		Activity input = Screens.follow(personal);
		((EditText) input.findViewById(R.id.v1)).setText("王小二");
		input.findViewById(R.id.w5).performClick();
		// answer passes the input screen's result back to the profile, which then shows the new
		// nickname.
		Screens.answer(personal, input);

		Screens.tapText(personal, "性别");
		ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_options);
		// Picks the option at position 1; the saved Gender is checked as 2 below.
		options.performItemClick(null, 1, 1);
		Screens.tapText(personal, "生日");
		// Birthday and income are accepted at the picker defaults; the checks only require a
		// non-empty Birthday and YearlyIncome 1.
		confirmPicker();
		Screens.tapText(personal, "年收入");
		confirmPicker();
		// pz starts the avatar crop flow, answered by crop before the profile is left.
		personal.findViewById(R.id.pz).performClick();
		crop(personal);
		assertTrue(Screens.texts(personal).containsAll(java.util.Arrays.asList("王小二", "女", "5万以下")));

		// Nothing is saved until w0 leaves the screen, so the server fields are read only after
		// the screen is finishing.
		personal.findViewById(R.id.w0).performClick();
		Screens.settle();
		assertTrue(personal.isFinishing());
		JsonObject u = user();
		assertEquals("王小二", u.get("UserName").getAsString());
		assertEquals(2, u.get("Gender").getAsInt());
		assertEquals(1, u.get("YearlyIncome").getAsInt());
		assertFalse(u.get("Birthday").getAsString().isEmpty());
		// Only the /pic/ part of the uploaded photo's URL is asserted.
		assertTrue(u.get("PhotoUrl").getAsString().contains("/pic/"));
	}

	@Test
	public void moreDataSavesAreaAndContacts() {
		login();
		Activity personal = personalFromTheMineTab();
		Screens.tapText(personal, "更多资料");
		Activity more = Screens.follow(personal);
		// lz opens the area picker; its default choice must fill both Province and a positive
		// DistrictCode.
		more.findViewById(R.id.lz).performClick();
		confirmPicker();
		((EditText) more.findViewById(R.id.m7)).setText("wang@example.com");
		((EditText) more.findViewById(R.id.m9)).setText("12345678");
		// w0 saves, and answer returns the result to the profile before the server is read.
		more.findViewById(R.id.w0).performClick();
		Screens.settle();
		Screens.answer(personal, more);
		JsonObject u = user();
		assertEquals("wang@example.com", u.get("Email").getAsString());
		assertEquals("12345678", u.get("QQ").getAsString());
		assertFalse(u.get("Province").getAsString().isEmpty());
		assertTrue(u.get("DistrictCode").getAsInt() > 0);
	}

	@Test
	public void phoneIsVerifiedWithTheSmsCode() {
		login();
		Activity personal = personalFromTheMineTab();
		Screens.tapText(personal, "认证信息");
		Activity auth = Screens.follow(personal);
		// The seed user's phone starts unverified.
		assertTrue(Screens.texts(auth).contains("未验证"));
		Screens.tapText(auth, "手机验证");
		Activity phone = Screens.follow(auth);
		Screens.tapText(phone, "获取验证码");
		// Reads the code the backend recorded for this number, so this must come after the request
		// tap.
		String code = TestBackend.start().state().getAsJsonObject("smsCodes").get("13800000003").getAsString();
		((EditText) phone.findViewById(R.id.qw)).setText(code);
		Screens.tapText(phone, "提交");
		assertTrue(Screens.texts(phone).contains("已验证手机"));
		assertTrue(user().get("IsPhoneVerified").getAsBoolean());
		// A freshly built auth screen reloads from the server and shows the phone masked.
		Activity again = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
		Screens.settle();
		assertTrue(Screens.texts(again).contains("1380****003"));
	}

	@Test
	public void wrongOrEmptySmsCodeIsRefused() {
		login();
		Activity phone = Robolectric.buildActivity(PhoneAuthActivity.class).setup().get();
		Screens.settle();
		// qy submits with an empty code field, which is refused with a toast.
		phone.findViewById(R.id.qy).performClick();
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
		Screens.tapText(phone, "获取验证码");
		((EditText) phone.findViewById(R.id.qw)).setText("000000");
		Screens.tapText(phone, "提交");
		assertEquals("短信验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(user().get("IsPhoneVerified").getAsBoolean());
		assertFalse(Screens.texts(phone).contains("已验证手机"));
	}

	@Test
	public void realNameIsSubmittedWithBothPictures() throws Exception {
		login();
		Activity auth = Robolectric.buildActivity(PersonalAuthActivity.class).setup().get();
		Screens.settle();
		Screens.tapText(auth, "实名认证");
		Activity name = Screens.follow(auth);
		((EditText) name.findViewById(R.id.ow)).setText("王小二");
		((EditText) name.findViewById(R.id.oy)).setText("11010519491231002X");
		// Submitting before any picture is refused with a toast asking for the front photo.
		name.findViewById(R.id.p1).performClick();
		assertEquals("请上传身份证正面照", ShadowToast.getTextOfLatestToast());
		// oz and p0 each start their own crop request, answered in turn by crop.
		name.findViewById(R.id.oz).performClick();
		crop(name);
		name.findViewById(R.id.p0).performClick();
		crop(name);
		name.findViewById(R.id.p1).performClick();
		Screens.settle();
		assertTrue(Screens.texts(name).contains("王小二"));
		// A full submission sets IdentityStatus to 3 and adds an entry holding the ID number to
		// nameAuths.
		assertEquals(3, user().get("IdentityStatus").getAsInt());
		assertTrue(TestBackend.start().state().get("nameAuths").toString().contains("11010519491231002X"));
	}

	@Test
	public void invalidIdNumberAndEmailAreRefused() {
		login();
		Activity name = Robolectric.buildActivity(NameAuthActivity.class).setup().get();
		Screens.settle();
		((EditText) name.findViewById(R.id.ow)).setText("王小二");
		((EditText) name.findViewById(R.id.oy)).setText("110105194912310021");
		name.findViewById(R.id.p1).performClick();
		assertEquals("请输入有效的身份证号码", ShadowToast.getTextOfLatestToast());

		// MorePersonalActivity is built directly, so its userInfo extra comes from the session
		// that login set.
		Intent intent = new Intent().putExtra("userInfo", UserInfoApi.fromLoginBean(com.mz.mall.config.AppState.UserSession));
		Activity more = Robolectric.buildActivity(MorePersonalActivity.class, intent).setup().get();
		((EditText) more.findViewById(R.id.m7)).setText("not-an-email");
		more.findViewById(R.id.w0).performClick();
		Screens.settle();
		// A bad email keeps the screen open and saves nothing; the seed user has no Email field at
		// all.
		assertFalse(more.isFinishing());
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		assertFalse(user().has("Email"));
	}

	@Test
	public void invitationAcceptedOpensTheCompanyWhichCanBeLeft() {
		login();
		Activity personal = personalFromTheMineTab();
		Screens.tapText(personal, "所属企业");
		Activity list = Screens.follow(personal);
		// Waits for the list to load the company name before tapping its accept button.
		Screens.loaded(list, "鲜果坊");
		assertTrue(Screens.texts(list).contains("鲜果坊"));
		Screens.tapText(list, "同意");
		// Confirming finishes the list, and its result makes the profile open the company screen.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Screens.settle();
		assertTrue(list.isFinishing());
		Screens.answer(personal, list);
		Activity company = Screens.follow(personal);
		Screens.loaded(company, "鲜果坊");
		assertTrue(Screens.texts(company).contains("鲜果坊"));
		// Joining sets BelongOrgCode to 20001.
		assertEquals(20001, user().get("BelongOrgCode").getAsLong());

		// Leaving, once confirmed, finishes the screen and removes BelongOrgCode entirely rather
		// than zeroing it.
		Screens.tapText(company, "退出企业");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		Screens.settle();
		assertTrue(company.isFinishing());
		assertFalse(user().has("BelongOrgCode"));
	}

	@Test
	public void invitationRejectedStaysListedAsRejected() {
		login();
		Activity list = Robolectric.buildActivity(CompanyInvitationListActivity.class).setup().get();
		// Built directly, so it waits until the reject button has loaded.
		Screens.loaded(list, "拒绝");
		Screens.tapText(list, "拒绝");
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
		// After rejection the entry stays listed as rejected, the screen stays open and no company
		// is joined.
		Screens.loaded(list, "已拒绝");
		assertFalse(list.isFinishing());
		assertTrue(Screens.texts(list).contains("已拒绝"));
		assertFalse(user().has("BelongOrgCode"));
	}
}
