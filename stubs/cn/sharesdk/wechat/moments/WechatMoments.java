// Stand-in for ShareSDK's WeChat Moments platform (cn.sharesdk.wechat.moments).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {

	public static final String NAME = "WechatMoments";

	public WechatMoments() {
		super(NAME);
	}

	public static class ShareParams extends Platform.ShareParams {
		public String title;
		public String text;
		public String url;
		public String imageUrl;
		public int shareType;
	}
}
