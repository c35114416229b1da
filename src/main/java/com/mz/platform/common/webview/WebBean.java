/*
 * Plain data holder for one content record and the category it belongs to; fields are public and
 * set directly, and all of its times are kept as strings rather than dates.
 */
package com.mz.platform.common.webview;

import com.mz.platform.base.BaseBean;

public class WebBean extends BaseBean {
	private static final long serialVersionUID = 1L;

	public String ContentId;
	public String ContentName;
	public String ContentDesc;
	public String ContentCode;
	public int ContentType;
	public int ContentStatus;
	public String ContentText;
	public String ContentStartTime;
	public String ContentEndTime;
	public String ContentCreatedTime;
	public String CategoryId;
	public String CategoryCode;
	public String CategoryName;
}
