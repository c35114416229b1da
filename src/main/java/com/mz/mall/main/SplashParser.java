package com.mz.mall.main;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.mz.platform.util.StorageUtil;

/**
 * 读取首页为下次启动缓存的闪屏数据（UserFragment 以 JSON 写在 StorageUtil.getSplashScreenKey() 下）。
 */
public class SplashParser {

	/**
	 * 没有缓存或无法解析时返回 null。
	 */
	public static SplashScreenBean parseSplash(String path) {
		String json = StorageUtil.readFile(path);
		if (TextUtils.isEmpty(json))
			return null;
		try {
			return new Gson().fromJson(json, SplashScreenBean.class);
		} catch (Exception e) {
			return null;
		}
	}
}
