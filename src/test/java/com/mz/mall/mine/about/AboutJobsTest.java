/*
 * Checks the About screen, the update check, the company page, feedback and the content pages
 * against TestBackend, which is started once for the class. Screens are reached by a tap followed
 * by Screens.follow, or built directly. Web pages are checked through Robolectric's WebView
 * shadow, by last loaded URL or data. The update test changes the backend version in place and
 * restores it in finally.
 */
package com.mz.mall.mine.about;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.main.MainActivity;
import com.mz.mall.update.DownloadService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About: version and QR code, the update check, the company page, feedback and the content pages. */
@RunWith(RobolectricTestRunner.class)
public class AboutJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}


	/**
	 * Builds AboutAcitivity directly, without the mine tab. Callers settle afterwards so the
	 * update check has answered.
	 */
	private static Activity openAbout() {
		return Robolectric.buildActivity(AboutAcitivity.class).setup().get();
	}

	@Test
	public void aboutFromTheMineTabShowsVersionQrCodeAndTakesFeedback() {
		Screens.login("13800000001", "abc123");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		Screens.tapText(main, "我的");
		main.findViewById(R.id.a3v).performClick();
		// The click on a3v starts About, and follow opens it from the started intent.
		Activity about = Screens.follow(main);
		assertTrue(Screens.texts(about).contains("当前版本：1.3.1"));
		// The QR image must have an intrinsic width of 500.
		assertEquals(500, ((ImageView) about.findViewById(R.id.a5)).getDrawable().getIntrinsicWidth());
		// the server has no newer version: the update row is turned off
		assertFalse(about.findViewById(R.id.ae).isEnabled());

		Screens.tapText(about, "意见反馈");
		Activity feedback = Screens.follow(about);
		assertTrue(Screens.texts(feedback).contains("800012345"));
		((EditText) feedback.findViewById(R.id.hq)).setText("希望多上新品");
		// Submitting real text finishes the screen with a success toast. The text must also arrive
		// in the backend's feedbacks.
		feedback.findViewById(R.id.hs).performClick();
		Screens.settle();
		assertTrue(feedback.isFinishing());
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertTrue(TestBackend.start().state().get("feedbacks").toString().contains("希望多上新品"));
	}

	@Test
	public void emptyFeedbackIsRefusedAndTheCounterCountsDown() {
		Activity feedback = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
		Screens.settle();
		((EditText) feedback.findViewById(R.id.hq)).setText("   ");
		// Three spaces already count against the limit: 397 remain after 3 characters. Blank text
		// is still refused when submitted.
		assertEquals("还可以输入397字", ((TextView) feedback.findViewById(R.id.hr)).getText().toString());
		feedback.findViewById(R.id.hs).performClick();
		Screens.settle();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void aNewerVersionIsOfferedAndDownloaded() {
		JsonObject update = TestBackend.start().state().getAsJsonObject("update");
		String version = update.get("Version").getAsString();
		// Raising the server version above the app's makes About offer an update. The old value
		// was saved above and is put back in finally.
		update.addProperty("Version", "9.0.0");
		try {
			Activity about = openAbout();
			Screens.settle();
			assertEquals("发现新版本", ((TextView) about.findViewById(R.id.ah)).getText().toString());
			about.findViewById(R.id.ae).performClick();
			Screens.settle();
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.dialog_positive).performClick();
			// Confirming the dialog starts DownloadService rather than an activity, so the next
			// started service is read. Its URL must end with the file name checked here.
			Intent download = Shadows.shadowOf(about).getNextStartedService();
			assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
			assertTrue(download.getStringExtra("downloadUrl").endsWith("download/mall-1.3.1.apk"));
		} finally {
			update.addProperty("Version", version);
		}
	}

	@Test
	public void companyPageCopiesCallsAndOpensItsWebPage() {
		Screens.login("13800000001", "abc123");
		Activity company = Robolectric.buildActivity(CompanyActivity.class).setup().get();
		Screens.tapText(company, "复制客服邮箱");
		// Copying puts the service mail address on the clipboard. The call entry starts an
		// ACTION_VIEW intent with a tel: URI instead of dialling.
		ClipboardManager clip = (ClipboardManager) company.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("service@shop.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
		Screens.tapText(company, "拨打客服电话");
		Intent call = Shadows.shadowOf(company).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, call.getAction());
		assertEquals("tel:4000000000", call.getDataString());
		Screens.tapText(company, "访问公司网站");
		Activity web = Screens.follow(company);
		// The website entry opens a WebView screen whose last URL must contain the company page
		// path with a query.
		assertTrue(Shadows.shadowOf((WebView) web.findViewById(R.id.vk)).getLastLoadedUrl().contains("page/company?"));
	}

	@Test
	public void theContentPagesShowTheirText() {
		Screens.login("13800000001", "abc123");
		Activity about = openAbout();
		Screens.settle();
		Screens.tapText(about, "功能介绍");
		Activity intro = Screens.follow(about);
		// The feature intro is loaded as HTML data with a base URL, so its data is searched for
		// the text. The about page instead loads a URL.
		assertTrue(Shadows.shadowOf((WebView) intro.findViewById(R.id.vk)).getLastLoadDataWithBaseURL().data
				.contains("同城好店"));
		Screens.tapText(about, "关于商城");
		Activity page = Screens.follow(about);
		assertTrue(Shadows.shadowOf((WebView) page.findViewById(R.id.vk)).getLastLoadedUrl().contains("page/about?"));
	}
}
