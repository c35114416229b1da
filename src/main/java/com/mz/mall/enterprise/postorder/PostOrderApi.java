/*
 * Builds the network requests for post orders and parses their JSON replies. Each request method
 * picks between two endpoint sets by the static type, sends through the NetworkClient singleton,
 * and returns whatever that client's get or post returns. The matching parse methods read the
 * reply as a BaseResponseBean wrapper with Gson and hand back only its Data. Because type and
 * orgCode are static and shared by every call, setType (and setOrgCode for type 2) must run before
 * any request. While type is still its default of 0, no case matches.
 */
package com.mz.mall.enterprise.postorder;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class PostOrderApi extends ApiHelper {

	// 1 and 2 select the two endpoint sets; type 2 also sends the OrgCode
	private static int type;
	/**
	 * Boxed into the request parameters as "OrgCode", and read only by fetchOrderCount and
	 * requestOrderSummary when type is 2.
	 */
	private static long orgCode;

	public static void setType(int type) {
		PostOrderApi.type = type;
	}

	public static void setOrgCode(long orgCode) {
		PostOrderApi.orgCode = orgCode;
	}

	public static String fetchOrderCount(Context context,
			ApiHandler<JSONObject> handler) {
		// Stays the empty string when type is neither 1 nor 2, because no request is sent then.
		String result = "";
		switch (type) {
		case 1:
			String postVendorUrl = ApiUrls.POST_ORDER_COUNT;
			result = NetworkClient.getInstance(context).get(postVendorUrl,
					handler);
			break;
		case 2:
			RequestParams params = new RequestParams();
			// For example, with type 2 and orgCode 42, this sends a GET to ORG_POST_ORDER_COUNT
			// with OrgCode=42 in the parameters.
			params.put("OrgCode", Long.valueOf(orgCode));
			String postExportUrl = ApiUrls.ORG_POST_ORDER_COUNT;
			result = NetworkClient.getInstance(context).get(postExportUrl,
					params, handler);
			break;
		}
		return result;
	}

	/**
	 * Returns null for a null or empty string, and for any reply Gson fails to parse, since the
	 * exception is only printed. A reply that parses but has no Data also yields null, so callers
	 * must null-check the result.
	 */
	public static PostOrderCountBean parseOrderCount(String json) {
		BaseResponseBean<PostOrderCountBean> bean = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				Gson gson = new Gson();
				bean = gson
						.fromJson(
								json,
								new TypeToken<BaseResponseBean<PostOrderCountBean>>() {
								}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean == null ? null : bean.Data;
	}

	/**
	 * For type 2 this adds OrgCode to the caller's own params object, so params must be non-null
	 * and will carry OrgCode after the call.
	 */
	public static String requestOrderSummary(Context context,
			RequestParams params, ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_SUMMARY;
			break;
		case 2:
			params.put("OrgCode", Long.valueOf(orgCode));
			url = ApiUrls.ORG_POST_ORDER_SUMMARY;
			break;
		}
		// If type is neither 1 nor 2, url is still null when it is passed here.
		return NetworkClient.getInstance(context).get(url, params, handler);
	}

	public static ArrayList<PostOrderSummaryBean> parseOrderSummaries(
			String json) {
		BaseResponseBean<ArrayList<PostOrderSummaryBean>> bean = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				Gson gson = new Gson();
				bean = gson
						.fromJson(
								json,
								new TypeToken<BaseResponseBean<ArrayList<PostOrderSummaryBean>>>() {
								}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean == null ? null : bean.Data;
	}

	/**
	 * Unlike the count and summary requests, this one sends params unchanged for both types, with
	 * no OrgCode added.
	 */
	public static String requestOrderDetail(Context context,
			RequestParams params, ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_DETAIL;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_DETAIL;
			break;
		}
		return NetworkClient.getInstance(context).get(url, params, handler);
	}

	public static PostOrderDetailBean parseOrderDetail(String json) {
		BaseResponseBean<PostOrderDetailBean> bean = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				Gson gson = new Gson();
				bean = gson
						.fromJson(
								json,
								new TypeToken<BaseResponseBean<PostOrderDetailBean>>() {
								}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean == null ? null : bean.Data;
	}

	/**
	 * Sends a GET with no parameters; the reply is meant for parseLogisticsCompanies.
	 */
	public static String requestLogisticsCompanies(Context context,
			ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_LOGISTICS_COMPANIES;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_LOGISTICS_COMPANIES;
			break;
		}
		return NetworkClient.getInstance(context).get(url, handler);
	}

	public static ArrayList<LogisticsCompanyBean> parseLogisticsCompanies(
			String json) {
		BaseResponseBean<ArrayList<LogisticsCompanyBean>> bean = null;
		if (!TextUtils.isEmpty(json)) {
			try {
				Gson gson = new Gson();
				bean = gson
						.fromJson(
								json,
								new TypeToken<BaseResponseBean<ArrayList<LogisticsCompanyBean>>>() {
								}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bean == null ? null : bean.Data;
	}

	/**
	 * The submit methods from here to the end all follow the same pattern: choose the URL by type,
	 * then POST the caller's params unchanged. None of them adds OrgCode, so any organisation
	 * field must already be in params.
	 */
	public static String submitShipment(Context context, RequestParams params,
			ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_SHIPMENT;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_SHIPMENT;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

	/**
	 * Same POST pattern as submitShipment, using the refund endpoints.
	 */
	public static String submitRefund(Context context, RequestParams params,
			ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_REFUND;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_REFUND;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

	public static String submitCancel(Context context, RequestParams params,
			ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_CANCEL;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_CANCEL;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

	public static String submitReturn(Context context, RequestParams params,
			ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_RETURN;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_RETURN;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

	public static String submitEvaluation(Context context,
			RequestParams params, ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_EVALUATION;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_EVALUATION;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

	public static String submitLogisticsInfo(Context context,
			RequestParams params, ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_LOGISTICS_INFO;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_LOGISTICS_INFO;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

	public static String submitInvoice(Context context, RequestParams params,
			ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_INVOICE;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_INVOICE;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

	public static String submitModify(Context context, RequestParams params,
			ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_MODIFY;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_MODIFY;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

	/**
	 * Same POST pattern, using the delete endpoints; the caller's handler gets the result.
	 */
	public static String submitDelete(Context context, RequestParams params,
			ApiHandler<JSONObject> handler) {
		String url = null;
		switch (type) {
		case 1:
			url = ApiUrls.POST_ORDER_DELETE;
			break;
		case 2:
			url = ApiUrls.ORG_POST_ORDER_DELETE;
			break;
		}
		return NetworkClient.getInstance(context).post(url, params, handler);
	}

}
