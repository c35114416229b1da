/*
 * Static helpers for the mail-order screens that send requests through NetworkClient and turn JSON
 * responses into typed beans. Each request method picks an endpoint from ApiUrls and chooses GET
 * or POST. It passes the caller's RequestParams and ApiHandler through unchanged and returns
 * whatever String the client's get or post returns. Each parse method takes a raw response string,
 * reads the BaseResponseBean envelope with Gson and returns its Data, or null. getStatusText is
 * independent of the network calls: it turns an order status and action pair into a string
 * resource read through ResUtil.
 */
package com.mz.mall.mine.mailorder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.lang.reflect.Type;
import java.util.List;

import org.json.JSONObject;

public class MailOrderApi {
	/**
	 * GET with no request parameters; the handler receives the result as a JSONObject.
	 */
	public static String requestInitData(Context context,ApiHandler<JSONObject> handler){
		return NetworkClient.getInstance(context).get(ApiUrls.INIT_DATA_URL, handler);
	}
	
	/**
	 * requestType selects the endpoint: 0 gives ORDER_URL, 1 gives ORDER_TYPE_ONE_URL and 2 gives
	 * ORDER_TYPE_TWO_URL. Any other value, for example 5 or -1, hits default and keeps the
	 * ORDER_URL assigned on the next line, so an unknown type still requests ORDER_URL.
	 */
	public static String requestOrderByType(Context context,RequestParams params,int requestType,ApiHandler<JSONObject> handler){
		String url = ApiUrls.ORDER_URL;
		switch (requestType) {
		case 0:
			url = ApiUrls.ORDER_URL;
			break;
		case 1:
			url = ApiUrls.ORDER_TYPE_ONE_URL;
			break;
		case 2:
			url = ApiUrls.ORDER_TYPE_TWO_URL;
			break;
		default:
			break;
		}
		// Every type is sent as a GET, with the caller's params attached.
		return NetworkClient.getInstance(context).get(url, params, handler);
	}
	
	/**
	 * Appeal, process update and return-goods submissions are sent as POST; cancel, courier,
	 * refund detail and delivery below use GET.
	 */
	public static String requestAppeal(Context context,RequestParams params,ApiHandler<JSONObject> handler){
		return NetworkClient.getInstance(context).post(ApiUrls.APPEAL_URL, params, handler);
	}
	
	public static String requestProcessUpdate(Context context,RequestParams params,ApiHandler<JSONObject> handler){
		return NetworkClient.getInstance(context).post(ApiUrls.PROCESS_UPDATE_URL, params, handler);
	}
	
	public static String requestReturnGoods(Context context,RequestParams params,ApiHandler<JSONObject> handler){
		return NetworkClient.getInstance(context).post(ApiUrls.RETURN_GOODS_URL, params, handler);
	}
	
	public static String requestCancel(Context context,RequestParams params,ApiHandler<JSONObject> handler){
		return NetworkClient.getInstance(context).get(ApiUrls.CANCEL_URL, params, handler);
	}
	
	/**
	 * status is a long but the switch runs on its int cast, so only the low 32 bits count. For
	 * example, 4294967297L casts to 1 and selects ORDER_STATUS_ONE_URL, and any value that casts
	 * to something other than 0, 1 or 2 keeps ORDER_STATUS_URL.
	 */
	public static String requestOrderStatus(Context context,RequestParams params,long status,ApiHandler<JSONObject> handler){
		String url =  ApiUrls.ORDER_STATUS_URL;
		switch ((int)status) {
		case 0:
			url = ApiUrls.ORDER_STATUS_URL;
			break;
		case 1:
			url = ApiUrls.ORDER_STATUS_ONE_URL;
			break;
		case 2:
			url = ApiUrls.ORDER_STATUS_TWO_URL;
			break;
		default:
			break;
		}
		// Unlike requestOrderByType, this lookup is sent as a POST.
		return NetworkClient.getInstance(context).post(url, params, handler);
	}
	
	public static String requestCourier(Context context,RequestParams params,ApiHandler<JSONObject> handler){
		return NetworkClient.getInstance(context).get(ApiUrls.COURIER_URL, params, handler);
	}
	
