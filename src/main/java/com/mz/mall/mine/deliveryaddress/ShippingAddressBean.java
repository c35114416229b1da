/*
 * Serializable shipping address, passed between the address screens as an intent extra and parsed
 * from server JSON by Gson, which matches keys to these field names.
 */
package com.mz.mall.mine.deliveryaddress;

import com.mz.platform.base.BaseBean;

public class ShippingAddressBean extends BaseBean {
	private static final long serialVersionUID = -8012287983835301977L;
	/** 地址编码*/
	public long AddrCode;
	/** string;收货人*/
	public String ContactName;
	/** string;收货人电话*/
	public String ContactTel;
	/** string;地址所在城市*/
	public String City;
	/** string;地址所在区*/
	public String District;
	/** string;地址所在省*/
	public String Province;
	/** bool;是否默认地址*/
	public boolean IsPrimary;
	/** string;地址明细*/
	public String Address;
}
