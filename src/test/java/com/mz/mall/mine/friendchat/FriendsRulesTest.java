package com.mz.mall.mine.friendchat;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeMessage;
import com.gotye.api.GotyeUser;
import com.mz.mall.R;
import com.mz.mall.Screens;
import com.mz.mall.TestBackend;
import com.mz.mall.enterprise.productmgr.BusinessmanActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.im.core.ChatApi;
import com.mz.platform.im.core.ChatListener;
import com.mz.platform.im.gotye.ChatServiceRunner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The rules the friends' screens count and show messages by: a muted friend (message filter 2) is left out. */
@RunWith(RobolectricTestRunner.class)
public class FriendsRulesTest {

	private final ChatServiceRunner service = new ChatServiceRunner();
	private final GotyeAPI teaPhone = new GotyeAPI();
	private final GotyeAPI elecPhone = new GotyeAPI();

	@After
	public void logOut() {
		teaPhone.logout();
		elecPhone.logout();
		service.stop();
		GotyeAPI.getInstance().logout();
	}

	@Test
	public void mutedFriendIsReadAndLeftOutOfUnreadCounts() {
		// 10002 has muted 优品电器 (10012), not 老王茶行 (10011); the IM login loads the setting
		JsonObject state = TestBackend.start().state();
		for (java.util.Iterator<com.google.gson.JsonElement> it = state.getAsJsonArray("userSettings").iterator(); it.hasNext();) {
			JsonObject o = it.next().getAsJsonObject();
			if (o.get("UserCode").getAsLong() == 10002 && FriendsBusiness.MSG_FILTER_KEY.equals(o.get("Key").getAsString())) {
				it.remove();
			}
		}
		JsonObject muted = new JsonObject();
		muted.addProperty("UserCode", 10002);
		muted.addProperty("Key", FriendsBusiness.MSG_FILTER_KEY);
		muted.addProperty("Value", "[{\"UserCode\":10012,\"FilterType\":2}]");
		state.getAsJsonArray("userSettings").add(muted);
		closeEarlierFriendsScreens();
		Screens.login("13800000002", "shop888");
		service.run();
		GotyeAPI.getInstance().deleteSession(new GotyeUser("10011"), true);
		GotyeAPI.getInstance().deleteSession(new GotyeUser("10012"), true);
		teaPhone.login("10011", "");
		elecPhone.login("10012", "");

		elecPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "全场八折"));
		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "新茶到了"));
		Screens.settle();
		// the merchant home's friends badge counts the unread messages of friends not muted
		Activity merchant = Robolectric.buildActivity(BusinessmanActivity.class,
				new Intent().putExtra("where_from", 1).putExtra("org_tittle", 2)).setup().get();
		Screens.settle();
		assertEquals("1", badge(merchant.findViewById(R.id.d7)));

		Screens.tapText(merchant, "我的好友");
		Activity friends = Screens.follow(merchant);
		elecPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "今晚包邮"));
		teaPhone.sendMessage(GotyeMessage.createTextMessage(new GotyeUser("10002"), "明天来取"));
		Screens.settle();
		FriendsJobsTest.showTab(friends, "消息");
		// a message of the muted friend that comes while the list is open is marked read at once
		assertEquals(1, ChatApi.getInstance().getUnreadCount(ChatApi.getInstance().findUser("10012")));
		assertEquals(2, ChatApi.getInstance().getUnreadCount(ChatApi.getInstance().findUser("10011")));
		// its row shows the muted mark, without a number
		assertEquals("", badge(Screens.rowOf(friends, "今晚包邮").findViewById(R.id.a4x)));
		assertEquals("2", badge(Screens.rowOf(friends, "明天来取").findViewById(R.id.a4x)));
	}

	/** Friends screens that earlier tests left open would still mark the muted friend's messages read. */
	private static void closeEarlierFriendsScreens() {
		List<Activity> open = ReflectionHelpers.getStaticField(BaseActivity.class, "activityStack");
		for (Activity activity : open == null ? new ArrayList<Activity>() : new ArrayList<Activity>(open)) {
			if (activity instanceof FriendsMainActivity) {
				ChatApi.getInstance().removeListener(ReflectionHelpers.<ChatListener>getField(activity, "messageListener"));
			}
		}
	}

	/** The text a count badge draws. */
	private static String badge(View view) {
		Object text = ReflectionHelpers.getField(view, "text");
		return String.valueOf(text);
	}
}
