// Stand-in for ShareSDK (cn.sharesdk.framework): a share target. There is no third-party app to hand the content
// to in-process, so share() takes the content and reports success to the listener at once.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		if (listener == null) {
			return;
		}
		if (params == null) {
			listener.onError(this, ACTION_SHARE, new IllegalArgumentException("no share params"));
			return;
		}
		listener.onComplete(this, ACTION_SHARE, new HashMap<String, Object>());
	}

	public static class ShareParams {
	}
}
