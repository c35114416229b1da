/*
 * Response data for a read push message; Type selects the page routeToPage opens.
 */
package com.mz.mall.push;

import com.mz.platform.base.BaseBean;

public class PushDataBean extends BaseBean {
	/**
	 * 跳转页面类型，见 PushMessageHelper 中的路由
	 */
	public int Type;
	public long ProductCode;
	public long OrgCode;
	public String ContentCode;
	public String MsgId;

}
