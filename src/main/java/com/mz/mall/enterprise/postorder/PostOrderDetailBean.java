/*
 * Detail record for one gift order: order, product and merchant identity, the buyer's contact and
 * delivery address, price, quantity, postage and shipping info. Private fields sit behind plain
 * getter and setter pairs that neither validate nor convert, so a value comes back exactly as
 * stored. An unset object reports 0 for numbers and null for strings.
 */
package com.mz.mall.enterprise.postorder;

import com.mz.platform.base.BaseBean;

/**
 * 礼品订单详情Bean
 *
 */
public class PostOrderDetailBean extends BaseBean {

    /**
     * Serialization version id; changing it makes data serialized with the old value unreadable.
     */
    private static final long serialVersionUID = -4754451277365404215L;

    /**
     * 订单标识
     */
    private long OrderCode;

    /**
     * 订单状态
     */
    private int Status;

    /**
     * 剩余时间
     */
    private String RemainingTime;

    /**
     * 商户id
     */
    private long OrgCode;

    /**
     * 商户名称
     */
    private String OrgName;

    /**
     * 产品标识
     */
    private long ProductCode;

    /**
     * 产品名称
     */
    private String ProductName;

    /**
     * 产品规格
     */
    private String ProductSpec;

    /**
     * 产品图片
     */
    private String PicUrl;

    /**
     * 用户ID
     */
    private long UserCode;

    /**
     * 用户昵称
     */
    private String UserName;

    /**
     * 领取方电话
     */
    private String UserTel;

    /**
     * 领取地址
     */
    private String Address;

    /**
     * 产品价格
     */
    private double UnitPrice;

    /**
     * 邮费
     */
    private double Postage;

    /**
     * 物流名称
     */
    private String ShippingName;

    /**
     * 物流单号
     */
    private String ShippingNo;

    /**
     * 购买数量
     */
    private int Qty;

    /**
     * OrderCode, OrgCode, ProductCode and UserCode are long ids; narrowing one to int would
     * truncate values above 2147483647.
     */
    public long getOrderCode() {
        return OrderCode;
    }

    public void setOrderCode(long orderCode) {
        OrderCode = orderCode;
    }

    /**
     * Status is a raw int; this class attaches no meaning or range check to it.
     */
    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public long getUserCode() {
        return UserCode;
    }

    public void setUserCode(long userCode) {
        UserCode = userCode;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserTel() {
        return UserTel;
    }

    public void setUserTel(String userTel) {
        UserTel = userTel;
    }

    /**
     * Address is a single preformatted string, not split into parts.
     */
    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    /**
     * Postage and UnitPrice are doubles, so sums such as UnitPrice * Qty + Postage can show binary
     * rounding, for example 0.1 + 0.2 gives 0.30000000000000004; round before display.
     */
    public double getPostage() {
        return Postage;
    }

    public void setPostage(double postage) {
        Postage = postage;
    }

    public String getShippingName() {
        return ShippingName;
    }

    public void setShippingName(String shippingName) {
        ShippingName = shippingName;
    }

    /**
     * ShippingName and ShippingNo are plain strings and stay null until set.
     */
    public String getShippingNo() {
        return ShippingNo;
    }

    public void setShippingNo(String shippingNo) {
        ShippingNo = shippingNo;
    }

    /**
     * RemainingTime is kept as text; this class neither parses it nor counts it down.
     */
    public String getRemainingTime() {
        return RemainingTime;
    }

    public void setRemainingTime(String remainingTime) {
        RemainingTime = remainingTime;
    }

    public long getOrgCode() {
        return OrgCode;
    }

    public void setOrgCode(long orgCode) {
        OrgCode = orgCode;
    }

    public String getOrgName() {
        return OrgName;
    }

    public void setOrgName(String orgName) {
        OrgName = orgName;
    }

    public long getProductCode() {
        return ProductCode;
    }

    public void setProductCode(long productCode) {
        ProductCode = productCode;
    }

    public String getProductName() {
        return ProductName;
    }

    public void setProductName(String productName) {
        ProductName = productName;
    }

    public String getProductSpec() {
        return ProductSpec;
    }

    public void setProductSpec(String productSpec) {
        ProductSpec = productSpec;
    }

    public String getPicUrl() {
        return PicUrl;
    }

    public void setPicUrl(String picUrl) {
        PicUrl = picUrl;
    }

    public double getUnitPrice() {
        return UnitPrice;
    }

    public void setUnitPrice(double unitPrice) {
        UnitPrice = unitPrice;
    }

    /**
     * Qty is an int with no bounds check; setQty accepts zero and negative values.
     */
    public int getQty() {
        return Qty;
    }

    public void setQty(int qty) {
        Qty = qty;
    }

}
