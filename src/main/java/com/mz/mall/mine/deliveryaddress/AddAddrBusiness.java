/*
 * Turns server JSON responses into beans with Gson, unwrapping the Data field of the
 * BaseResponseBean envelope.
 */
package com.mz.mall.mine.deliveryaddress;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mz.platform.base.BaseBean;
import com.mz.platform.base.BaseResponseBean;

import java.util.List;

import org.json.JSONObject;

public class AddAddrBusiness extends BaseBean {
	private static final long serialVersionUID = 1L;
	
	/**
	 * If Gson throws, the exception is printed and the Data of the freshly constructed envelope is
	 * returned instead.
	 */
	public static AddAddrBean parseResult(JSONObject json){
		BaseResponseBean<AddAddrBean> baseResponseBean= new BaseResponseBean<AddAddrBean>();
		try {
			// The anonymous TypeToken subclass keeps the generic argument, which a plain class
			// literal loses to erasure.
			baseResponseBean=new Gson().fromJson(json.toString(),new TypeToken<BaseResponseBean<AddAddrBean>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return baseResponseBean.Data;
	}
	
	public static List<ShippingAddressBean> parseAddrInfo(String jsonStr){
		BaseResponseBean<List<ShippingAddressBean>> baseResponseBean= new BaseResponseBean<List<ShippingAddressBean>>();
		try {
			baseResponseBean=new Gson().fromJson(jsonStr,new TypeToken<BaseResponseBean<List<ShippingAddressBean>>>(){}.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return baseResponseBean.Data;
	}
}
