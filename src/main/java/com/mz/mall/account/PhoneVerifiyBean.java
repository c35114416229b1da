package com.mz.mall.account;

import com.mz.platform.base.BaseBean;

/**
 * 注册验证码的发送方式（字典项 PhoneVerifiyConfig 的一项）。
 */
public class PhoneVerifiyBean extends BaseBean {

	private static final long serialVersionUID = 1L;

	/** 1 短信，2 语音 */
	public int Type;
	public String Text;
	public int Default;
}
