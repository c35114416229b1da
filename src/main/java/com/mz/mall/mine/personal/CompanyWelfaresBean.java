package com.mz.mall.mine.personal;

import com.mz.platform.base.BaseBean;

public class CompanyWelfaresBean extends BaseBean {

	private static final long serialVersionUID = -507271724512309993L;
	
	public String Description;
	
	public String Gain;
	
	/**
	 * All three fields are strings, and nothing here parses them as numbers or dates.
	 */
	public String Time;

}
