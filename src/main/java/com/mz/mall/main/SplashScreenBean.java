/*
 * Describes one splash entry: image URL, tap link, and start and end dates as yyyy-MM-dd strings.
 */
package com.mz.mall.main;

import com.mz.platform.base.BaseBean;

public class SplashScreenBean extends BaseBean {

	public String PictureUrl;
	public String LinkUrl;
	public String StartTime;
	public String EndTime;
}
