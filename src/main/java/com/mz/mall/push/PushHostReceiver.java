/*
 * Starts PushHostService for any broadcast delivered here, logging its action; if the service
 * already runs, the start only reaches its onStart again.
 */
package com.mz.mall.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mz.platform.util.Logger;

/**
 * 收到广播后启动推送后台服务
 * 
 */
public class PushHostReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.warn("BootReceiver", "action ==>"+intent.getAction());
		Intent start = new Intent(context, PushHostService.class);
		context.startService(start);
	}
}
