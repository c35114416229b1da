package com.mz.mall.enterprise.productmgr;

import com.mz.platform.base.BaseBean;
import com.mz.platform.common.PictureBean;

import java.util.List;

/**
 * 商户商品详情（含审核意见）. AuditMessage holds one error text per section, null where the
 * section passed.
 */
public class CommodityProductDetailBean extends BaseBean {
	private static final long serialVersionUID = -3392181264090347557L;
	public String Name, Type, Feature, Description, Clause;
	public int OnhandQty;
	/** 下架方式 1 或 2 */
	public int OfflineType;
	public int PostFlag, LocaleFlag;
	public List<PictureBean> Pictures;
	public List<PriceBean> Prices;
	public AuditMessageBean AuditMessage;

	public static class PriceBean extends BaseBean {
		private static final long serialVersionUID = 8305520271466930102L;
		public String ProductSpec;
		public double UnitPrice;
	}

	public static class AuditMessageBean extends BaseBean {
		private static final long serialVersionUID = -6091371046417011236L;
		public String OtherErrMsg, BasicErrMsg, PicErrMsg, SalesErrMsg, FeatureErrMsg, IntroErrMsg, ProtocolErrMsg;
	}
}
