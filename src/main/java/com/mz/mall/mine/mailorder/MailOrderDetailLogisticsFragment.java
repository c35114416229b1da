/*
 * Shows the courier name and number for an order and the list of its delivery steps. initData
 * reads the detail bean from the host activity and fills the two labels. The host is
 * MailOrderDetailActivity, or otherwise MailOrderSendAppealActivity. It then requests the courier
 * steps for the order code set beforehand. The parsed steps replace the shared list in place, and
 * the adapter is notified.
 */
package com.mz.mall.mine.mailorder;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mz.mall.R;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 邮寄商品-订单详情-处理进度-物流信息
 */
public class MailOrderDetailLogisticsFragment extends BaseFragment {
	private long orderCode;
	private List<MailOrderProcessBean> processes;
	private MailOrderProcessAdapter logisticsAdapter;

	@ViewInject(R.id.yj)
	private TextView mTvShippingName;
	@ViewInject(R.id.yk)
	private TextView mTvShippingNo;
	@ViewInject(R.id.yl)
	private ListView mail_order_detail_logistics_listview;

	public MailOrderDetailLogisticsFragment() {
		super();
		// The list outlives each adapter, and every initData wraps it again.
		processes = new ArrayList<MailOrderProcessBean>();
	}

	public void setOrderCode(Long OrderCode) {
		this.orderCode = OrderCode;
	}

	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(),
				R.layout.ce, null);
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void initData() {
		
		MailOrderDetailBean mDetail= null;
		// Any host other than MailOrderDetailActivity is cast to MailOrderSendAppealActivity, so a
		// third kind of host would throw ClassCastException.
		if (activity instanceof MailOrderDetailActivity) {
			mDetail = ((MailOrderDetailActivity)activity).mailOrderDetailBean;
		}else {
			mDetail = ((MailOrderSendAppealActivity)activity).mailOrderDetailBean;
		}
		// The host's bean is null before its detail arrives. An empty bean is used instead, so the
		// labels get its default field values rather than failing.
		if (mDetail==null) {
			mDetail = new MailOrderDetailBean();
		}
		mTvShippingName.setText(ResUtil.getString(R.string.n3)+mDetail.ShippingName);
		mTvShippingNo.setText(ResUtil.getString(R.string.n4)+mDetail.ShippingNo);
		
		// The host calls initData again once its detail has loaded; the courier's steps are
		// asked for the order each time.
		logisticsAdapter = new MailOrderProcessAdapter(activity, processes);
		mail_order_detail_logistics_listview.setAdapter(logisticsAdapter);
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderCode);
		MailOrderApi.requestCourier(activity, params, new ApiHandler<JSONObject>(this) {

			@Override
			public void onSuccess(JSONObject result) {
				List<MailOrderProcessBean> returnList = MailOrderApi.parseProcesses(result.toString());
				// A null parse keeps the old rows, while an empty list clears them.
				if (returnList != null) {
					processes.clear();
					processes.addAll(returnList);
					logisticsAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onError2(int errorCode, String errorInfo) {
				// the process tab beside this one asks the same and shows the error
			}
		});
	}
}
