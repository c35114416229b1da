/*
 * Holds one logistics or processing step: a description string and its time string.
 */
package com.mz.mall.mine.mailorder;

import com.mz.platform.base.BaseBean;

/**
 * 物流/处理进度的一条记录（COURIER_URL）。字段名与 JSON 键一致。
 */
public class MailOrderProcessBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String Desc;
	public String Time;
}
