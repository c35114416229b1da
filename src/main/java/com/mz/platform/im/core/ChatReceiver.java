/*
 * On every broadcast delivered to it, reads the saved login info through ImUtils and starts the
 * login service again with that user name and password.
 */
package com.mz.platform.im.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mz.platform.im.support.ImUtils;

/**
 * 聊天相关模块的Intent接收器，　收到广播时读取保存的登录信息，　重新启动
 * 聊天服务，　并重新进行登录
 *
 */
public class ChatReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AccountInfo account = ImUtils.getLoginInfo(context);
		ImUtils.startLoginService(context, account.userName, account.userPswd);
	}

}
