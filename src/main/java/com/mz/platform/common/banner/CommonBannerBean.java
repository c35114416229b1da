/*
 * Banner entry: Type picks the tap target and Params supplies its id.
 */
package com.mz.platform.common.banner;

public class CommonBannerBean {

	public int		Type;
	public String	Image;
	public String	Params;
	public String	Event;

}
