/*
 * Static helpers that read device identity and state from Build constants and system services:
 * model, brand, OS and SDK version, available memory and IMEI. Also provides a soft-keyboard hider
 * and an emulator check. A static initializer computes isSpecialDevice once, when the class loads.
 */
package com.mz.platform.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;
import android.view.inputmethod.InputMethodManager;

/**
 * 设备工具类。
 */
public class DeviceInfo {
    /** 是否为型号m353或设备mx3的机型 */
    public static boolean isSpecialDevice = false;

    static {
        // The trimmed model is compared case-insensitively, or else the device name; the flag is
        // set once at class load.
        if (Build.MODEL.trim().toLowerCase().equalsIgnoreCase("m353")
                || Build.DEVICE.equalsIgnoreCase("mx3")) {
            isSpecialDevice = true;
        }
    }

    /**
     * 获取IMEI号，IMEI号是唯一的设备ID <br/>
     * 需要 {@link android.Manifest.permission#READ_PHONE_STATE} 权限
     * 
     * 
     */
    public static String getImei(Context context) {
        TelephonyManager mTm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The result has three states: "" when the service reports no id, null when the id holds
        // any non-digit (e.g. "12AB"), otherwise the digit string.
        String imei = mTm.getDeviceId();
        if (imei == null) {
            imei = "";
        } else if (!imei.matches("[0-9]+")) {
            imei = null;
        }
        return imei;
    }

    /**
     * 获取手机型号，如MI2SC
     * 
     * 
     */
    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * 获取系统版本号字符串，如2.3.3、4.0.3等
     * 
     * 
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * 获取sdk版本
     * 
     * 
     */
    public static int getSdkInt() {
        return Build.VERSION.SDK_INT;
    }

    /** 获取品牌，如“小米” */
    public static String getBrand() {
        return Build.BRAND;
    }

    /** @return 可用系统内存的描述，如“400MB” */
    public static String getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // formatFileSize turns the byte count into a readable size string such as "400 MB".
        return Formatter.formatFileSize(context, mi.availMem);
    }

    public static void hideSoftKeyboard(Context context, IBinder windowToken) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 requests no extra hide options.
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /**
     * 是否模拟器
     * @param context
     * @return
     */
	public static boolean isEmulator(Context context) {
		boolean result = false;
		try {
			// A null context returns false before any check; otherwise only the model names "sdk"
			// and "google_sdk" count as an emulator.
			if (context == null) {
				return result;
			}
			if (Build.MODEL.equals("sdk") || Build.MODEL.equals("google_sdk")) {
				result = true;
			}
		} catch (Exception e) {
		}
		return result;
	}
}
