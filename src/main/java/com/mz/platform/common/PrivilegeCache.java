/*
 * Singleton cache that holds the organisation title list, friend privilege id pairs and the friend
 * upper limit, all loaded from the server on demand. Each load method serves cached data unless it
 * is null or reload is true. Otherwise it sends a request, stores the parsed result in the fields
 * on success, and then reports to the callback. Every method is synchronized on the instance, but
 * the response arrives later in the handler, so the lock is not held while the request is pending.
 * Two calls made before the first response both send requests, and the later response overwrites
 * the fields.
 */
package com.mz.platform.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.common.consts.OrgTitleBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全局缓存，主要用于身份信息与权限信息的缓存
 */
public class PrivilegeCache {

	/**
	 * Receives the privilege pair list, which may be null, and the friend limit, or an error code
	 * and message.
	 */
	public static interface PofCallback {
		void onLoaded(List<Integer[]> pofList, int friendUpperLimit);

		void onFailure(int code, String message);
	}

	/**
	 * On success, onOrgTitles is called first and then either onOrgTitle or onFailure.
	 */
	public static interface OrgTitleCallback {
		void onOrgTitles(List<OrgTitleBean> list);

		void onOrgTitle(OrgTitleBean bean);

		void onFailure(int code, String message);
	}

	private static PrivilegeCache instance;

	private List<OrgTitleBean> orgTitles;

	private List<Integer[]> pofList;

	/**
	 * Stays Integer.MAX_VALUE until a FriendUpperLimit item parses; a reload without that item
	 * keeps the earlier value.
	 */
	private int friendUpperLimit = Integer.MAX_VALUE;

	private PrivilegeCache() {
	}

	public static synchronized PrivilegeCache getInstance() {
		if (instance == null) {
			instance = new PrivilegeCache();
		}
		return instance;
	}

	/*----------------------------------- 身份信息 --------------------------------------*/

	/**
	 * 获取身份信息
	 */
	public synchronized void loadOrgTitles(final Context context, final int orgId,
			final OrgTitleCallback callback) {
		loadOrgTitles(context, orgId, false, callback);
	}

	/**
	 * 获取身份信息
	 */
	public synchronized void loadOrgTitles(final Context context, final int orgId,
			boolean reload, final OrgTitleCallback callback) {
		// reload forces a new request even when a cached list exists.
		if (orgTitles == null || reload) {
			requestOrgTitles(context, new ApiHandler<JSONObject>(context) {

				@Override
				public void onSuccess(JSONObject json) {
					// Re-serialises the response for Gson; if parsing fails, orgTitles becomes
					// null and the callback gets failure 1001.
					orgTitles = parseOrgTitles(json.toString());
					notifyOrgTitles(orgId, callback);
				}

				@Override
				public void onError2(int code, String message) {
					if (callback != null) {
						callback.onFailure(code, message);
					}
				}
			});
		} else {
			notifyOrgTitles(orgId, callback);
		}
	}

	private synchronized void notifyOrgTitles(int orgId, OrgTitleCallback callback) {
		if (callback != null) {
			// Code 1001 means that no titles are cached after loading.
			if (orgTitles == null || orgTitles.size() <= 0) {
				callback.onFailure(1001, null);
				return;
			} else {
				// Example: orgId 5 with titles coded 3 and 5 gives onOrgTitles and then onOrgTitle
				// for code 5; orgId 7 gives onOrgTitles and then failure 1002; orgId -1 gives only
				// onOrgTitles.
				callback.onOrgTitles(orgTitles);
				boolean flag = false;
				for (OrgTitleBean bean : orgTitles) {
					if (bean != null && bean.Code == orgId) {
						flag = true;
						callback.onOrgTitle(bean);
						break;
					}
				}
				if (!flag && orgId != -1) {
					callback.onFailure(1002, null);
				}
			}
		}
	}

