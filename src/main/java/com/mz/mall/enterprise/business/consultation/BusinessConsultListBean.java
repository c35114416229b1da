/*
 * Holds one row of the consultation list as Gson maps it from a page; IsUnread is flipped locally
 * when the row is opened.
 */
package com.mz.mall.enterprise.business.consultation;

import com.mz.platform.base.BaseBean;

public class BusinessConsultListBean extends BaseBean{
	
	private static final long serialVersionUID = -146161315607736184L;
	
	public String UserAccount;
	public String Time;
	public String Content;
	public boolean IsUnread;
	public long CounselCode;
	
}
