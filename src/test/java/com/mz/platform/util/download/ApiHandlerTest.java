package com.mz.platform.util.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.account.LoginActivity;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.mall.update.DownloadService;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.util.PreferenceStore;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The envelope codes every request rests on (100, -10, 401, others) and the session restored from the saved login. */
@RunWith(RobolectricTestRunner.class)
public class ApiHandlerTest {

	private LoginActivity owner;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		BackendServer server = TestBackend.start();
		// answers the envelope asked for, as the server does for an old client (-10) or a broken request
		server.route("test/envelope", new BackendServer.Handler() {
			public Object handle(BackendServer.Req r) {
				String body = "{\"Code\":" + r.need("Code") + ",\"Desc\":\"" + r.need("Desc") + "\",\"Data\":\"" + r.need("Data") + "\"}";
				return new BackendServer.Raw("application/json;charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
			}
		});
		AppState.UserSession = null;
		owner = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		AppState.UserSession = null;
	}

	private void request(String url, RequestParams params) {
		NetworkClient.getInstance(owner).get(url, params, new ApiHandler<JSONObject>(owner) {
			@Override
			public void onSuccess(JSONObject json) {
				calls.add("success " + json.optInt("Code"));
			}

			@Override
			public void onError2(int code, String desc) {
				calls.add("error " + ApiHelper.getErrorDesc(desc));
			}

			@Override
			public void onLoginSuccess() {
				calls.add("login again");
			}
		});
		Screens.settle();
	}

	private void envelope(int code, String desc, String data) {
		RequestParams params = new RequestParams();
		params.put("Code", code);
		params.put("Desc", desc);
		params.put("Data", data);
		request(TestBackend.start().baseUrl() + "test/envelope", params);
	}

	@Test
	public void successAndErrorCodesReachTheirHooks() {
		envelope(100, "成功", "x");
		envelope(1802, "类别不存在", "x");
		assertEquals("[success 100, error 类别不存在]", calls.toString());
	}

	@Test
	public void codeMinus10OffersTheUpdateFromTheData() {
		envelope(-10, "版本过低，请升级", "http://127.0.0.1/a.apk");
		assertTrue(calls.isEmpty());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("版本过低，请升级", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
		dialog.findViewById(R.id.dialog_positive).performClick();
		Screens.settle();
		Intent download = Shadows.shadowOf(owner).getNextStartedService();
		assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://127.0.0.1/a.apk", download.getStringExtra("downloadUrl"));
	}

	@Test
	public void code401LogsInAgainWithTheStoredCredentialsElseOpensTheLogin() {
		request(ApiUrls.MESSAGE_COUNT, null);
		assertTrue(calls.isEmpty());
		assertEquals(LoginActivity.class.getName(), Shadows.shadowOf(owner).getNextStartedActivity().getComponent().getClassName());

		PreferenceStore prefs = PreferenceStore.getInstance(owner);
		prefs.putString("userName", "13800000001");
		prefs.putString("userPwd", "abc123");
		request(ApiUrls.MESSAGE_COUNT, null);
		Screens.settle();
		assertEquals("[login again]", calls.toString());
		assertEquals("张小明", AppState.UserSession.UserName);
	}

	@Test
	public void aNewScreenRestoresTheSavedLogin() {
		Screens.login("13800000002", "shop888");
		AppState.UserSession = null; // as after the process was restarted
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertNotNull(AppState.UserSession);
		assertEquals(7, AppState.UserSession.OrgInfo.OrgStatus);

		PreferenceStore.getInstance(owner).putString("login", "");
		AppState.UserSession = null;
		Robolectric.buildActivity(LoginActivity.class).setup();
		assertNull(AppState.UserSession);
	}
}