	private synchronized String requestOrgTitles(Context context, ApiHandler<JSONObject> handler) {

		return NetworkClient.getInstance(context).get(ApiUrls.GET_ORG_TITLES,
				handler);
	}

	private synchronized List<OrgTitleBean> parseOrgTitles(String jsonStr) {
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseResponseBean<List<OrgTitleBean>>>() {
			}.getType();
			BaseResponseBean<List<OrgTitleBean>> orgTitleResult = gson.fromJson(
					jsonStr, type);
			if (orgTitleResult != null) {
				// Gson builds an ArrayList for a List type, so this cast holds; a reply without
				// Data returns null.
				return (ArrayList<OrgTitleBean>) orgTitleResult.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/*----------------------------------- 好友权限 --------------------------------------*/

	public synchronized void loadPof(final Context context, final String dictionaryCode,
			boolean reload, final PofCallback callback) {
		// Uses the same rule as loadOrgTitles: request when nothing is cached or reload is set.
		if (pofList == null || reload) {
			requestPof(context, dictionaryCode, new ApiHandler<JSONObject>(
					context) {

				@Override
				public void onSuccess(JSONObject response) {
					// parsePof overwrites pofList and possibly friendUpperLimit before the
					// callback reads them.
					parsePof(response);
					notifyPof(callback);
				}

				@Override
				public void onError2(int code, String message) {
					if (callback != null) {
						callback.onFailure(code, message);
					}
				}
			});
		} else {
			notifyPof(callback);
		}
	}

	private synchronized void notifyPof(PofCallback callback) {
		if (callback != null) {
			// A missing or unparsable PrivilegeOfFriend item still reaches onLoaded with a null
			// list, not onFailure.
			callback.onLoaded(pofList, friendUpperLimit);
		}
	}

	private synchronized String requestPof(Context context, String dictionaryCode,
			ApiHandler<JSONObject> handler) {
		RequestParams elems = new RequestParams();
		elems.put("DictionaryCode", dictionaryCode);
		return NetworkClient.getInstance(context).get(ApiUrls.GET_DICTIONARY,
				elems, handler);
	}

	private synchronized void parsePof(JSONObject response) {
		JSONArray pofJson = null;
		// Data is expected to be an array of objects with ItemCode and Value; a PrivilegeOfFriend
		// Value is itself a JSON array held in a string.
		JSONArray data = response.optJSONArray("Data");
		if (data != null) {
			for (int i = 0; i < data.length(); i++) {
				JSONObject obj = data.optJSONObject(i);
				String ItemCode = obj.optString("ItemCode");
				if (!TextUtils.isEmpty(ItemCode)) {
					if (ItemCode.equals("PrivilegeOfFriend")) {
						String dataItem = obj.optString("Value");
						try {
							// If several PrivilegeOfFriend items exist, the last one that parses
							// is used.
							pofJson = new JSONArray(dataItem);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else if (ItemCode.equals("FriendUpperLimit")) {
						String dataItem = obj.optString("Value");
						try {
							// A Value that is not an integer leaves the previous limit unchanged.
							friendUpperLimit = Integer.parseInt(dataItem);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		if (pofJson != null) {
			List<Integer[]> datas = new ArrayList<Integer[]>();
			for (int i = 0; i < pofJson.length(); i++) {
				JSONObject tempJson = pofJson.optJSONObject(i);
				JSONArray pofId = tempJson.optJSONArray("Pof");
				if (pofId != null) {
					// Each pair is expected as {"Pof":[a,b]}, giving {a, b}; a shorter array
					// leaves null in the unset slot, and a non-numeric element becomes 0 through
					// optInt.
					Integer[] pofs = new Integer[2];
					for (int j = 0; j < pofId.length(); j++) {
						pofs[j] = pofId.optInt(j);
					}
					datas.add(pofs);
				}
			}
			// The list is replaced, not changed in place, so a list handed to earlier callbacks
			// keeps its old contents.
			pofList = datas;
		} else {
			pofList = null;
		}
	}

}
