package com.mz.mall.mine.orientedbartermsg;

import com.mz.platform.base.BaseBean;

import java.util.List;

/**
 * Changing serialVersionUID breaks reading back instances serialized earlier.
 */
public class OrientedTradeDetailBean extends BaseBean {
	/**
	 * 定向兑换交易详细模型
	 */
	private static final long serialVersionUID = 1732896130717314849L;
	
	public long OrderCode; //兑换订单号
	public long FromOrgCode; //兑换方
	public String FromOrgName; //兑换方网点
	public long ToOrgCode; //被兑换方
	public String ToOrgName; //被兑换方网点
	public int Status; //订单状态
	public boolean IsCanDelay; //是否能延迟操作
	public float FromBarterAdd; //兑换方补贴
	public float ToBarterAdd; //被兑换方补贴
	public float FromAmount; //兑换方应付
	public float ToAmount; //被兑换方应付
	public String FromComment; //兑换留言
	public String ToComment; //被兑换留言
	/**
	 * Both product lists hold ProductsBean, the type ProductListAdapter displays.
	 */
	public List<ProductsBean> ToProductList; //兑换方需求
	public List<ProductsBean> FromProductList; //兑换方库存
	public List<TradeLogBean> LogList; //操作流程
}
