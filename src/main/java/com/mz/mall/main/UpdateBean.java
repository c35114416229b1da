/*
 * Update check result: Status 1 skips the dialog, and 2 lets the user continue after it.
 */
package com.mz.mall.main;

import com.mz.platform.base.BaseBean;

public class UpdateBean extends BaseBean {

	private static final long serialVersionUID = 6365983590177724786L;
	public String Downurl;
	public String Content;
	public boolean clearCache;
	public int Status;
}
