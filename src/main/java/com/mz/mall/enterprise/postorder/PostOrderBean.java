/*
 * One row of the gift order list, held in public fields whose capitalized names are the keys that
 * reflective JSON binding matches.
 */
package com.mz.mall.enterprise.postorder;

import com.mz.platform.base.BaseBean;

/**
 * 礼品订单列表 Bean
 *
 */
public class PostOrderBean extends BaseBean {

	private static final long serialVersionUID = -3985325793786858304L;

	/**
	 * Order and product ids are long and money amounts are double; TotalPrice is taken as given
	 * and is never computed here.
	 */
	public long OrderCode;
	public int Status;
	/**
	 * 剩余时间
	 */
	public String RemainingTime;

	/**
	 * 商户ID
	 */
	public long OrgCode;

	/**
	 * 公司名称
	 */
	public String OrgName;

	/**
	 * 产品ID
	 */
	public long ProductCode;

	/**
	 * 产品名称
	 */
	public String ProductName;

	/**
	 * 产品规格
	 */
	public String ProductSpec;

	/**
	 * 图片
	 */
	public String PicUrl;

	/**
	 * 用户昵称
	 */
	public String UserName;

	/**
	 * 领取方电话
	 */
	public String UserTel;

	/**
	 * 产品单价
	 */
	public double UnitPrice;

	/**
	 * 数量
	 */
	public int Qty;

	/**
	 * 总金额
	 */
	public double TotalPrice;

	/**
	 * 邮费
	 */
	public double Postage;

}
