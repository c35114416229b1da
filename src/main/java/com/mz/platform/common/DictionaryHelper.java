/*
 * Requests a named data dictionary from the server and turns its JSON reply into a list of
 * DictionaryBean, and checks whether an ordered pair of ids appears in a list of id pairs.
 * requestDictionary only starts the call, and the reply reaches the given handler, so the caller
 * passes that reply text to parseDictionary. containsPair relies on sameIds, which compares two
 * pairs by the joined string of their values.
 */
package com.mz.platform.common;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 数据字典客户端
 */
public class DictionaryHelper {


    /** 请求数据字典 **/
    public static String requestDictionary(Context context, String DictionaryCode, ApiHandler<JSONObject> handler) {
        RequestParams elems = new RequestParams();
        elems.put("DictionaryCode", DictionaryCode);
        // Returns whatever NetworkClient.get returns for this request.
        return NetworkClient.getInstance(context).get(ApiUrls.GET_DICTIONARY,
                elems, handler);
    }

    /** 解析数据字典 **/
    public static List<DictionaryBean> parseDictionary(String jsonStr) {

        BaseResponseBean<List<DictionaryBean>> baseResponseBean = new BaseResponseBean<>();
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<BaseResponseBean<List<DictionaryBean>>>() {
            }.getType();
            // Gson returns null for null or empty input, which makes the method return null; if
            // parsing throws, the empty bean made above is kept and its Data is returned.
            baseResponseBean = gson.fromJson(jsonStr, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return baseResponseBean == null ? null : baseResponseBean.Data;
    }
	public static int maxValue= Integer.MAX_VALUE;




    /** 描述 ： 好友权限控制比较方法 **/
	public static boolean containsPair(int outPof, int inPof,
			List<Integer[]> p) {
		// pair1 is [outPof, inPof] in that order, so (3, 12) does not match a stored {12, 3}.
		int pairPofOut = outPof;
		int pairPofInt = inPof;
		List<Integer> pair1 = new ArrayList<Integer>();
		pair1.add(pairPofOut);
		pair1.add(pairPofInt);
		List<Integer> pair2 = new ArrayList<Integer>();
		if (p != null) {
			for (Integer[] pairs : p) {
				// A null entry ends the search with false, even if a later entry would match.
				if (pairs == null) {
					return false;
				}
				pair2.clear();
				// Each value is unboxed, so a null element inside an array throws
				// NullPointerException.
				for (int pair : pairs) {
					pair2.add(pair);
				}
				if (sameIds(pair2, pair1)) {
					pair2.clear();
					pair1.clear();
					return true;
				}
			}
		}
		pair2.clear();
		pair1.clear();
		return false;
	}

	/**
	 * Joins each list as "_a_b" and compares the strings, so [3, 12] gives "_3_12"; order and
	 * element count must both match, and two empty lists give false.
	 */
	private static boolean sameIds(List<Integer> pairs, List<Integer> pair) {
		String strPairs = "";
		String strPair = "";
		for (Integer s : pair) {
			strPairs += "_" + s;
		}
		for (Integer s : pairs) {
			strPair += "_" + s;
		}
		if (TextUtils.isEmpty(strPairs)||TextUtils.isEmpty(strPair)) {
			return false;
		}
		return strPairs.equals(strPair);
	}

}
