/*
 * Holds one order as parsed data: the organization code and name, the product list, the order code
 * and status, the amounts, and whether the order can be delayed.
 */
package com.mz.mall.mine.orientedbartermsg;

import com.mz.platform.base.BaseBean;

import java.util.List;

public class OrientedBarterTradeBean extends BaseBean {

	private static final long serialVersionUID = 3380802686114473996L;
	/*** 组织Code */
	public long OrgCode;
	/*** 组织名称 */
	public String OrgName;
	/*** 物品数据 */
	public List<ProductsBean> ProductList;
	/*** 订单Code */
	public long OrderCode;
	/*** 订单状态 */
	public int Status;
	/*** 订单金额 */
	public float OrderAmount;
	/*** 订单额外金额 */
	public float OrderBarterAdd;
	/*** 是否可延迟 */
	public boolean IsCanDelay;
}
