/*
 * Static helpers for the balance screen. One starts the GET request to the balance URL and returns
 * the value of NetworkClient.get. The other turns a response string, from the network or from the
 * cache, into the balance bean.
 */
package com.mz.mall.mine.trading;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;

import org.json.JSONObject;

/**
 * 易道RequestApi类
 *
 */
public class MyTradingCurrencyApi {
	
	/**
	 * 获取易道余额信息
	 * @param context
	 * @param handler
	 */
	public static String fetchBalance(Context context, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).get(ApiUrls.MY_TRADING_CURRENCY_URL, handler);
	}
	
	/**
	 * JSON字符串转MyTradingCurrencyBean
	 * @param jsonStr
	 * @return
	 */
	public static MyTradingCurrencyBean parseBalance(String jsonStr){
		// Returns null for empty input, for a Gson parse error (which is caught and printed), or
		// for a response without Data, so callers must check for null.
		MyTradingCurrencyBean bean = null;
		if(!TextUtils.isEmpty(jsonStr)){
			try {
				Gson gson = new Gson();
				BaseResponseBean<MyTradingCurrencyBean> responseBean = gson.fromJson(jsonStr, new TypeToken<BaseResponseBean<MyTradingCurrencyBean>>(){}.getType());
				bean = (responseBean!=null && responseBean.Data != null)? responseBean.Data : null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean;
	}
	
}
