/*
 * One list row parsed from PageData.
 */
package com.mz.mall.main.mine;

import com.mz.platform.base.BaseBean;

public class WaiterBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	/**
	 * Passed as org_code when the row is tapped.
	 */
	public long OrgCode;

	public long AddrCode;

	public String OrgName;

	public String AddrName;

	public String PicUrl;
}
