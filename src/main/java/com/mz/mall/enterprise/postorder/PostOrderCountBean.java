/*
 * Holds the per-status order counts behind the postal order tabs; PostOrderActivity reads five of
 * the six counts, one per tab, through the getters.
 */
package com.mz.mall.enterprise.postorder;

import com.mz.platform.base.BaseBean;

/**
 * 礼品订单类型查询 Bean
 *
 */
public class PostOrderCountBean extends BaseBean {

	/**
	 * Serialization version id; changing it breaks reading instances serialized with the old
	 * value.
	 */
	private static final long serialVersionUID = 1877830852002261074L;

	/**
	 * 待支付
	 */
	private int PendingPayCount;

	/**
	 * 待发货
	 */
	private int PendingDeliverCount;

	/**
	 * 已发货
	 */
	private int DeliverdCount;

	/**
	 * 已收货
	 */
	private int ReceivedCount;

	/**
	 * 退货中
	 */
	private int ReturningCount;

	/**
	 * 业务结束
	 */
	private int TransCloseCount;

	/**
	 * Fields are private and unannotated, so reflective binding such as Gson matches JSON keys to
	 * the field names as spelled, including DeliverdCount; the getters only expose them.
	 */
	public int getPendingPayCount() {
		return PendingPayCount;
	}

	public void setPendingPayCount(int pendingPayCount) {
		PendingPayCount = pendingPayCount;
	}

	public int getPendingDeliverCount() {
		return PendingDeliverCount;
	}

	public void setPendingDeliverCount(int pendingDeliverCount) {
		PendingDeliverCount = pendingDeliverCount;
	}

	public int getDeliverdCount() {
		return DeliverdCount;
	}

	public void setDeliverdCount(int deliverdCount) {
		DeliverdCount = deliverdCount;
	}

	public int getReceivedCount() {
		return ReceivedCount;
	}

	public void setReceivedCount(int receivedCount) {
		ReceivedCount = receivedCount;
	}

	public int getReturningCount() {
		return ReturningCount;
	}

	public void setReturningCount(int returningCount) {
		ReturningCount = returningCount;
	}

	public int getTransCloseCount() {
		return TransCloseCount;
	}

	public void setTransCloseCount(int transCloseCount) {
		TransCloseCount = transCloseCount;
	}

}
