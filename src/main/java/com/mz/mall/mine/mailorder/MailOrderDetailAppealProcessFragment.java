/*
 * Lists the appeal progress of one order and lets the user add a new appeal. The host sets the
 * order code and appeal type before initData runs. initData binds the adapter to the appeals list
 * and requests the refund detail; a non-empty parsed result replaces the list contents in place.
 * The add button starts MailOrderAddAppealDialogActivity through the host activity with request
 * code 1021, so the host gets the result rather than this fragment.
 */
package com.mz.mall.mine.mailorder;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.mz.mall.R;
import com.mz.platform.base.ApiHelper;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.ToastUtil;
import com.mz.platform.util.download.ApiHandler;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.OnClick;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 邮寄商品-订单详情-处理进度-申诉处理进度
 */
public class MailOrderDetailAppealProcessFragment extends BaseFragment {
	/**
	 * Created once in the constructor and shared with the adapter, so updates clear and refill it
	 * rather than replace it.
	 */
	private List<MailOrderAppealBean> appeals;
	private MailOrderAppealAdapter appealAdapter;
	private long orderCode;
	private long sendAppealType;

	@ViewInject(R.id.yh)
	private ListView mail_order_detail_appeal_listview;

	public MailOrderDetailAppealProcessFragment() {
		super();
		appeals = new ArrayList<MailOrderAppealBean>();
	}

	/**
	 * Unboxes the Long, so passing null throws NullPointerException. It must be called before
	 * initData for the code to reach the request.
	 */
	public void setOrderCode(Long OrderCode) {
		this.orderCode = OrderCode;
	}

	public void setSendAppealType(Long SendAppealType) {
		this.sendAppealType = SendAppealType;
	}

	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(),
				R.layout.cd, null);
		ViewUtils.inject(this, view);

		return view;
	}

	@Override
	public void initData() {
		appealAdapter = new MailOrderAppealAdapter(activity, appeals);
		mail_order_detail_appeal_listview.setAdapter(appealAdapter);
		
		RequestParams param = new RequestParams();
		param.put("OrderCode", orderCode);
		MailOrderApi.requestRefundDetail(
				activity, param, new ApiHandler<JSONObject>(this) {
					@Override
					public void onSuccess(JSONObject data) {
						if (!TextUtils.isEmpty(data.toString())) {
							List<MailOrderAppealBean> objs = MailOrderApi
									.parseAppeals(data.toString());
							// An empty or null result keeps whatever rows were shown before.
							if (objs != null && objs.size() > 0) {
								appeals.clear();
								appeals.addAll(objs);
								appealAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onError2(int statusCode, String data) {
						ToastUtil.show(activity,
								ApiHelper.getErrorDesc(data));
					}
				});
	}
	
	/*
	 * 事件处理方法
	 */
	@OnClick({ R.id.yi})
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yi:
			
				Intent intent = new Intent(getActivity(), MailOrderAddAppealDialogActivity.class);
				intent.putExtra("order_code", orderCode);
				intent.putExtra("tag_order_appeal_type", sendAppealType);
				getActivity().startActivityForResult(intent, 1021);
			break;
		}
	}
}
