/*
 * Thin static wrappers that send company-membership requests through the shared NetworkClient:
 * accepting or declining an invitation, looking up the company the user belongs to, and changing
 * it. Each wrapper passes the caller's params and callback straight on, and a separate parser
 * unwraps the detail bean from a response envelope.
 */
package com.mz.mall.mine.personal;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import org.json.JSONObject;

public class CompanyBelongApi
{
	public static String agreeInvitation(Context context, RequestParams param, ApiHandler<JSONObject> callback)
	{
		return NetworkClient.getInstance(context).post(ApiUrls.AGREE_INVITATION, param, callback);
	}
	
	public static String rejectInvitation(Context context, RequestParams param, ApiHandler<JSONObject> callback)
	{
		return NetworkClient.getInstance(context).post(ApiUrls.REJECT_INVITATION, param, callback);
	}
	
	/**
	 * The only read in this class, sent as GET; the other three calls are POSTs.
	 */
	public static String queryCompanyBelong(Context context, RequestParams param, ApiHandler<JSONObject> callback)
	{
		return NetworkClient.getInstance(context).get(ApiUrls.QUERY_COMPANY_BELONG, param, callback);
	}
	
	public static String changeCompanyBelong(Context context, RequestParams param, ApiHandler<JSONObject> callback)
	{
		return NetworkClient.getInstance(context).post(ApiUrls.CHANGE_COMPANY_BELONG, param, callback);
	}
	
	public static CompanyBelongDetailBean parseCompanyBelongDetail(String responseString)
	{
		// Starts with an empty bean so the method never returns null: a malformed response, or one
		// without Data, yields this default instead.
		CompanyBelongDetailBean company = new CompanyBelongDetailBean();
		try
		{
			BaseResponseBean<CompanyBelongDetailBean> result = new Gson().fromJson(
					responseString, new TypeToken<BaseResponseBean<CompanyBelongDetailBean>>(){}.getType());
			if (result != null && result.Data != null)
			{
				company = result.Data;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return company;
	}
}
