/*
 * Holds one refund or return reason: an int code paired with its display text.
 */
package com.mz.mall.mine.mailorder;

import com.mz.platform.base.BaseBean;

/**
 * 退款/退货原因（CANCEL_URL）。字段名与 JSON 键一致。
 */
public class MailOrderReturnReasonBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public int Code;
	public String Content;
}
