/*
 * Holds one product line of a trade as shown by ProductListAdapter; a ProductCategory of 2 gives
 * its image an overlay.
 */
package com.mz.mall.mine.orientedbartermsg;

import com.mz.platform.base.BaseBean;

public class ProductsBean extends BaseBean {
	/**
	 * 商品信息model
	 */
	private static final long serialVersionUID = -4818622412401939416L;
	
	public String ProductName;//商品名称
	public long ProductCode;//商品编号
	public String PicUrl;//图片路径
	public float UnitPrice;//商品单价
	public int Qty;//商品数量
	public int ProductCategory;//商品类型
	public String ProductSpec;//商品规格

}
