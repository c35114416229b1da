// Stand-in for the Baidu push SDK (com.baidu.android.pushservice): binds the app to push. startWork answers with a
// bind result broadcast (PushMessageReceiver.ACTION_RECEIVE, METHOD_BIND) to the app's own package, which its
// PushMessageReceiver turns into onBind: error code 0 with an app id made from the api key and a user id and
// channel id generated once per process, or ERROR_NO_API_KEY without an api key.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;

import java.security.SecureRandom;

public class PushManager {

	public static final int ERROR_NO_API_KEY = 1;

	private static final SecureRandom random = new SecureRandom();
	private static String userId;
	private static String channelId;
	private static long requestCount;

	public static synchronized void startWork(Context context, int loginType, String apiKey) {
		Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_METHOD, PushMessageReceiver.METHOD_BIND);
		intent.putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, String.valueOf(System.currentTimeMillis()) + (++requestCount));
		if (apiKey == null || apiKey.trim().length() == 0) {
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, ERROR_NO_API_KEY);
		} else {
			if (userId == null) {
				userId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
				channelId = String.valueOf(random.nextLong() & Long.MAX_VALUE);
			}
			intent.putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0);
			intent.putExtra(PushMessageReceiver.EXTRA_APP_ID, String.valueOf(apiKey.trim().hashCode() & Integer.MAX_VALUE));
			intent.putExtra(PushMessageReceiver.EXTRA_USER_ID, userId);
			intent.putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId);
		}
		context.sendBroadcast(intent);
	}

	/** Push is never paused in-process, so there is nothing to resume. */
	public static void resumeWork(Context context) {
	}
}
