/*
 * Static, stateless helpers for exchange orders. Each request method picks an endpoint from
 * ApiUrls and sends a GET or POST through the per-context NetworkClient singleton. It returns the
 * String that call gives back and leaves the response to the caller's ApiHandler. A type of 2
 * selects the enterprise variant: it adds OrgCode to the count query and switches the list
 * endpoint. The parse methods take that response as a JSON string, unwrap the Data member of a
 * BaseResponseBean with Gson, and return null when anything fails.
 */
package com.mz.mall.enterprise.exchangeorder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.productdetail.ExchangeAddrBean;
import com.mz.mall.mine.exchangeorder.MyExchangeOrderCountBean;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.util.List;

import org.json.JSONObject;

/**
 * 兑换订单 接口
 *
 */
public class ExchangeOrderApi {

	/**
	 * 卡券兑换订单统计
	 */
	public static String requestOrderCount(Context context, final int type, long orgCode, ApiHandler<JSONObject> handler) {
		// Only type 2 sends OrgCode; for any other type the query goes out with no parameters and
		// orgCode is ignored.
		RequestParams params = new RequestParams();
		if (type == 2) {
			params.put("OrgCode", orgCode);
		}
		return NetworkClient.getInstance(context).get(ApiUrls.EXCHANGE_ORDER_COUNT, params, handler);
	}

	/**
	 * 订单列表
	 */
	public static String requestOrderList(Context context, int type, RequestParams params, ApiHandler<JSONObject> handler) {
		// Any type other than 2, including 1, keeps the default list endpoint; the caller supplies
		// every query parameter.
		String url = ApiUrls.EXCHANGE_ORDER_LIST;
		if (type == 2) {
			url = ApiUrls.ENTERPRISE_EXCHANGE_ORDER_LIST;
		}
		return NetworkClient.getInstance(context).get(url, params, handler);
	}

	/**
	 * 订单详情
	 */
	public static String requestOrderDetail(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).get(ApiUrls.EXCHANGE_ORDER_DETAIL, params, handler);
	}
	
	/**
	 * 商户确认兑换 {OrderCode, AddrCode, ExchangeType 1 scan / 2 code}
	 */
	public static String requestConfirmExchange(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).post(ApiUrls.EXCHANGE_ORDER_CONFIRM, params, handler);
	}

	/**
	 * 添加礼品兑换订单
	 */
	public static String postOrderRequest(Context context, RequestParams params, ApiHandler<JSONObject> handler) {
		return NetworkClient.getInstance(context).post(ApiUrls.ADD_EXCHANGE_ORDER, params, handler);
	}

	public static MyExchangeOrderCountBean parseOrderCount(String response) {
		MyExchangeOrderCountBean dataBean = null;
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic type, so Gson builds the Data
			// bean instead of a plain map.
			BaseResponseBean<MyExchangeOrderCountBean> responseBean = gson.fromJson(response, new TypeToken<BaseResponseBean<MyExchangeOrderCountBean>>() {
			}.getType());
			// Null input, a null body or a missing Data all fall through to null, as does any
			// exception caught below, so callers must null-check the result.
			if (responseBean != null && responseBean.Data != null) {
				dataBean = responseBean.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataBean;
	}

	public static ExchangeOrderDetailBean parseOrderDetail(String response) {
		ExchangeOrderDetailBean dataBean = null;
		try {
			Gson gson = new Gson();
			BaseResponseBean<ExchangeOrderDetailBean> responseBean = gson.fromJson(response, new TypeToken<BaseResponseBean<ExchangeOrderDetailBean>>() {
			}.getType());
			if (responseBean != null && responseBean.Data != null) {
				dataBean = responseBean.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataBean;
	}
	
	public static List<ExchangeAddrBean> parseAddressList(String response) {
		List<ExchangeAddrBean> dataList = null;
		try {
			Gson gson = new Gson();
			// Data is bound as a list of ExchangeAddrBean; an empty JSON array gives an empty
			// list, not null.
			BaseResponseBean<List<ExchangeAddrBean>> responseBean = gson.fromJson(response, new TypeToken<BaseResponseBean<List<ExchangeAddrBean>>>() {
			}.getType());
			if (responseBean != null && responseBean.Data != null) {
				dataList = responseBean.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dataList;
	}

}
