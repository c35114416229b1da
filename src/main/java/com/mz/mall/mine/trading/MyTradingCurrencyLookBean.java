package com.mz.mall.mine.trading;

import com.mz.platform.base.BaseBean;

/**
 * 易道获取、消费记录信息
 *
 */
public class MyTradingCurrencyLookBean extends BaseBean {

	/**
	 * Public fields are named as in the record data. Both RecordTime and TransTime stay unparsed
	 * strings.
	 */
	private static final long serialVersionUID = -2512444736162677498L;

	public int Type;//类型:消费or获取
	
	public String PicUrl;//用户头像
	
	public String RecordTime;//记录时间转化
	
	public String Tel; //用户手机号
	
	public String Name;// 用户名称
	
	public String Time;
	
	public double Gain;//获取易道
	
	public double BarterCode;//分享易道
	
	public String OrderCode;// 订单号
	
	public String Title;// 记录详情
	
	public String TransTime;// 记录时间
	

}
