/*
 * Data for one banner; BannerAdapter reads only Image, both to load the page and to open the
 * viewer.
 */
package com.mz.platform.common.banner;

import com.mz.platform.base.BaseBean;

public class BannerBean extends BaseBean {
	public String	Code;
	public int		Type;
	public int		BiddingId;
	public int		AdvertId;
	public String	DetailUrl;
	public String	Image;
	public String	PictureUrl;
	public int		Id;

	private static final long		serialVersionUID	= 1972050690684780659L;
}
