package com.mz.mall.main.mine;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;

import org.json.JSONObject;

import java.lang.reflect.Type;

public class MineInfoParser {

	/**
	 * 获取个人信息
	 */
	public static void fetchMineInfo(Context context,
			ApiHandler<JSONObject> apiHandler) {
		NetworkClient client = NetworkClient.getInstance(context);
		client.get(ApiUrls.MINE_INFO_URL, apiHandler);
	}

	/**
	 * Returns null for empty input. On a parse failure it returns whatever bean was reached, which
	 * is null if Data was never read. As a side effect it copies OrgTitle into
	 * AppState.UserSession.
	 */
	public static MineInfoBean parseMineInfo(String json) {
		if (!TextUtils.isEmpty(json)) {
			MineInfoBean bean = null;
			try {
				Gson gson = new Gson();
				// The anonymous TypeToken keeps the generic type that erasure would lose, so Data
				// is parsed as MineInfoBean.
				Type type = new TypeToken<BaseResponseBean<MineInfoBean>>() {
				}.getType();
				BaseResponseBean<MineInfoBean> response = gson.fromJson(json,
						type);
				if (response != null) {
					bean = response.Data;
					AppState.UserSession.OrgTitle = bean.OrgTitle;
					return bean;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return bean;
			}
		}
		return null;
	}
}
