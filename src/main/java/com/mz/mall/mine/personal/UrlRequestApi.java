/*
 * Sends a POST to an address the caller supplies rather than a fixed ApiUrls constant, handing
 * params and handler straight to the shared NetworkClient.
 */
package com.mz.mall.mine.personal;

import android.content.Context;

import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import org.json.JSONObject;

//通过传入的地址发请求的接口
public class UrlRequestApi
{
	public static String postRequest(Context context, String url, RequestParams param, ApiHandler<JSONObject> apiHandler)
	{
		return NetworkClient.getInstance(context).post(url, param, apiHandler);
	}
}
