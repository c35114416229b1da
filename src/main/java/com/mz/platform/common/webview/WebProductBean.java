package com.mz.platform.common.webview;

import com.mz.platform.base.BaseBean;

/**
 * Plain data holder with four public int fields; readonly is kept as an int, not a boolean.
 */
public class WebProductBean extends BaseBean {

	private static final long serialVersionUID = 1L;
	public int id;
	public int type;
	public int advertId;
	public int readonly;
}
