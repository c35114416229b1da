package com.mz.platform.im.gotye;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.mz.mall.main.MainActivity;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the IM service as the system would: the app's task is on top (the user is in the app), and each start
 * request the app made for GotyeChatService reaches the one running service.
 */
public final class ChatServiceRunner {

	private ServiceController<GotyeChatService> service;

	public ChatServiceRunner() {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName("com.mz.mall", MainActivity.class.getName());
		task.baseActivity = task.topActivity;
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Delivers the app's pending start requests for the chat service; returns the last one's action (null if none). */
	public String run() {
		Application app = RuntimeEnvironment.getApplication();
		String action = null;
		Intent intent;
		while ((intent = Shadows.shadowOf(app).getNextStartedService()) != null) {
			if (GotyeChatService.class.getName().equals(intent.getComponent().getClassName())) {
				if (service == null) {
					service = Robolectric.buildService(GotyeChatService.class, intent).create();
				}
				service.withIntent(intent).startCommand(0, 1);
				action = intent.getAction();
			}
		}
		com.mz.mall.Screens.settle();
		return action;
	}

	public void stop() {
		if (service != null) {
			service.destroy();
		}
	}
}
