/*
 * One verification type from the dictionary config: a numeric-string Type, its tip Text, and
 * Default, where 1 marks it preselected.
 */
package com.mz.mall.mine.personal;

import com.mz.platform.base.BaseBean;

public class PhoneAuthBean extends BaseBean {

	private static final long serialVersionUID = -8929343644656775042L;
	
	public String Type;
	public String Text;
	public int Default;
}
