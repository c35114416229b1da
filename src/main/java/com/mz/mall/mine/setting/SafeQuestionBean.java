/*
 * One server security question: Code goes to the listener on selection, and Content shows in the
 * picker.
 */
package com.mz.mall.mine.setting;

import com.mz.platform.base.BaseBean;

/**
 * @Description: 密保问题bean
 * @File: SafeQuestionBean.java
 */
public class SafeQuestionBean extends BaseBean {

	private static final long serialVersionUID = -3821033234731421603L;
	public int Code;
	public String Content;

}
