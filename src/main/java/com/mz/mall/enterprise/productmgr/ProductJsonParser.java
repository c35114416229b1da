/*
 * Turns API JSON into beans. Each method parses the text as a BaseResponseBean envelope whose Data
 * has the wanted type, and returns that Data. None returns null: a missing body or Data, or any
 * exception while parsing, yields a new empty bean or an empty list, and the exception is only
 * printed.
 */
package com.mz.mall.enterprise.productmgr;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseResponseBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ProductJsonParser extends ApiHelper {

	public static UserConsultUnreadNumBean parseUnreadCount(String json) {
		
		UserConsultUnreadNumBean bean = new UserConsultUnreadNumBean();
		try {
			Gson gson = new Gson();
			// The anonymous TypeToken subclass keeps the generic argument, so Gson builds Data as
			// a UserConsultUnreadNumBean.
			Type type = new TypeToken<BaseResponseBean<UserConsultUnreadNumBean>>() {}.getType();
			
			@SuppressWarnings("unchecked")
			BaseResponseBean<UserConsultUnreadNumBean> body = (BaseResponseBean<UserConsultUnreadNumBean>) gson.fromJson(json, type);
			if (body != null && body.Data != null) {
				bean = body.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}
	
	/**
	 * 解析商品详情
	 * @param json
	 */
	public static CommodityProductDetailBean parseProductDetail(String json) {
		CommodityProductDetailBean bean = new CommodityProductDetailBean();
		try {
			Gson gson = new Gson();
			Type type = new TypeToken<BaseResponseBean<CommodityProductDetailBean>>() {}.getType();
			
			@SuppressWarnings("unchecked")
			BaseResponseBean<CommodityProductDetailBean> body = (BaseResponseBean<CommodityProductDetailBean>) gson.fromJson(json, type);
			if (body != null && body.Data != null) {
				bean = body.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}
	
	/**
	 * 解析商品摘要
	 * @param json
	 */
	public static List<ProductSummaryBean> parseProductSummaries(String json) {
		List<ProductSummaryBean> result = new ArrayList<>();
		try {
			
			Gson gson = new Gson();
			// The nested TypeToken keeps the List element type, so Gson builds ProductSummaryBean
			// items rather than untyped maps.
			Type type = new TypeToken<BaseResponseBean<List<ProductSummaryBean>>>() {}.getType();
			
			@SuppressWarnings("unchecked")
			BaseResponseBean<List<ProductSummaryBean>> body = (BaseResponseBean<List<ProductSummaryBean>>) gson.fromJson(json, type);
			if (body != null && body.Data != null) {
				result = body.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}
}