	public static String requestRefundDetail(Context context,RequestParams params,ApiHandler<JSONObject> handler){
		return NetworkClient.getInstance(context).get(ApiUrls.REFUND_DETAIL_URL, params, handler);
	}
	
	public static String requestDelivery(Context context,RequestParams params,ApiHandler<JSONObject> handler){
		return NetworkClient.getInstance(context).get(ApiUrls.DELIVERY_URL, params, handler);
	}
	
	/**
	 * Returns null when Gson yields no envelope, when Data is absent, or when parsing throws. The
	 * exception is printed and swallowed, so callers must null-check rather than catch.
	 */
	public static MailOrderDetailBean parseDetail(String response) {
		MailOrderDetailBean order = null;
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic argument that erasure would drop,
			// so Gson builds Data as a MailOrderDetailBean rather than a generic map.
			Type type = new TypeToken<BaseResponseBean<MailOrderDetailBean>>() {}.getType();
			BaseResponseBean<MailOrderDetailBean> responseBean = gson.fromJson(response, type);
			if (responseBean != null) {
				if (responseBean.Data != null) {
					order = responseBean.Data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return order;
	}
	
	/**
	 * Same envelope-unwrapping pattern as parseDetail, typed for the count bean.
	 */
	public static MailOrderCountBean parseCount(String response) {
		MailOrderCountBean count = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseResponseBean<MailOrderCountBean>>() {}.getType();
			BaseResponseBean<MailOrderCountBean> responseBean = gson.fromJson(response, type);
			if (responseBean != null) {
				if (responseBean.Data != null) {
					count = responseBean.Data;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}
	
	/**
	 * A JSON array in Data comes back as a list, which may be empty, while an absent or null Data
	 * gives null, so callers must handle both an empty list and null.
	 */
	public static List<MailOrderProcessBean> parseProcesses(String response) {
		List<MailOrderProcessBean> processes = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseResponseBean<List<MailOrderProcessBean>>>() {}.getType();
			BaseResponseBean<List<MailOrderProcessBean>> responseBean = gson.fromJson(response, type);
			if (responseBean != null && responseBean.Data != null ) {
				processes = responseBean.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return processes;
	}
	
	/**
	 * Same list-unwrapping pattern as parseProcesses, for appeal records.
	 */
	public static List<MailOrderAppealBean> parseAppeals(String response) {
		List<MailOrderAppealBean> appeals = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseResponseBean<List<MailOrderAppealBean>>>() {}.getType();
			BaseResponseBean<List<MailOrderAppealBean>> responseBean = gson.fromJson(response, type);
			if (responseBean != null && responseBean.Data != null ) {
				appeals = responseBean.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appeals;
	}
	
	/**
	 * Same list-unwrapping pattern, for logistics companies.
	 */
	public static List<MailOrderLogisticsCompanyBean> parseCompanies(String response) {
		List<MailOrderLogisticsCompanyBean> companies = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseResponseBean<List<MailOrderLogisticsCompanyBean>>>() {}.getType();
			BaseResponseBean<List<MailOrderLogisticsCompanyBean>> responseBean = gson.fromJson(response, type);
			if (responseBean != null && responseBean.Data != null ) {
				companies = responseBean.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return companies;
	}
	
	/**
	 * Same list-unwrapping pattern, for return reasons.
	 */
	public static List<MailOrderReturnReasonBean> parseReturnReasons(String response) {
		List<MailOrderReturnReasonBean> reasons = null;
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseResponseBean<List<MailOrderReturnReasonBean>>>() {}.getType();
			BaseResponseBean<List<MailOrderReturnReasonBean>> responseBean = gson.fromJson(response, type);
			if (responseBean != null && responseBean.Data != null ) {
				reasons = responseBean.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return reasons;
	}
	
	// Maps an order status code and its sub-state to the display text
	public static String getStatusText(int orderStatus,int action){
		// R.string.le is both the starting value and the fallback for any unknown status and any
		// action a status does not list. For example, (303, 2) gives rp, (303, 3) gives le and
		// (600, 0) gives le.
		int resId = R.string.le;
		switch (orderStatus) {
		// Status 101 maps only actions 1 and 2; action 0 falls to default and gives le.
		case 101:
			switch (action) {
			case 1:
			case 2:
				resId = R.string.rk;;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		// Status 102 maps only action 0; actions 1 and 2 give le.
		case 102:
			switch (action) {
			case 0:
				resId = R.string.lf;;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 103:
			switch (action) {
			case 0:
				resId = R.string.lg;;
				break;
			case 1:
			case 2:
				resId = R.string.rm;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 201:
			switch (action) {
			case 0:
				resId = R.string.lj;;
				break;
			case 1:
			case 2:
				resId = R.string.rn;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 202:
			switch (action) {
			case 0:
				resId = R.string.lk;;
				break;
			case 1:
			case 2:
				resId = R.string.ro;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 203:
			switch (action) {
			case 0:
				resId = R.string.ll;;
				break;
			case 1:
			case 2:
				resId = R.string.rp;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 204:
			switch (action) {
			case 0:
				resId = R.string.lm;;
				break;
			case 1:
			case 2:
				resId = R.string.rq;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 205:
			switch (action) {
			case 0:
				resId = R.string.ln;;
				break;
			case 1:
			case 2:
				resId = R.string.rr;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		// Statuses 301 to 304 reuse the action 1/2 strings of 201 to 204 (rn, ro, rp, rq) but have
		// their own action 0 strings.
		case 301:
			switch (action) {
			case 0:
				resId = R.string.lr;;
				break;
			case 1:
			case 2:
				resId = R.string.rn;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 302:
			switch (action) {
			case 0:
				resId = R.string.ls;;
				break;
			case 1:
			case 2:
				resId = R.string.ro;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 303:
			switch (action) {
			case 0:
				resId = R.string.lt;;
				break;
			case 1:
			case 2:
				resId = R.string.rp;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 304:
			switch (action) {
			case 0:
				resId = R.string.lu;;
				break;
			case 1:
			case 2:
				resId = R.string.rq;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 401:
			switch (action) {
			case 0:
				resId = R.string.m_;;
				break;
			case 1:
			case 2:
				resId = R.string.rw;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 402:
			switch (action) {
			case 0:
				resId = R.string.ma;;
				break;
			case 1:
			case 2:
				resId = R.string.rx;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 403:
			switch (action) {
			case 0:
				resId = R.string.mc;;
				break;
			case 1:
			case 2:
				resId = R.string.ry;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 404:
			switch (action) {
			case 0:
				resId = R.string.me;;
				break;
			case 1:
			case 2:
				resId = R.string.rz;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 405:
			switch (action) {
			case 0:
				resId = R.string.mf;;
				break;
			case 1:
			case 2:
				resId = R.string.s0;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 501:
			switch (action) {
			case 0:
				resId = R.string.ly;;
				break;
			case 1:
			case 2:
				resId = R.string.s1;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 502:
			switch (action) {
			case 0:
				resId = R.string.lz;;
				break;
			case 1:
			case 2:
				resId = R.string.s2;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 503:
			switch (action) {
			case 0:
				resId = R.string.m0;;
				break;
			case 1:
			case 2:
				resId = R.string.s3;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 504:
			switch (action) {
			case 0:
				resId = R.string.m1;;
				break;
			case 1:
			case 2:
				resId = R.string.s4;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 505:
			switch (action) {
			case 0:
				resId = R.string.m2;;
				break;
			case 1:
			case 2:
				resId = R.string.s5;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 506:
			switch (action) {
			case 0:
				resId = R.string.m3;;
				break;
			case 1:
			case 2:
				resId = R.string.s6;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 507:
			switch (action) {
			case 0:
				resId = R.string.m4;;
				break;
			case 1:
			case 2:
				resId = R.string.s7;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		case 508:
			switch (action) {
			case 0:
				resId = R.string.m5;;
				break;
			case 1:
			case 2:
				resId = R.string.s8;
				break;
			default:
				resId = R.string.le;
				break;
			}
			break;
		default:
			resId = R.string.le;
			break;
		}
		// The text is resolved only after the id is chosen, so each branch just picks a resource
		// id.
		return ResUtil.getString(resId);
	}
	
}
