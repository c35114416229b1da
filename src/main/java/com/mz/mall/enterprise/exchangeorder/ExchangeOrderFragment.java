/*
 * Loads one tab of the exchange order list into a pull-to-refresh list, taking the source, address
 * and organization from the host ExchangeOrderHomeActivity. initData sends the request through a
 * single adapter that is created on the first call and reloaded on later calls. setType must come
 * before that first call for its search type to take effect.
 */
package com.mz.mall.enterprise.exchangeorder;

import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class ExchangeOrderFragment extends BaseFragment {
	@ViewInject(R.id.ex)
	private PullToRefreshSwipeListView mListView;
	private ExchangeOrderListAdapter adapter;
	private int searchType = 0;//查询类型
	private int whereFrom = 1;

	public void setType(Integer type) {
		searchType = type;
	}

	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(), R.layout.ef, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		sendOrderListReq();
	}

	public void sendOrderListReq() {
		// hostActivity must be an ExchangeOrderHomeActivity; these values are read again on each
		// call, so a reload picks up any changes made there.
		whereFrom = ((ExchangeOrderHomeActivity)hostActivity).whereFrom;
		long exchangeAddressCode = ((ExchangeOrderHomeActivity)hostActivity).exchangeAddressCode;
		// Without a positive address code no request is made, and the list keeps its current
		// adapter or stays empty.
		if (exchangeAddressCode > 0) {
			RequestParams params = new RequestParams();
			params.put("pageSize", 10);
			params.put("SearchType", searchType);
			params.put("AddrCode", exchangeAddressCode);
			String url = ApiUrls.exchangeOrderList;
			// A whereFrom of 2 switches to the organization list endpoint and adds that
			// organization's OrgCode.
			if (whereFrom == 2) {
				params.put("OrgCode", ((ExchangeOrderHomeActivity) hostActivity).orgCode);
				url = ApiUrls.orgExchangeOrderList;
			}
			if (adapter == null) {
				adapter = new ExchangeOrderListAdapter(this.getActivity(), mListView, url, params, searchType);
			} else {
				adapter.loadUrl(url, params);
			}
			mListView.setAdapter(adapter);
			adapter.setEmptyTitleResId(R.string.om);
			adapter.setEmptyImageResId(R.drawable.k0);
			adapter.setEmptyTextResId(-1);
		}
	}
	
	

}
