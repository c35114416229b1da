/*
 * Holds one entry of appeal progress: its text, an int From, a time string and the attached
 * pictures, each field matched to a JSON key by name.
 */
package com.mz.mall.mine.mailorder;

import java.util.List;

import com.mz.platform.base.BaseBean;
import com.mz.platform.common.PictureBean;

/**
 * 申诉进度的一条记录（REFUND_DETAIL_URL）。字段名与 JSON 键一致。
 */
public class MailOrderAppealBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	public String Content;
	public int From;
	public String Time;
	public List<PictureBean> Pictures;
}
