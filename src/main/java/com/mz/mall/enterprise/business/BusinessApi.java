/*
 * Builds request parameters for the merchant endpoints and hands them, with the caller's
 * ApiHandler, to the shared NetworkClient, returning whatever string that client's get or post
 * call returns. Two static helpers turn a response body into beans through Gson and the generic
 * BaseResponseBean wrapper. Requests and parsers do not call each other: callers pass the response
 * text they receive into the matching parse method.
 */
package com.mz.mall.enterprise.business;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.util.List;

import org.json.JSONObject;

public class BusinessApi {

    /**
     * 获取商家详细信息
     */
    public static String requestOrgInfo(Context context, long OrgCode, int comefrom, ApiHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        params.put("OrgCode", OrgCode);
        params.put("Comefrom", comefrom);
        return NetworkClient.getInstance(context).get(ApiUrls.ORG_INFO, params, handler);
    }

    /**
     * Returns the wrapper's Data field; the result stays null when data is null or when Gson
     * throws, because the exception is only printed.
     */
    public static BusinessDetailBean parseBusinessDetail(String data) {
        BusinessDetailBean parsedData = null;
        try {
            if (data != null) {
                BaseResponseBean<BusinessDetailBean> root = new Gson().fromJson(data,
                                new TypeToken<BaseResponseBean<BusinessDetailBean>>() {
                                }.getType());
                parsedData = root.Data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parsedData;
    }

    /**
     * 按资源类型请求商家资源，类型列表为空时传空的 BusinessResTypes
     */
    public static String requestBusinessResTypes(Context context, List<Integer> businessResTypes, long OrgCode,
            ApiHandler<JSONObject> handler) {
        RequestParams params = new RequestParams();
        params.put("OrgCode", OrgCode);
        // Each type becomes its own indexed key. For types [2, 5] the request carries
        // BusinessResTypes[0]=2 and BusinessResTypes[1]=5, while a null or empty list sends the
        // single key with an empty string.
        if (businessResTypes != null && businessResTypes.size() > 0) {
            for (int i = 0; i < businessResTypes.size(); i++) {
                params.put("BusinessResTypes[" + i + "]", businessResTypes.get(i));
            }
        } else {
            params.put("BusinessResTypes", "");
        }
        return NetworkClient.getInstance(context).get(ApiUrls.ORG_BUSINESS_RES, params, handler);
    }

    public static List<TOrgCert> parseOrgCerts(String data) {
        // Because root starts as an empty wrapper, a parse exception still leaves a non-null root,
        // and the method returns that wrapper's Data.
        BaseResponseBean<List<TOrgCert>> root = new BaseResponseBean<List<TOrgCert>>();
        try {
            root = new Gson().fromJson(data, new TypeToken<BaseResponseBean<List<TOrgCert>>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return root.Data;
    }

    /**
     * 编辑商家信息
     */
    public static String updateOrgContent(Context context, long code, int type, String content,
            ApiHandler<JSONObject> handler) {
        // These three values go through post, unlike the two get requests above.
        RequestParams params = new RequestParams();
        params.put("Code", code);
        params.put("Type", type);
        params.put("Content", content);
        return NetworkClient.getInstance(context).post(ApiUrls.UPDATE_ORG_CONTENT, params, handler);
    }
}
