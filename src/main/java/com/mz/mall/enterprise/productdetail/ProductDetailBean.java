package com.mz.mall.enterprise.productdetail;

import com.mz.platform.base.BaseBean;
import com.mz.platform.common.PictureBean;

import java.util.List;

/**
 * 
 * 功能描述：
 * 商品详情
 */
public class ProductDetailBean extends BaseBean {
	
	/**
	 * Passed between screens as the Serializable extra "product_detail_bean".
	 */
	private static final long serialVersionUID = 1L;
	public long ProductCode; // 产品代码
	public String ProductName;//	    产品名称
	public List<PictureBean> Pictures;// 图片
	public List<SpecsBean> Specs;// 规格
	/**
	 * Used as the order quantity. The order total is the checked spec's UnitPrice × BuyNum.
	 */
	public int BuyNum; //标记购买数量
	public OrgBean Org;// 所属单位
	public List<ExchangeAddrBean> ExchAddrs;// 兑换地址
	/**
	 * Compared with ImageConstants.TYPE_FIRST (mail) and TYPE_SECOND (pick-up).
	 */
	public int ExchangeWays;// 兑换方式 邮寄或者提货
	public String Intro;// 介绍
	public String Feature;// 特色
	public double MinPrice;//最低价
	public double MaxPrice;//最高价
	public int LocaleFlag; // 本地标记
	public int PostFlag; // 邮费标记
	public int TransQty; // 邮寄数量
	public String Protocol; // 协议
	public List<PictureBean> IntroPics;// 介绍图片
	public boolean IsCollect; // 是否收藏

	public int ProductCategory; // 分类
}
