// Stand-in for Tencent MTA analytics (com.tencent.stat): accepts page and account reports; nothing is sent anywhere.
package com.tencent.stat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void reportQQ(Context context, String qq) {
	}
}
