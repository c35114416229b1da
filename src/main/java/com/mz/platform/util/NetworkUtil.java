/*
 * Reports connectivity from the active network, and returns a device identifier kept in
 * PreferenceStore under KEY_UUID. getUuid reads the stored value first, and only when none is
 * stored does it fall back to ANDROID_ID or a random UUID.
 */
package com.mz.platform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 网络状态与设备标识。
 */
public class NetworkUtil {
    private static final String KEY_UUID = "device_uuid";

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and the absence of an active network both come back as
        // null, which the callers treat as offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /** 当前网络类型：wifi、mobile 或 none */
    @SuppressWarnings("deprecation")
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        // Any connected type other than Wi-Fi, such as Ethernet, is reported as "mobile".
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** 设备标识：ANDROID_ID，取不到时生成一个并保存，之后一直使用它 */
    public static String getUuid(Context context) {
        PreferenceStore store = PreferenceStore.getInstance(context);
        String uuid = store.getString(KEY_UUID, "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (TextUtils.isEmpty(uuid)) {
                // A random UUID with its dashes removed, 32 hex characters, is used when the
                // system returns no ANDROID_ID.
                uuid = UUID.randomUUID().toString().replace("-", "");
            }
            store.putString(KEY_UUID, uuid);
        }
        return uuid;
    }
}
