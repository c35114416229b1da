package com.mz.mall.mine.mailorder;

import com.mz.platform.base.BaseBean;

/**
 * 退货/取消原因（CANCEL_URL 返回的一项）
 */
public class MailOrderReturnReasonBean extends BaseBean {
	private static final long serialVersionUID = 5204461376020712583L;
	/** 原因编号 */
	public int Code;
	/** 原因文字 */
	public String Content;
}
