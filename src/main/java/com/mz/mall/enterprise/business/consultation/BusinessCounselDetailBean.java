/*
 * Gson target for a consultation's detail: the asker, the related product and the ordered thread
 * of messages.
 */
package com.mz.mall.enterprise.business.consultation;

import com.mz.platform.base.BaseBean;

import java.util.ArrayList;

public class BusinessCounselDetailBean extends BaseBean{

	private static final long serialVersionUID = 8964882470706340270L;

	public String PhotoUrl;
	public long ProductCode;
	public String UserAccount;
	public long CounselCode;
	public String RelatedTitle;

	public ArrayList<ContentItemsBean> ContentItems;
	
	public static class ContentItemsBean
	{
		public String Time;
		public String Content;
		/**
		 * ConsultContentAdapter hides rows with any Type other than 0 or 1.
		 */
		public int Type;	// 0：咨询，1：回复
	}
}
