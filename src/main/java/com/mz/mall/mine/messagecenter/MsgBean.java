package com.mz.mall.mine.messagecenter;

import com.mz.platform.base.BaseBean;

/**
 * One message entry. RelatedDataInfo holds the data it links to.
 */
public class MsgBean extends BaseBean {

	private static final long serialVersionUID = -2169082087585328516L;

	public String Content;
	public long MsgId;
	public String Title;
	public String MsgDate;
	public String Link;
	public int Type;
	
	public RelatedDataInfoBean RelatedDataInfo;
}
