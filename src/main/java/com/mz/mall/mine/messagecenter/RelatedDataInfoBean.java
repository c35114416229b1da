package com.mz.mall.mine.messagecenter;

import com.mz.platform.base.BaseBean;

/**
 * Data linked to a message, holding user, product, question and reply, order and organization
 * fields in one flat bean.
 */
public class RelatedDataInfoBean extends BaseBean {

	private static final long serialVersionUID = -6958822730907748985L;
	
	public String Name;
	public String PictureUrl;
	public long UserCode;
	public int MsgType;
	public long ProductId;
	public String ProductName;
	public String Reply;
	public String Question;
	public double TotalPrice;
	public String OrderCode;
	public int OrderStatus;
	public String OrderId;
	public int ProductType;
	public String ProductSpec;
	public long EnterpriseId;
	public String EndUserName;
	public String UserContent;
	public int Number;
	public String EarlyReply;
	public long OrgCode;
}
