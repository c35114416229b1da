/*
 * Gson-parsed row of a collected-items page. isCheck is local selection state toggled in edit
 * mode, not server data.
 */
package com.mz.mall.mine.collectads;

import com.mz.platform.base.BaseBean;

public class AdverCollectBean extends BaseBean {
	private static final long serialVersionUID = 1L;
	public long Code;
	public int Type;
	public String Name;
	public double Price;
	public int OrgTitle;
	public String CollectTime;
	public boolean IsExpired;
	public String PicUrl;
	public boolean isCheck;
}
