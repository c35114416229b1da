/*
 * Holds the address code the server returns after saving.
 */
package com.mz.mall.mine.deliveryaddress;

import com.mz.platform.base.BaseBean;

public class AddAddrBean extends BaseBean {
	private static final long serialVersionUID = -4623770488746332134L;
	/** 地址编码 */
	public long AddrCode;
}
