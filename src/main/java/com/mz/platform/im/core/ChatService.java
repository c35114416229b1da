/*
 * Runs the chat connection as an Android service that is started, never bound, and posts message
 * notifications. onCreate seeds a notification id counter and then calls the subclass's
 * initialize; onDestroy clears the shared notification table before calling release. A LOGIN
 * intent logs in with the user name and password extras, reloads the friend message filter into
 * AppState from a file cache and then from the network, and saves the credentials; a RELOGIN
 * intent reconnects. Subclasses call notifyMessage, which keeps at most three notifications, one
 * per sender name, in a static table keyed by notification id, replacing that sender's previous
 * notification or evicting the first entry.
 */
package com.mz.platform.im.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.util.SparseArray;

import com.mz.mall.config.AppState;
import com.mz.mall.main.GuidActivity;
import com.mz.mall.mine.friendchat.FriendsBusiness;
import com.mz.mall.mine.friendchat.FriendsChatActivity;
import com.mz.mall.mine.friendchat.FriendsMsgFilterBean;
import com.mz.platform.im.support.ChatNotifier;
import com.mz.platform.im.support.ImUtils;
import com.mz.platform.util.Logger;
import com.mz.platform.util.StorageUtil;
import com.mz.platform.util.download.ApiHandler;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

