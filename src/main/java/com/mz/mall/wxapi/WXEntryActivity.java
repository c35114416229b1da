/*
 * A WeChat callback activity built on ShareSDK's handler base class. Both message hooks are empty,
 * so incoming WeChat requests and messages are ignored.
 */
package com.mz.mall.wxapi;

import cn.sharesdk.wechat.utils.WXMediaMessage;
import cn.sharesdk.wechat.utils.WechatHandlerActivity;

/**
 * 使用ShareSDK分享微信,这个Activity类必须放到包名为<主包名>.wxapi下面，就是wxapi目录需新建
 *
 */
public class WXEntryActivity extends WechatHandlerActivity {

	@Override
	public void onGetMessageFromWXReq(WXMediaMessage resq) {
		// 从微信发送过来的请求消息，无需关心
	}

	@Override
	public void onShowMessageFromWXReq(WXMediaMessage msg) {
		// 从微信发送过来的消息内容
	}
}
