package com.mz.mall.enterprise.productdetail;

import com.mz.platform.base.BaseBean;

/**
 * 商品规格. IsChecked marks the spec picked in the buy dialog; it travels to the order screen
 * inside ProductDetailBean.
 */
public class SpecsBean extends BaseBean {
	private static final long serialVersionUID = 3057416521907389224L;
	public String ProductSpec; // 规格名称
	public double UnitPrice; // 单价
	public int OnhandQty; // 库存
	public int TransQty; // 已售
	public boolean IsChecked;
}
