package com.mz.platform.im.gotye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.gotye.api.GotyeAPI;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.config.AppState;
import com.mz.mall.mine.friendchat.FriendsChatActivity;
import com.mz.platform.im.core.ChatApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: the IM service logs the user in after the app's login, and logs in again after the login is lost. */
@RunWith(RobolectricTestRunner.class)
public class ImLoginJobTest {

	private final ChatServiceRunner service = new ChatServiceRunner();

	@After
	public void stop() {
		service.stop();
		GotyeAPI.getInstance().logout();
	}

	@Test
	public void logsInAfterAppLoginAndAgainAfterDrop() {
		Screens.login("13800000002", "shop888");
		assertEquals("com.mz.platform.im.action.LOGIN", service.run());
		assertEquals("10002", GotyeAPI.getInstance().getLoginUser().getName());

		// the same account logs in on another phone: this one is logged out
		new GotyeAPI().login("10002", "");
		Screens.settle();
		assertEquals(0, GotyeAPI.getInstance().isOnline());

		// opening a chat asks the service to log in again with the saved account
		Activity chat = Robolectric.buildActivity(FriendsChatActivity.class, new Intent().putExtra("target_user",
				ChatApi.getInstance().findUser("10011"))).setup().get();
		assertEquals("com.mz.platform.im.action.RELOGIN", service.run());
		assertEquals("10002", GotyeAPI.getInstance().getLoginUser().getName());
		assertTrue(ChatApi.getInstance().isFeatureEnabled(AppState.loginCode));
		assertEquals(View.GONE, chat.findViewById(R.id.hx).getVisibility());
		assertTrue(chat.findViewById(R.id.i5).isEnabled());
	}
}
