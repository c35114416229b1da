/*
 * Content fetched for a content code: a numeric type and its text.
 */
package com.mz.platform.common.webview;

import com.mz.platform.base.BaseBean;

/**
 * 按内容编码取回的页面内容：ContentType 1 为网址，3 为 HTML，4 为图片网址。
 */
public class WebTypeBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public int ContentType;

	public String ContentText;

}
