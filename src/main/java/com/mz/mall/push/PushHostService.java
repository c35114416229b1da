/*
 * Keeps Baidu push work resumed and the IM login service alive in the background. Every start
 * command runs onStart, which resumes push and, when the chat service is not running and stored
 * login info exists, starts login again. The first onStart registers screen on/off and time
 * tick/changed receivers. Each such broadcast posts a restart 500 ms later on the handler made in
 * onCreate, so onStart repeats. onDestroy unregisters both receivers and starts the service again.
 */
package com.mz.mall.push;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import com.baidu.android.pushservice.PushManager;
import com.mz.platform.im.core.AccountInfo;
import com.mz.platform.im.gotye.GotyeChatService;
import com.mz.platform.im.support.ImUtils;
import com.mz.platform.util.Logger;

/**
 * 推送后台服务,退出应用程序后,后台继续运行
 */
public class PushHostService extends Service {

	private Handler handler;

	private final String tag = "PushHostService";

	private boolean receiversRegistered = false;

	/**
	 * Posted 500 ms after screen or time broadcasts. Each startService call reaches onStart again,
	 * which resumes push; the receivers are registered only once per service instance.
	 */
	private Runnable restartRunnable = new Runnable() {
		public void run() {
			Logger.info("PushHostService", "start service again");
			Intent stub = new Intent(PushHostService.this, PushHostService.class);
			startService(stub);
		}
	};

	private BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.postDelayed(restartRunnable, 500);
		}
	};
	
	private BroadcastReceiver timeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			handler.postDelayed(restartRunnable, 500);
		}
	};
	
	 
	@Override
	public IBinder onBind(Intent intent) {
		// Start-only service; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.info(tag, "oncreate");
		// The handler must exist before onStart registers the receivers whose callbacks post to
		// it.
		handler = new Handler();
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.warn(tag, "onStartCommand");
		flags = START_STICKY;
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onStart(Intent intent, int startId) {
		Logger.warn(tag, "start");
		super.onStart(intent, startId);
		if (!receiversRegistered) {
		receiversRegistered = true;
		IntentFilter screenFilter = new IntentFilter();
		screenFilter.addAction(Intent.ACTION_SCREEN_ON);
		screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenFilter);
		
		IntentFilter timeFilter = new IntentFilter();
		timeFilter.addAction(Intent.ACTION_TIME_TICK);
		timeFilter.addAction(Intent.ACTION_TIME_CHANGED);
		registerReceiver(timeReceiver, timeFilter);
		}
		
		PushManager.resumeWork(getApplicationContext());
		// Login restarts only when stored account info exists; with none, only push is resumed.
		if(!ImUtils.isServiceRunning(this, GotyeChatService.class.getName())){
			AccountInfo acc = ImUtils.getLoginInfo(this);
			if(acc != null){
				ImUtils.startLoginService(this, acc.userName, acc.userPswd);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(screenReceiver);
		unregisterReceiver(timeReceiver);
		Intent start = new Intent(this, PushHostService.class);
		// Starting itself right after destruction brings up a fresh instance, whose
		// receiversRegistered starts out false again.
		startService(start);
	}

}
