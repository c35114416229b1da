/*
 * Plain holder for a banner's type, event, params string and image.
 */
package com.mz.platform.common;

public class CommonBannerBean {
	public int Type;
	public String Event;
	public String Params;
	public String Image;
}
