/*
 * Drives WebViewActivity through its script bridge: the js helper looks up the object registered
 * as H5CALLAPP on the web view and calls callClient(type, json), the same path a page's script
 * takes, then settles. The types used here open a product, a shop, a screen named by class with
 * extras, a share chooser, or another page by its code. Pages reached through an outside link may
 * not open screens and get no session token. A second test covers the login gate for pages not
 * marked anonymous and the error page for an unknown code.
 */
package com.mz.platform.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.account.LoginActivity;
import com.mz.mall.config.AppState;
import com.mz.mall.enterprise.business.BusinessMerchantShopActivity;
import com.mz.mall.enterprise.productdetail.ProductDetailActivity;
import com.mz.mall.main.MainActivity;
import com.mz.platform.common.activity.ContentActivity;
import com.mz.platform.common.webview.WebHashes;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The content page screen: a page by its code, its history, and the script bridge the page calls. */
@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

	@BeforeClass
	public static void server() {
		TestBackend.start();
	}

	@Test
	public void platformNewsFromHomeOpensWhatItsLinksName() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Screens.settle();
		tapItem(main, "平台动态");
		Activity web = Robolectric.buildActivity(WebViewActivity.class, Shadows.shadowOf(main).getNextStartedActivity())
				.setup().get();
		Screens.settle();
		ShadowWebView page = Shadows.shadowOf((WebView) web.findViewById(R.id.vk));
		// The news page is loaded as HTML data, so its body is checked through the last
		// loadDataWithBaseURL call.
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<h3>平台动态</h3>"));

		js(web, 1, "{\"type\":1,\"id\":30002}");
		Intent product = Shadows.shadowOf(web).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(30002L, product.getLongExtra("product_code", 0));

		js(web, 2, "{\"id\":20002}");
		Intent shop = Shadows.shadowOf(web).getNextStartedActivity();
		assertEquals(BusinessMerchantShopActivity.class.getName(), shop.getComponent().getClassName());
		// getIntExtra returns the default for a long extra, so the bridge must put org_code as an
		// int here.
		assertEquals(20002, shop.getIntExtra("org_code", 0));

		// Each params entry is a one-key object that becomes one extra of the same type, string or
		// number, on the named screen.
		js(web, 11, "{\"path\":\"com.mz.platform.common.activity.ContentActivity\","
				+ "\"params\":[{\"content_title\":\"活动建议\"},{\"content_num\":200}]}");
		Intent screen = Shadows.shadowOf(web).getNextStartedActivity();
		assertEquals(ContentActivity.class.getName(), screen.getComponent().getClassName());
		assertEquals("活动建议", screen.getStringExtra("content_title"));
		assertEquals(200, screen.getIntExtra("content_num", 0));

		// Type 5 opens the share chooser; its first row is the WeChat friends entry.
		js(web, 5, "{\"key\":\"77f8fbf96805bb8fc6cd9cc96617aead\"}");
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(share.isShowing());
		assertEquals("微信好友", share.getListView().getAdapter().getItem(0));

		// another code: a URL page with the session's token; back walks to the news page again
		js(web, 9, "{\"code\":\"notice2024\"}");
		// The URL itself is passed as the failure message, so a mismatch shows what was loaded.
		assertTrue(page.getLastLoadedUrl(), page.getLastLoadedUrl().startsWith(TestBackend.start().baseUrl() + "page/notice2024?token="));
		// as a device's web view holding the two pages
		page.setCanGoBack(true);
		// Back walks to the news page, which is loaded again from data.
		web.findViewById(R.id.vf).performClick();
		assertTrue(page.getLastLoadDataWithBaseURL().data.contains("<h3>平台动态</h3>"));

		// a page elsewhere that a link led to may not open the app's screens, and coming back to it sends no token
		WebView view = (WebView) web.findViewById(R.id.vk);
		// The outside link is fed through the web view client, as tapping it on the page would do.
		page.getWebViewClient().shouldOverrideUrlLoading(view, "http://example.org/offer");
		js(web, 11, "{\"path\":\"com.mz.platform.common.activity.ContentActivity\"}");
		// From the outside page, type 11 must start nothing.
		assertNull(Shadows.shadowOf(web).getNextStartedActivity());
		js(web, 9, "{\"code\":\"notice2024\"}");
		web.findViewById(R.id.vf).performClick();
		// Back now returns to the outside page rather than the news page.
		assertEquals("http://example.org/offer", page.getLastLoadedUrl());
		// getCookie may return null; String.valueOf turns that into "null", which still holds no
		// token.
		assertFalse(String.valueOf(CookieManager.getInstance().getCookie("http://example.org/offer")).contains("token"));
	}

	@Test
	public void loginIsAskedUnlessAnonymousAndAnUnknownCodeShowsTheErrorPage() throws Exception {
		Intent about = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
				.putExtra(WebViewActivity.WEB_TYPE_KEY, WebHashes.FUNCTION_INTRO);
		// With no session, a page not marked anonymous sends the user to login and closes itself.
		AppState.UserSession = null;
		Activity gated = Robolectric.buildActivity(WebViewActivity.class, about).setup().get();
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(gated).getNextStartedActivity().getComponent().getClassName());
		assertTrue(gated.isFinishing());

		Activity web = Robolectric.buildActivity(WebViewActivity.class, new Intent(about)
				.putExtra(WebViewActivity.WEB_TYPE_KEY, "no-such-code").putExtra(WebViewActivity.ANONYMOUS_MODE_KEY, true))
				.setup().get();
		Screens.settle();
		String error = Shadows.shadowOf((WebView) web.findViewById(R.id.vk)).getLastLoadedUrl();
		assertEquals("file:///android_asset/error.html", error);
		// Opening the asset throws if error.html is not packaged, so this shows the page exists.
		web.getAssets().open(error.substring("file:///android_asset/".length())).close();
	}

	/** Calls the page's script bridge H5CALLAPP.callClient as the page's script would. */
	public static void js(Activity web, int type, String json) throws Exception {
		Object bridge = Shadows.shadowOf((WebView) web.findViewById(R.id.vk)).getJavascriptInterface("H5CALLAPP");
		// callClient is looked up with int and String parameters; any other signature fails here
		// with NoSuchMethodException.
		Method call = bridge.getClass().getMethod("callClient", int.class, String.class);
		// a page's script reaches only the methods marked for it
		assertTrue(call.isAnnotationPresent(JavascriptInterface.class));
		// The bridge's class need not be public, so access is opened before invoke.
		call.setAccessible(true);
		call.invoke(bridge, type, json);
		Screens.settle();
	}

	/** Taps the list or grid row that shows the given text. */
	private static void tapItem(Activity activity, String text) {
		View view = Screens.find(activity.getWindow().getDecorView(), text);
		// Climbs from the text view to the row whose parent is the list or grid; the text must sit
		// inside an AdapterView.
		while (!(view.getParent() instanceof AdapterView)) {
			view = (View) view.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) view.getParent();
		int position = list.getPositionForView(view);
		// The item id is taken from the adapter, as a real tap would pass it.
		list.performItemClick(view, position, list.getItemIdAtPosition(position));
		Screens.settle();
	}
}
