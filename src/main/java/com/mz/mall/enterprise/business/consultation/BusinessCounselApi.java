/*
 * Wraps the consultation endpoints. Each request builder puts the counsel code, plus the text for
 * replies, into RequestParams and sends it through the shared NetworkClient: delete and reply as
 * POST, detail as GET. The string each one returns comes straight from NetworkClient, and callers
 * pass it to their progress helpers. parseCounselDetail turns a detail response into a
 * BusinessCounselDetailBean by reading the Data field of the response envelope.
 */
package com.mz.mall.enterprise.business.consultation;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class BusinessCounselApi
{

	/**
	 * 删除留言
	 */
	public static String  deleteCounsel(Context context, long counselCode, ApiHandler<JSONObject> apiHandler)
	{
		RequestParams params = new RequestParams();
		params.put("CounselCode", counselCode);
		return NetworkClient.getInstance(context).post(ApiUrls.BUSINESS_COUNSEL_DELETE,
				params, apiHandler);
	}
	
	/**
	 * 加载留言详情
	 */
	public static String loadCounselDetail(Context context, long counselCode, ApiHandler<JSONObject> apiHandler)
	{
        RequestParams params = new RequestParams();
        params.put("CounselCode", counselCode);
        return  NetworkClient.getInstance(context).get(ApiUrls.BUSINESS_COUNSEL_DETAIL, params, apiHandler);
	}
	
	public static BusinessCounselDetailBean parseCounselDetail(String jsonString) {
		BusinessCounselDetailBean gtBean = null;
		// Null input skips parsing and returns null.
		if (jsonString != null) {
			try {
				Type type = new TypeToken<BaseResponseBean<BusinessCounselDetailBean>>() {
				}.getType();

				BaseResponseBean<BusinessCounselDetailBean> responseBean = (BaseResponseBean<BusinessCounselDetailBean>) new Gson()
						.fromJson(jsonString, type);

				// If Gson produces no envelope, as it does for empty input, this dereference
				// throws and is caught, so the method returns null.
				gtBean = responseBean.Data;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return gtBean;
	}
	
	/**
	 * 回复问题/留言
	 */
	public static String replyCounsel(Context context, long counselCode, String content, ApiHandler<JSONObject> apiHandler)
	{
		RequestParams params = new RequestParams();
		params.put("CounselCode", counselCode);
		params.put("Content", content);
		
		return NetworkClient.getInstance(context).post(ApiUrls.BUSINESS_COUNSEL_REPLY,
	                params, apiHandler);
	}
	
	
}
