/*
 * Serializable address record passed between the address screens and posted as JSON on save, with
 * field names as keys.
 */
package com.mz.mall.mine.deliveryaddress;

import com.mz.platform.base.BaseBean;

public class DeliveryBean extends BaseBean {
	private static final long serialVersionUID = -8012287983835301977L;
	public boolean IsPrimary;
	public long AddrCode;
	public String Province;
	public String City;
	public String District;
	public String ContactName;
	public String ContactTel;
	public String Address;
	
}
