/*
 * Builds and posts collect requests: either a single Code/Type pair to one endpoint, or an Items
 * JSON array to another.
 */
package com.mz.mall.mine.collectads;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvertCollectRequest extends ApiHelper {

	// single: send Code/Type directly; otherwise send an "Items" array
	public static String requestCollect(Context context, long Code, int Type,
			List<Items> items, boolean single, ApiHandler<JSONObject> apiHandler) {
		RequestParams requestParams = new RequestParams();
		if (single) {
			requestParams.put("Code", Code);
			requestParams.put("Type", Type);
		} else {
			List<Items> temp = new ArrayList<Items>();
			// A null or empty list falls back to one entry built from Code and Type, e.g. Code 0
			// and Type 0 give a single zeroed entry.
			if (items == null || items.size() <= 0) {
				Items bean1 = new Items();
				bean1.Code = Code;
				bean1.Type = Type;
				temp.add(bean1);
			} else {
				temp.addAll(items);
			}
			requestParams.put("Items", toJsonArray(temp));
		}
		// Returns the post's result string, which the fragment hands to showProgress.
		return NetworkClient.getInstance(context).post(
				single ? ApiUrls.COLLECT_SINGLE_URL : ApiUrls.COLLECT_ITEMS_URL, requestParams,
				apiHandler);
	}

	/**
	 * Serializes with Gson, then reparses the text into a JSONArray. A parse failure returns null.
	 */
	public static JSONArray toJsonArray(List<Items> list) {
		JSONArray jsonArray = null;
		try {
			Gson gson = new Gson();
			jsonArray = new JSONArray(gson.toJson(list,
					new TypeToken<ArrayList<Items>>() {
					}.getType()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonArray;
	}
}
