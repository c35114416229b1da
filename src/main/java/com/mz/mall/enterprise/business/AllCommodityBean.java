/*
 * Carries one commodity entry as public fields on top of BaseBean: picture URL, name, code, trade
 * volume, price range, postage and region flags, and service category.
 */
package com.mz.mall.enterprise.business;

import com.mz.platform.base.BaseBean;

/**
 *全部商品bean
 */
public class AllCommodityBean extends BaseBean {

    /** 商品图片 */
    public String PicUrl;

    /** 商品名称*/
    public String ProductName;

    /** 商品编码 */
    public long ProductCode;

    /** 交易量 */
    public int TransQty;

    /** 最低价格 */
    public double MinPrice;

    /** 最高价格*/
    public double MaxPrice;

    /** 邮包标识  */
    public int PostFlag;

    /** 区域标识 */
    public int LocaleFlag;

    /** 商品类别 1表示大众服务，2表示专业服务*/
    public int ProductCategory;

    private static final long serialVersionUID = -2296527994689555483L;

}
