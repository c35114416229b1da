/*
 * Fetches the current user's profile and passes the response to MineInfoParser.parseMineInfo,
 * discarding its return value. Request errors are ignored, so a failed fetch leaves any earlier
 * info unchanged.
 */
package com.mz.mall.main;

import android.content.Context;

import com.mz.mall.main.mine.MineInfoParser;
import com.mz.platform.util.download.ApiHandler;

import org.json.JSONObject;

public class UserInfoLoader {
	
	public static void loadUserInfo(Context context) {
		MineInfoParser.fetchMineInfo(context, new ApiHandler<JSONObject>(context) {

			@Override
			public void onSuccess(JSONObject content) {
				MineInfoParser.parseMineInfo(content.toString());
			}

			@Override
			public void onError2(int errorCode, String errorMsg) {}
		});
	}
}
