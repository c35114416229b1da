/*
 * Fields for a share request: product code, type, name and image, plus organization code,
 * postboard id and advert id.
 */
package com.mz.platform.common.consts;

import com.mz.platform.base.BaseBean;

public class ShareRequestParamsBean extends BaseBean {
	public long		product_code;
	public int		product_type;
	public String	product_name;
	public String	product_image;
	public String	org_code;
	public String	postboard_id;
	public long		advert_id;
	private static final long	serialVersionUID	= -7373085343441748160L;
}
