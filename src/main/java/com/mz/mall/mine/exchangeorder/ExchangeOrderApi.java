/*
 * Static gateway to the exchange-order endpoints. The request methods hand a URL from ApiUrls,
 * plus RequestParams where given, to the NetworkClient singleton. Count, list and detail go as
 * GET, while cancel and confirm go as POST. Each request method returns the String the client
 * gives back, which callers such as the adapter pass to showProgress. The parse methods turn a
 * response string into the Data field of a BaseResponseBean with Gson, returning null when parsing
 * throws or yields no wrapper, so callers must check for null.
 */
package com.mz.mall.mine.exchangeorder;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.enterprise.productdetail.ExchangeAddrBean;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 换购订单api
 */
public class ExchangeOrderApi {

    /**
     * Takes no parameters; the handler receives the JSON that parseOrderCount can read.
     */
    public static String fetchOrderCount(final Context context,
            final ApiHandler<JSONObject> handler) {
        return NetworkClient.getInstance(context).get(ApiUrls.EXCHANGE_ORDER_COUNT, handler);
    }

    /**
     * The anonymous TypeToken subclass keeps the generic argument at runtime, so Gson fills Data
     * as MyExchangeOrderCountBean instead of a generic map.
     */
    public static MyExchangeOrderCountBean parseOrderCount(String response) {
        BaseResponseBean<MyExchangeOrderCountBean> rsp = null;
        try {
            rsp = new Gson()
                    .fromJson(
                            response,
                            new TypeToken<BaseResponseBean<MyExchangeOrderCountBean>>() {
                            }.getType());
        }
        catch (Exception e) {
            // The exception is swallowed and rsp stays null, so the method returns null rather
            // than throwing.
            e.printStackTrace();
        }

        // A parsed wrapper can still carry a null Data, so a non-null result is not guaranteed
        // even when parsing succeeds.
        if (rsp != null) {
            return rsp.Data;
        }
        else {
            return null;
        }
    }

    public static String requestOrderList(Context context, RequestParams pm,
            ApiHandler<JSONObject> handler) {

        return NetworkClient.getInstance(context).get(ApiUrls.EXCHANGE_ORDER_LIST, pm, handler);
    }

    /**
     * Same shape as parseOrderCount but reads a MyExchangeOrderDetailBean.
     */
    public static MyExchangeOrderDetailBean parseOrderDetail(String response) {
        BaseResponseBean<MyExchangeOrderDetailBean> rsp = null;
        try {
            rsp = new Gson()
                    .fromJson(
                            response,
                            new TypeToken<BaseResponseBean<MyExchangeOrderDetailBean>>() {
                            }.getType());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (rsp != null) {
            return rsp.Data;
        }
        else {
            return null;
        }
    }

    public static String requestOrderDetail(Context context, RequestParams pm,
            ApiHandler<JSONObject> handler) {

        return NetworkClient.getInstance(context).get(ApiUrls.EXCHANGE_ORDER_DETAIL, pm, handler);
    }

    /**
     * Returns the list type ExchangeAddrDialog takes; a null or empty list there leaves the dialog
     * unbuilt.
     */
    public static ArrayList<ExchangeAddrBean> parseAddressList(String response) {
        BaseResponseBean<ArrayList<ExchangeAddrBean>> rsp = null;
        try {
            rsp = new Gson().fromJson(response,
                    new TypeToken<BaseResponseBean<ArrayList<ExchangeAddrBean>>>() {
                    }.getType());
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (rsp != null) {
            return rsp.Data;
        }
        else {
            return null;
        }
    }

    /**
     * Sent as POST; MyExchangeOrderAdapter fills pm with OrderCode, CancelCode, CancelReason and
     * Comment.
     */
    public static String requestCancel(Context context, RequestParams pm,
            ApiHandler<JSONObject> handler) {

        return NetworkClient.getInstance(context).post(ApiUrls.EXCHANGE_ORDER_CANCEL, pm, handler);
    }

    /**
     * Sent as POST; MyExchangeOrderAdapter fills pm with OrderCode only.
     */
    public static String requestConfirm(Context context, RequestParams pm,
            ApiHandler<JSONObject> handler) {

        return NetworkClient.getInstance(context).post(ApiUrls.EXCHANGE_ORDER_CONFIRM, pm, handler);
    }

}
