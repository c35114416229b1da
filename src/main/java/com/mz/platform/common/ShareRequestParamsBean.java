/*
 * Carries product share parameters: type, image, name, code, merchant code, advert id and a
 * postboard id string.
 */
package com.mz.platform.common;

import com.mz.platform.base.BaseBean;

public class ShareRequestParamsBean extends BaseBean {
	private static final long serialVersionUID = -7373085343441748160L;
	public int product_type;
	/** 商品图 */
	public String product_image;
	/** 商品名称 */
	public String product_name;
	/** 商品Id */
	public long product_code;
	/** 商家标识码 */
	public String org_code;
	/** 广告Id */
	public long advert_id;
	public String postboard_id;
}
