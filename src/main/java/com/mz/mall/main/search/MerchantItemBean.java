/*
 * Holds one merchant entry: name, logo, distance, merchant code, entity type and picture URL, as
 * public fields.
 */
package com.mz.mall.main.search;

import com.mz.platform.base.BaseBean;

public class MerchantItemBean extends BaseBean {
	/** 企业名称（店铺名称） */
	public String OrgName;
	/** 企业Logo */
	public String Logo;
	/** 距离 */
	public String Distance;
	/** 商户档案代码 */
	public long OrgCode;
	/** 企业实体类型 */
	public int OrgTitle;
	/** 图片url */
	public String PicUrl;
}
