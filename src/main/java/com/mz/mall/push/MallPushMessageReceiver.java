package com.mz.mall.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.mz.mall.main.GuidActivity;
import com.mz.platform.base.BaseActivity;
import com.mz.platform.util.Logger;
import com.mz.platform.util.PreferenceStore;

import java.util.List;

/**
 * Receives Baidu push SDK callbacks: bind and unbind results, pass-through messages, notification
 * arrival and click, and tag operations.
 */
public class MallPushMessageReceiver extends PushMessageReceiver {

    /** 日志打印TAG */
    public static final String TAG = MallPushMessageReceiver.class.getSimpleName();

    /**
     * 调用PushManager.startWork后，sdk将对push
     * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
     * 绑定成功且尚未绑定过时，保存appid、user id和channel id并发送绑定广播。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param errorCode
     *            绑定接口返回值，0 - 成功
     * @param appid
     *            应用id
     * @param userId
     *            应用user id
     * @param channelId
     *            应用channel id
     * @param requestId
     *            向服务端发起的请求id
     */
    @Override
    public void onBind(Context context, int errorCode, String appid,
            String userId, String channelId, String requestId) {
        String responseString = "onBind errorCode=" + errorCode + " appid="
                + appid + " userId=" + userId + " channelId=" + channelId
                + " requestId=" + requestId;
        Logger.d(TAG, responseString);

        // The bound flag makes saving and the broadcast happen once per binding. Later successful
        // onBind calls are ignored until onUnbind clears the flag. A failed bind leaves the flag
        // unset, so initPush will try to bind again.
        if (errorCode == 0 && !PushBindHelper.isBound(context)) {
            PushBindHelper.setBound(context, true);
            PreferenceStore store = PreferenceStore.getInstance(context);
            store.putString("baidu_push_appid", appid);
            store.putString("baidu_push_userId", userId);
            store.putString("baidu_push_channelId", channelId);


            // The ids are stored before this broadcast, so a receiver of it can read them from
            // PreferenceStore.
            context.sendBroadcast(new Intent("com.mz.mall.push.broadcast"));
        }

    }

    /**
     * 接收透传消息的函数，这里只打印日志。
     * 
     * @param context
     *            BroadcastReceiver的执行Context
     * @param message
     *            消息内容
     * @param customContentString
     *            自定义内容
     */
    @Override
    public void onMessage(Context context, String message,
            String customContentString) {
        Logger.verbose(TAG, "msg==>" +message);
        Logger.verbose(TAG, "customContentString==>" + customContentString);
    }

    /**
     * 接收通知到达的函数，这里只打印日志。
     * 
     * @param context
     *            BroadcastReceiver执行的Context
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title,
            String description, String customContentString) {
        Logger.verbose(TAG, "customContentString onNotificationArrived ==>"
                + customContentString);
    }

    /**
     * 接收通知点击的函数，解析自定义内容后进行路由。
     * 
     * @param context
     *            BroadcastReceiver执行的Context
     * @param title
     *            推送的通知的标题
     * @param description
     *            推送的通知的描述
     * @param customContentString
     *            自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title,
            String description, String customContentString) {
        Logger.verbose(TAG, "customContentString onNotificationClicked==>"
                + customContentString);
        // A null or unparsable payload gives a null PushBean, handled in routeNotification.
        PushBean push = PushMessageHelper.parsePushBean(customContentString);
        routeNotification(context, push);
    }

    /**
     * 针对通知的路由
     * @param context
     * @param push
     */
	private void routeNotification(final Context context, final PushBean push) {
		Intent intent = new Intent();
        if (push != null) {
            if (BaseActivity.hasActivityExist()) {
                // 应用已有页面时，延迟处理
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    	PushMessageHelper.reportMessageRead(context, push.MsgId);
                    }
                }, 1000);
            } else {
            	intent.setClass(context, GuidActivity.class);
            	// NEW_TASK is required to start an activity from a receiver context.
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("notificationMsgId", push.MsgId);
                context.startActivity(intent);
            }
        } else {
            if (!BaseActivity.hasActivityExist()) {
                intent.setClass(context, GuidActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
	}

    /**
     * setTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            设置成功的tag
     * @param failTags
     *            设置失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onSetTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {

    }

    /**
     * delTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param successTags
     *            成功删除的tag
     * @param failTags
     *            删除失败的tag
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onDelTags(Context context, int errorCode,
            List<String> successTags, List<String> failTags, String requestId) {

    }

    /**
     * listTags() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码
     * @param tags
     *            当前应用设置的所有tag。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onListTags(Context context, int errorCode, List<String> tags,
            String requestId) {

    }

    /**
     * PushManager.stopWork() 的回调函数。
     * 
     * @param context
     *            上下文
     * @param errorCode
     *            错误码。0表示从云推送解绑定成功；非0表示失败。
     * @param requestId
     *            分配给对云推送的请求的id
     */
    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        String responseString = "onUnbind errorCode=" + errorCode
                + " requestId = " + requestId;
        Log.d(TAG, responseString);

        // 解绑定成功，设置未绑定flag，
        if (errorCode == 0) {
            PushBindHelper.setBound(context, false);
        }

    }

}
