package com.mz.mall.main.search;

import com.mz.platform.base.BaseBean;

/**
 * Field names mirror the server's keys, so renaming one changes what a name-based parser fills.
 */
public class ProductItemBean extends BaseBean {
	/** 产品图片 */
	public String PicUrl;
	/** 产品名称 */
	public String ProductName;
	/** 单价 */
	public double UnitPrice;
	/** 产品大类 */
	public int ProductCategory;
	/** 产品档案代码 */
	public long ProductCode;
	/** 销量 */
	public int TransQty;
	/** 最高价 */
	public double MaxPrice;
	/** 最低价 */
	public double MinPrice;
	/** 是否包邮 */
	public int PostFlag;
	/** 距离 */
	public String Distance;
	public int LocaleFlag;
	/** 广告代码 */
	public long AdvertCode;
}
