/*
 * Shows one tab of exchange orders in a pull-to-refresh list. The activity sets the tab type
 * before the fragment is shown, and initData builds an adapter that queries the exchange order
 * list URL with SearchType equal to that type.
 */
package com.mz.mall.mine.exchangeorder;

import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.util.view.ViewInject;
import com.mz.platform.util.view.ViewUtils;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class MyExchangeOrderFragment extends BaseFragment {
	@ViewInject(R.id.yn)
	private PullToRefreshSwipeListView mListView;
	private int type;
	private MyExchangeOrderAdapter adapter;

	public void setType(Integer type) {
		this.type = type;
	}

	public MyExchangeOrderAdapter getAdapter() {
		return adapter;
	}

	@Override
	public View getContainerView() {
		View view = View.inflate(getActivity(), R.layout.cg, null);
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		params.put("SearchType", type);
		// Each call replaces the adapter, so pay acts on the most recently loaded list.
		adapter = new MyExchangeOrderAdapter(context, mListView, ApiUrls.exchangeOrderListUrl, params, type);
		adapter.setEmptyTitleResId(R.string.om);
		adapter.setEmptyImageResId(R.drawable.k0);
		adapter.setEmptyTextResId(-1);
		mListView.setAdapter(adapter);
	}

	/**
	 * Relies on initData having run, since adapter is assigned only there.
	 */
	public void pay() {
		adapter.payOrders();
	}

}
