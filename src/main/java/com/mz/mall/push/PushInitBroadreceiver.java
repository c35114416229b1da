/*
 * Reads the push ids saved after binding. When no bind has succeeded it starts binding through
 * initPush; once bound and with a user session, it posts the ids to the server via registerPush.
 */
package com.mz.mall.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushSettings;
import com.mz.mall.config.AppState;
import com.mz.platform.util.Logger;
import com.mz.platform.util.PreferenceStore;
import com.mz.platform.util.download.ApiHandler;

import org.json.JSONObject;

/**
 * 未绑定时启动推送，已绑定且已登录时上报绑定信息
 * 
 */
public class PushInitBroadreceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PreferenceStore store = PreferenceStore.getInstance(context);
		// Missing ids default to empty strings; they are only used on the bound path.
		final String appId = store.getString("baidu_push_appid", "");
		final String userId = store.getString("baidu_push_userId", "");
		final String channelId = store.getString("baidu_push_channelId", "");
		
		if (!PushBindHelper.isBound(context)) {
			initPush(context);
		} else {
			if (null != AppState.UserSession) {
				PushMessageHelper.registerPush(context, appId, userId, channelId, new ApiHandler<JSONObject>(context) {
					@Override
					public void onSuccess(JSONObject data) {
						// Success only logs; onError2 below ignores failures.
						Logger.e("PushInitBroadreceiver", "已经启动push功能  userId==>"+userId+"  channelid==>"+channelId);
					}
					@Override
					public void onError2(int statusCode, String errorCode) {
					}
				});
			}
		}
	}

	public static void initPush(final Context context) {
		if (!PushBindHelper.isBound(context)) {
			PushSettings.enableDebugMode(context, false);
			// Binding is asynchronous; its result arrives later in the push receiver's onBind,
			// which saves these ids.
			PushManager.startWork(context.getApplicationContext(), 0,
					PushBindHelper.getMetaData(context, "api_key"));
		}
	}
	
}
