/*
 * Static calls for real-name authentication. submitNameAuth sends the whole bean as a JSON request
 * body by POST, queryNameAuth fetches the current state by GET with no parameters, and
 * parseNameAuth unwraps the bean from a BaseResponseBean envelope.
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

public class NameAuthApi
{
	public static String submitNameAuth(Context context, NameAuthBean entity, ApiHandler<JSONObject> callback)
	{
		RequestParams param = new RequestParams();
		param.setBody((Object) new Gson().toJson(entity));
		return NetworkClient.getInstance(context).post(ApiUrls.SUBMIT_NAME_AUTH, param, callback);
	}
	
	public static String queryNameAuth(Context context, ApiHandler<JSONObject> callback)
	{
		return NetworkClient.getInstance(context).get(ApiUrls.QUERY_NAME_AUTH, callback);
	}
	
	public static NameAuthBean parseNameAuth(String responseString)
	{
		// The default empty bean keeps the result non-null when the response cannot be parsed or
		// has no Data.
		NameAuthBean auth = new NameAuthBean();
		try
		{
			BaseResponseBean<NameAuthBean> result = new Gson().fromJson(responseString,
					new TypeToken<BaseResponseBean<NameAuthBean>>(){}.getType());
			if (result != null && result.Data != null)
			{
				auth = result.Data;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return auth;
	}
}
