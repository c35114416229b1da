/*
 * Moves user profile data between its three shapes. fromLoginBean copies a LoginBean into a
 * UserInfoBean, saveUserInfo writes a UserInfoBean into the global AppState.UserSession,
 * submitUserInfo posts a bean as JSON, and parseUserInfo reads one back from a response envelope.
 * Building or parsing a bean does not touch the session; only saveUserInfo changes the shared
 * state that other code reads.
 */
package com.mz.mall.mine.personal;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.mall.account.LoginBean;
import com.mz.mall.config.ApiUrls;
import com.mz.mall.config.AppState;
import com.mz.platform.base.BaseResponseBean;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import org.json.JSONObject;

public class UserInfoApi
{
	public static UserInfoBean fromLoginBean(LoginBean loginBean)
	{
		// loginBean must be non-null, since its fields are read without a check. The values are
		// assigned, not cloned, so any mutable field values are shared between both beans.
		UserInfoBean userInfo = new UserInfoBean();
		userInfo.UserAccount = loginBean.UserAccount;
		userInfo.UserName = loginBean.UserName;
		userInfo.PhotoUrl = loginBean.PhotoUrl;
		userInfo.TrueName = loginBean.TrueName;
		userInfo.Gender = loginBean.Gender;
		userInfo.BelongOrg = loginBean.BelongOrg;
		userInfo.IsPhoneVerified = loginBean.IsPhoneVerified;
		userInfo.IdentityStatus = loginBean.IdentityStatus;
		userInfo.Birthday = loginBean.Birthday;
		userInfo.OtherPhone = loginBean.OtherPhone;
		userInfo.QQ = loginBean.QQ;
		userInfo.Email = loginBean.Email;
		userInfo.Weibo = loginBean.Weibo;
		userInfo.Weixin = loginBean.Weixin;
		userInfo.ProvinceCode = loginBean.ProvinceCode;
		userInfo.CityCode = loginBean.CityCode;
		userInfo.DistrictCode = loginBean.DistrictCode;
		userInfo.Province = loginBean.Province;
		userInfo.City = loginBean.City;
		userInfo.District = loginBean.District;
		userInfo.Address = loginBean.Address;
		userInfo.YearlyIncome = loginBean.YearlyIncome;
		userInfo.IdentityStatus = loginBean.IdentityStatus;
		return userInfo;
	}
	
	public static void saveUserInfo(UserInfoBean userInfo)
	{
		// Overwrites each listed session field, including with null values, so a bean with empty
		// fields clears those fields in the session.
		AppState.UserSession.UserAccount = userInfo.UserAccount;
		AppState.UserSession.UserName = userInfo.UserName;
		AppState.UserSession.PhotoUrl = userInfo.PhotoUrl;
		AppState.UserSession.TrueName = userInfo.TrueName;
		AppState.UserSession.Gender = userInfo.Gender;
		AppState.UserSession.BelongOrg = userInfo.BelongOrg;
		AppState.UserSession.IsPhoneVerified = userInfo.IsPhoneVerified;
		AppState.UserSession.IdentityStatus = userInfo.IdentityStatus;
		AppState.UserSession.Birthday = userInfo.Birthday;
		AppState.UserSession.OtherPhone = userInfo.OtherPhone;
		AppState.UserSession.QQ = userInfo.QQ;
		AppState.UserSession.Email = userInfo.Email;
		AppState.UserSession.Weibo = userInfo.Weibo;
		AppState.UserSession.Weixin = userInfo.Weixin;
		AppState.UserSession.ProvinceCode = userInfo.ProvinceCode;
		AppState.UserSession.CityCode = userInfo.CityCode;
		AppState.UserSession.DistrictCode = userInfo.DistrictCode;
		AppState.UserSession.Province = userInfo.Province;
		AppState.UserSession.City = userInfo.City;
		AppState.UserSession.District = userInfo.District;
		AppState.UserSession.Address = userInfo.Address;
		AppState.UserSession.YearlyIncome = userInfo.YearlyIncome;
	}
	
	public static String submitUserInfo(Context context, UserInfoBean entity, ApiHandler<JSONObject> apiHandler)
	{
		RequestParams param = new RequestParams();
		// The whole bean is serialized with Gson and sent as the request body, so every field it
		// holds goes to the server.
		param.setBody((Object) new Gson().toJson(entity));
		return NetworkClient.getInstance(context).post(ApiUrls.SUBMIT_USER_INFO, param, apiHandler);
	}
	
	public static UserInfoBean parseUserInfo(String responseString)
	{
		// Unlike the other parsers in this package, this one starts from null: a malformed
		// response or missing Data returns null, so callers must check the result before use, for
		// example before calling saveUserInfo.
		UserInfoBean userInfo = null;
		try
		{
			BaseResponseBean<UserInfoBean> result = new Gson().fromJson(
					responseString, new TypeToken<BaseResponseBean<UserInfoBean>>(){}.getType());
			if (result != null && result.Data != null)
			{
				userInfo = result.Data;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return userInfo;
	}
}
