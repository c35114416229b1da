// Stand-in for ShareSDK (cn.sharesdk.framework): hands out the share platforms by name.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashMap;

import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {

	private static final HashMap<String, Platform> platforms = new HashMap<String, Platform>();

	/**
	 * initSDK does nothing in this stub, unlike ShareSDK, which sets up the SDK.
	 */
	public static void initSDK(Context context) {
	}

	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			platform = WechatMoments.NAME.equals(name) ? new WechatMoments() : new Platform(name);
			platforms.put(name, platform);
		}
		return platform;
	}
}