public abstract class ChatService extends Service {
    protected final String logTag = "ChatService";
    protected ChatListener listener;
    // 按通知时间排序的ID队列，最多同时显示３条通知
    private static SparseArray<String> activeNotifications;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is driven only through start
        // intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.d(logTag, "onCreate");
        // The counter is seeded before the subclass's initialize runs, so any notification posted
        // from there already draws ids from it.
        initNotifyId();
        initialize();
    }

    // 随机一个初始值，　只需要保证在本次运行范围内通知ID不重复就可以，　循环到int最大值后会出现负数
    private void initNotifyId() {
        // nextInt(Integer.MAX_VALUE) yields a value from 0 to Integer.MAX_VALUE - 1, so the
        // counter always starts non-negative.
        nextNotifyId = new Random().nextInt(Integer.MAX_VALUE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.d(logTag, "onStartCommand");
        // A null intent, or an action other than LOGIN and RELOGIN, does nothing beyond the base
        // call.
        if (intent != null) {
            if ("com.mz.platform.im.action.LOGIN".equals(intent.getAction())) {
                String loginName = intent.getStringExtra("user_name");
                String password = intent.getStringExtra("user_pwd");
                // 登录用户聊天服务器．　并保存登录密码，　供自动重连时使用
                login2(this, loginName, password);
                // Skipped entirely when AppState.UserSession is null.
                refreshFriendMsgFilter(this);
                // Saves the same extras that login2 received; if an extra is absent from the
                // intent, all three calls receive null for it.
                saveCredentials(loginName, password);
            } else if ("com.mz.platform.im.action.RELOGIN".equals(intent.getAction())) {
                reconnect(this);
            }
        }
        return super.onStartCommand(intent, START_STICKY, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.d(logTag, "onDestroy");
        // Clearing the static table means a later service instance starts with no remembered
        // notifications; notifyMessage recreates the table on demand.
        activeNotifications = null;
        release();
    }

    private static void refreshFriendMsgFilter(Context context) {
        if (AppState.UserSession != null) {
            // 尝试从文件缓存中获取过滤设置
            final String cacheKey = StorageUtil.getCachePath() + "cache_friend_msg_filter"
                    + AppState.UserSession.UserCode;
            // The cache path is the cache directory plus a fixed name plus the signed-in UserCode,
            // so each user has separate cached filter data. The cache is parsed first so that
            // AppState holds a filter before the network reply arrives.
            String result = StorageUtil.readFile(cacheKey).trim();
            AppState.friendMsgFilter = buildFilterMap(FriendsBusiness.loadMessageFilter(result));
            // On success, the raw JSON replaces the cache and the filter is rebuilt from it. Both
            // success and error call ChatNotifier's notifyRefresh, so a refresh is signalled
            // either way.
            FriendsBusiness.requestFriendList(context, new ApiHandler<JSONObject>(context) {
                @Override
                public void onSuccess(JSONObject result) {
                    // 存到缓存中
                    StorageUtil.writeFile(result.toString(), cacheKey);
                    AppState.friendMsgFilter = buildFilterMap(FriendsBusiness.loadMessageFilter(result.toString()));
                    ChatNotifier.getInstance().notifyRefresh();
                }

                @Override
                public void onError2(int code, String msg) {
                    ChatNotifier.getInstance().notifyRefresh();
                }
            });
        }
    }

    private static LongSparseArray<Integer> buildFilterMap(ArrayList<FriendsMsgFilterBean> list) {
        LongSparseArray<Integer> map = new LongSparseArray<Integer>();
        // A null list yields an empty map, and null entries are skipped. A repeated UserCode keeps
        // the later FilterType, because append falls back to put for a key that is not above the
        // last key.
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                FriendsMsgFilterBean filterBean = list.get(i);
                if (filterBean != null)
                    map.append(filterBean.UserCode, filterBean.FilterType);
            }
        }
        return map;
    }

    /**
     * 与服务器建立连接（默认为第一次打开聊天界面时）
     *
     * @param context
     * @param loginName
     * @param password
     */
    public abstract void login2(Context context, String loginName, String password);

    /**
     * 重新连接聊天服务器（当意外断开连接时）
     *
     * @param context
     */
    public abstract void reconnect(Context context);

    /**
     * 保存聊天服务器连接凭证，　供自动重连时使用
     *
     * @param loginName
     * @param password
     */
    public abstract void saveCredentials(String loginName, String password);

    /**
     * 服务进行初始化工作，　只会在创建服务时调用一次
     */
    public abstract void initialize();

    /**
     * 释放服务所开辟的资源，　只会在服务destroy时调用一次
     */
    public abstract void release();

    // 当前服务的下一条通知的ID
    private int nextNotifyId;

    /**
     * 生成下一条通知的ID
     */
    private int generateNotifyId() {
        // Requires activeNotifications to exist already, which notifyMessage guarantees. The
        // method tries at most three consecutive counter values and returns the first one not
        // already a key. For example, with the counter at 10 and keys 10 and 11 in use, it returns
        // 12 and leaves the counter at 13.
        int notifyId = -1;
        for (int i = 0; i < 3; i++) {
            notifyId = nextNotifyId++;
            boolean distinct = true;
            for (int j = 0; j < activeNotifications.size(); j++) {
                if (activeNotifications.keyAt(j) == notifyId) {
                    distinct = false;
                    break;
                }
            }
            if (distinct)
                return notifyId;
        }
        // 连续3次都与已有通知重复时，　改用随机ID
        notifyId = new Random().nextInt(Integer.MAX_VALUE);
        return notifyId;
    }

    /**
     * 显示收到消息的通知
     *
     * @param icon         显示的图标
     * @param tickerText   在屏幕顶部显示的文本
     * @param contentText
     * @param sender       发送者
     * @param receiver     接收者
     */
    protected void notifyMessage(int icon, String tickerText, String contentText, ChatUser sender, ChatUser receiver) {
        // The sender's name is the stored value, so all messages from one sender share a single
        // notification slot.
        String username = sender.getName();
        // 最多只显示3条通知
        if (activeNotifications == null)
            activeNotifications = new SparseArray<String>();
        boolean isNew = true;
        int oldId = -1;
        // If this sender already has a notification, its entry is removed and its id becomes
        // oldId. That notification is then cancelled, and the sender's new entry moves to the end.
        for (int i = 0; i < activeNotifications.size(); i++) {
            if (TextUtils.equals(activeNotifications.valueAt(i), username)) {
                isNew = false;
                oldId = activeNotifications.keyAt(i);
                activeNotifications.removeAt(i);
                break;
            }
        }
        // 删除最前面的通知，　在队列最后补充新通知
        if (isNew && activeNotifications.size() >= 3) {
            oldId = activeNotifications.keyAt(0);
            activeNotifications.removeAt(0);
        }
        // oldId stays -1 when neither the same-sender branch nor the eviction branch ran.
        activeNotifications.append(generateNotifyId(), username);
        int nowId = activeNotifications.keyAt(activeNotifications.size() - 1);
        postNotification(nowId, oldId, icon, tickerText, contentText, sender, receiver);
    }

    /**
     * 发送通知到通知栏
     */
    @SuppressWarnings("deprecation")
    protected void postNotification(int notifyId, int oldId, int icon, String tickerText, String contentText,
                                    ChatUser sender, ChatUser receiver) {
        try {
            // Nothing is posted when contentText is empty or when the top package reported by
            // ImUtils is this app.
            if (!TextUtils.isEmpty(contentText) && !ImUtils.getTopPackageName(this).equals(getPackageName())) {
                Intent intent;
                // app正在运行，　则直接打开到指定的聊天窗口
                if (ImUtils.isAppRunning(this, getPackageName())) {
                    intent = new Intent(this, FriendsChatActivity.class).putExtra("target_user", sender).setFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else {
                    // 否则，　回到GuidActivity, 通知GuidActivity跳转到好友列表界面并打开聊天窗口
                    intent = new Intent(this, GuidActivity.class).putExtra("notify_sender", sender).putExtra(
                            "notify_receiver", receiver);
                }
                // The notification id is the request code, so each shown notification keeps its own
                // PendingIntent and extras.
                PendingIntent contentIntent = PendingIntent.getActivity(this, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                Notification notification;
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				/* -----------------发布通知： */
                // 拿掉之前已发的通知, 然后发布新的
                notificationManager.cancel(notifyId);
                // The replaced or evicted notification is cancelled too, unless its id equals the
                // one about to be posted.
                if (notifyId != oldId)
                    notificationManager.cancel(oldId);
                // 版本4.0以上
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    Notification.Builder builder = new Notification.Builder(this).setContentTitle(tickerText)
                            .setContentText(contentText).setSmallIcon(icon);
                    builder.setContentIntent(contentIntent);
                    // Notification.Builder.build() needs API 16, so API 14 and 15 use the older
                    // getNotification().
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        notification = builder.getNotification();
                    } else {
                        notification = builder.build();
                    }
                } else {
                    // 版本4.0以下
                    notification = new Notification(icon, contentText, System.currentTimeMillis());
                    // Before API 14, the deprecated constructor and setLatestEventInfo build the
                    // notification; this is why the method suppresses deprecation warnings.
                    notification.setLatestEventInfo(this, tickerText, contentText, contentIntent);
                }
                // FLAG_AUTO_CANCEL removes the notification when the user taps it.
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notifyId, notification);
            }
        } catch (Exception e) {
            // Any exception while building or posting is only logged with its message, so a failed
            // notification does not propagate to the caller.
            Logger.d(logTag, e.getMessage());
        }
    }
}
