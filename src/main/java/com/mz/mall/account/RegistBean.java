/*
 * Holds the customer and enterprise integer ids as public fields.
 */
package com.mz.mall.account;

import com.mz.platform.base.BaseBean;

public class RegistBean extends BaseBean{

	public int CustomerId;
	
	public int EnterpriseId;
	
}
