/*
 * Holds one banner's data in public fields: ids, type, code, image, detail and picture URLs, and
 * advert and bidding ids.
 */
package com.mz.platform.common;

import com.mz.platform.base.BaseBean;

public class BannerBean extends BaseBean {

	private static final long serialVersionUID = 1972050690684780659L;
	public int Id;
	public String Image;
	public int Type;
	public String Code;
	public String DetailUrl;
	public String PictureUrl;
	public int AdvertId;
	public int BiddingId;
}
