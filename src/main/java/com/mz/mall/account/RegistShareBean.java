/*
 * Carries the share content fields, title, picture URL, content and click URL, as public strings.
 */
package com.mz.mall.account;

import com.mz.platform.base.BaseBean;

public class RegistShareBean extends BaseBean{
	/**
	 * 活动主题
	 */
	public String Title;
	/**
	 * 推广图片
	 */
	public String PictureUrl;
	/**
	 * 推广内容
	 */
	public String Content;
	/**
	 * 推广链接
	 */
	public String ClickUrl;
}
