package com.mz.mall.mine.messagecenter;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import org.json.JSONObject;

/**
 * Static wrappers around NetworkClient. Each request returns the value from client.get or
 * client.post, which callers pass on to their progress display.
 */
public class MessageCenterApi {
	public static String requestCount(Context context, ApiHandler<JSONObject> handler) {
		NetworkClient client = NetworkClient.getInstance(context);
		return client.get(ApiUrls.MESSAGE_COUNT, handler);
	}

	/**
	 * Returns null for empty data, JSON that fails to parse, or a response without Data. Callers
	 * must check for null.
	 */
	public static CountBean parseCount(String data) {
		BaseResponseBean<CountBean> resp = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				Gson gson = new Gson();
				// The TypeToken keeps the generic argument, so Gson builds a CountBean for Data.
				resp = gson.fromJson(data, new TypeToken<BaseResponseBean<CountBean>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (resp != null ? resp.Data : null);
	}

	public static String requestSummary(Context context, ApiHandler<JSONObject> handler) {
		NetworkClient client = NetworkClient.getInstance(context);
		return client.get(ApiUrls.MESSAGE_SUMMARY, handler);
	}

	/**
	 * Follows the same null rules as parseCount, and applySummary ignores a null result.
	 */
	public static SummaryBean parseSummary(String data) {
		BaseResponseBean<SummaryBean> resp = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				Gson gson = new Gson();
				resp = gson.fromJson(data, new TypeToken<BaseResponseBean<SummaryBean>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (resp != null ? resp.Data : null);
	}

	/**
	 * params carry "TypeList", a JSON array of summary types to mark as read.
	 */
	public static String markTypesRead(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		NetworkClient client = NetworkClient.getInstance(context);
		return client.post(ApiUrls.MARK_TYPES_READ, params, handler);
	}

	public static String loadTypeMessages(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		NetworkClient client = NetworkClient.getInstance(context);
		return client.post(ApiUrls.TYPE_MESSAGES, params, handler);
	}
}
