/*
 * Builds the request for each payment-password and security-question endpoint and hands it to
 * NetworkClient. Each method either copies its arguments into RequestParams under the server's
 * field names or sends none. It returns the string NetworkClient gives back, and the ApiHandler
 * receives the response.
 */
package com.mz.mall.mine.setting;

import android.content.Context;

import com.mz.mall.config.ApiUrls;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.NetworkClient;
import com.mz.platform.util.download.RequestParams;

import org.json.JSONObject;

/**
 * @Description:我的设置
 * @File: SettingApi.java
 */
public class SettingApi {
	/**
	 * 设置支付密码与密保问题
	 */
	public static String setPayPwdAndSecQuestion(Context mContext,
			String PayPwd, String SecQuestion, String SecAnswer,
			String SecurityCode,
			ApiHandler<JSONObject> mHandler) {
		// Values are put exactly as given, with no checks; the keys are the names the server
		// reads.
		RequestParams para = new RequestParams();
		para.put("PayPwd", PayPwd);
		para.put("SecQuestion", SecQuestion);
		para.put("SecAnswer", SecAnswer);
		para.put("SecurityCode", SecurityCode);
		return NetworkClient.getInstance(mContext).post(
				ApiUrls.SET_PAY_PWD_URL, para, mHandler);
	}

	/**
	 * 修改支付密码,请求方式post
	 * 
	 * @param OriginPayPwd
	 *            原支付密码
	 * @param NewPayPwd
	 *            新支付密码
	 */
	public static String updatePaymentPwd(Context mContext,
			String OriginPayPwd, String NewPayPwd,
			ApiHandler<JSONObject> mHandler) {
		// Unlike resetPayPwd, this change needs the current payment password instead of a
		// SecurityCode.
		RequestParams para = new RequestParams();
		para.put("OriginPayPwd", OriginPayPwd);
		para.put("NewPayPwd", NewPayPwd);

		return NetworkClient.getInstance(mContext).post(
				ApiUrls.UPDATE_PAY_PWD_URL, para, mHandler);
	}

	/**
	 * 获取安全问题列表
	 */
	public static String fetchSafeQuestions(Context mContext,
			ApiHandler<JSONObject> mHandler) {
		// Uses the post overload that takes no RequestParams, so no parameters are built.
		return NetworkClient.getInstance(mContext).post(
				ApiUrls.SAFE_QUESTIONS_URL, mHandler);
	}

	/**
	 * 校验验证码
	 */
	public static String verifyValidateCode(Context mContext,
			String ValidateCode, ApiHandler<JSONObject> mHandler) {
		RequestParams para = new RequestParams();
		para.put("ValidateCode", ValidateCode);
		return NetworkClient.getInstance(mContext).post(
				ApiUrls.VERIFY_CODE_URL, para, mHandler);
	}

	/**
	 * 验证安全问题
	 */
	public static String fetchSecurityInfo(Context mContext,
			ApiHandler<JSONObject> mHandler) {
		// A GET with no parameters, unlike every other call in this class, which all post.
		return NetworkClient.getInstance(mContext).get(
				ApiUrls.SECURITY_INFO_URL, mHandler);
	}

	/**
	 * 安全答案校验
	 */
	public static String verifySecAnswer(Context mContext, String SecAnswer,
			String SecurityCode, ApiHandler<JSONObject> mHandler) {
		// The SecurityCode key here is the same one that resetPayPwd and setPayPwdAndSecQuestion
		// use.
		RequestParams para = new RequestParams();
		para.put("SecAnswer", SecAnswer);
		para.put("SecurityCode", SecurityCode);
		return NetworkClient.getInstance(mContext).post(
				ApiUrls.VERIFY_SEC_ANSWER_URL, para, mHandler);
	}

	/**
	 * 重置支付密码
	 * 
	 * @param NewPayPwd
	 *            新密码
	 * @param SecurityCode
	 *            验证码
	 */
	public static String resetPayPwd(Context mContext, String NewPayPwd,
			String SecurityCode, ApiHandler<JSONObject> mHandler) {
		// SetPaymentPwdActivity calls this when the password is not being set for the first time.
		RequestParams para = new RequestParams();
		para.put("NewPayPwd", NewPayPwd);
		para.put("SecurityCode", SecurityCode);
		return NetworkClient.getInstance(mContext).post(
				ApiUrls.RESET_PAY_PWD_URL, para, mHandler);
	}

	/**
	 * 验证短信
	 */
	public static String checkPhoneCode(Context mContext, String ValidateCode,
			int PhoneCodeType, ApiHandler<JSONObject> mHandler) {
		RequestParams para = new RequestParams();
		para.put("ValidateCode", ValidateCode);
		// PhoneCodeType is put as an int, the only non-string field sent by this class.
		para.put("PhoneCodeType", PhoneCodeType);
		return NetworkClient.getInstance(mContext).post(
				ApiUrls.CHECK_PHONE_CODE_URL, para, mHandler);
	}

}
