/*
 * Parses a JSON response string with Gson into a BaseResponseBean wrapper and returns its Data as
 * a ProductDetailBean. If parsing throws, or the response or its Data is null, an empty new bean
 * is returned instead of null.
 */
package com.mz.mall.enterprise.productdetail;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseResponseBean;

public class ProductDetailParser extends ApiHelper {
	
	/**
	 * 解析商品详情
	 */
	public static ProductDetailBean parseProductDetail(String dataJson) {
		ProductDetailBean bean = new ProductDetailBean();
		try {
			BaseResponseBean<ProductDetailBean> response = new Gson()
			.fromJson(dataJson, new TypeToken<BaseResponseBean<ProductDetailBean>>() {
			}.getType());

			if (response != null && response.Data != null) {
					bean = response.Data;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bean;
	}

}
