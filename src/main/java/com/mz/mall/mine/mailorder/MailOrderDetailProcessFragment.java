/*
 * Shows the processing timeline of one mail order: initData binds a MailOrderTimelineAdapter to
 * processList, then requests the courier data for orderCode. On success it replaces the list
 * contents in place and notifies the adapter. The order code must be set before initData runs,
 * since it is read only when the request is built.
 */
package com.mz.mall.mine.mailorder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MailOrderDetailProcessFragment extends BaseFragment {
	private MailOrderTimelineAdapter processAdapter;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled rather than reassigned.
	 */
	private List<MailOrderProcessBean> processList = new ArrayList<MailOrderProcessBean>();
	@ViewInject(R.id.ym)
	private ListView mail_order_detail_process_listview;
	private long orderCode;
	
	/**
	 * Takes a boxed Long, matching the Long values the spec fragment puts under setOrderCode; a
	 * null argument throws when unboxed.
	 */
	public void setOrderCode(Long orderCode){
		this.orderCode = orderCode;
	}

	@Override
	public View getContainerView() {
		View containerView = View.inflate(getActivity(), R.layout.cf, null);
		ViewUtils.inject(this, containerView);
		return containerView;
	}

	@Override
	public void initData() {
		processAdapter = new MailOrderTimelineAdapter(activity, processList);
		mail_order_detail_process_listview.setAdapter(processAdapter);
		RequestParams params = new RequestParams();
		params.put("OrderCode", orderCode);
		MailOrderApi.requestCourier(activity,params, new ApiHandler<JSONObject>(MailOrderDetailProcessFragment.this) {

			@Override
			public void onSuccess(JSONObject result) {
				if(TextUtils.isEmpty(result.toString())){
					return;
				}
				List<MailOrderProcessBean> returnList;
				returnList = MailOrderApi.parseProcesses(result.toString());
				// A null or empty parse keeps the timeline already shown instead of blanking it.
				if(returnList != null && returnList.size() >0){
					processList.clear();
					processList.addAll(returnList);
					processAdapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void onError2(int errorCode, String errorInfo) {
				ToastUtil.show(activity, ApiHelper.getErrorDesc(errorInfo));
			}
		});
	}
	

}
