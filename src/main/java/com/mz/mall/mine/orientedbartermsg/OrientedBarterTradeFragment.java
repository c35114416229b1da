/*
 * Shows one page of trades for a single status, fetched from the sent or received list endpoint
 * according to type. setStatus and setType must be called before initData. initData builds the
 * request with a page size of 5 and the status, then creates the list adapter once, or on later
 * runs reloads it with the new URL and parameters. When the adapter reports a chosen order, the
 * hosting activity is asked for fresh status counts and then switches to that order's view;
 * refreshData lets the pager reload the list.
 */
package com.mz.mall.mine.orientedbartermsg;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.mz.mall.R;
import com.mz.mall.config.ApiUrls;
import com.mz.platform.base.BaseFragment;
import com.mz.platform.util.ResUtil;
import com.mz.platform.util.download.RequestParams;
import com.mz.platform.widget.pulltorefresh.PullToRefreshSwipeListView;

public class OrientedBarterTradeFragment extends BaseFragment{
	private int status;
	private int type;
	
	private PullToRefreshSwipeListView listView;
	private OrientedBarterTradeAdapter tradeListAdapter;
	public void setStatus(Integer status) {
		this.status = status;
	}
	
	public void setType(Integer type) {
		this.type = type;
	}
	
	@Override
	public View getContainerView() {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.fx, null);
		
		listView = (PullToRefreshSwipeListView) contentView.findViewById(R.id.ex);
		listView.getRefreshableView().setDividerHeight(ResUtil.getDimen(R.dimen.c));
		return contentView;
	}

	@Override
	public void initData() {
		RequestParams params = new RequestParams();
		// Five rows per request; the status is sent under the key Status.
		params.put("pageSize", 5);
		params.put("Status", status);
		
		String url = tradeListUrl();
		
		// The adapter is built once; later runs reuse it and reload the same side's list.
		if(tradeListAdapter == null){
			tradeListAdapter = new OrientedBarterTradeAdapter(getActivity(), listView, url, params,
					type, status);
		} else {
			tradeListAdapter.loadUrl(url, params);
		}
		listView.setAdapter(tradeListAdapter);
		tradeListAdapter.setEmptyTitleResId(R.string.a0_);//没有交换单
		tradeListAdapter.setEmptyImageResId(R.drawable.k0);
		tradeListAdapter.setEmptyTextResId(-1);
		tradeListAdapter.setListener(new OrientedBarterTradeAdapter.ResultListener() {

			@Override
			public void onResult(int orderCode, int orderStatus, int option, String desc) {
				onSpecialOrderSelected(orderCode, orderStatus, option, desc);
			}
		});
	}
	private String tradeListUrl(){
		// Any type other than the sent tab falls back to the received list.
		if(type == BarterTabConstants.TAB_TYPE_SENT){//发件箱
			return ApiUrls.SENT_TRADE_LIST;
		} else {
			return ApiUrls.RECEIVED_TRADE_LIST;
		}
	}
	
	private void onSpecialOrderSelected(int orderCode, int orderStatus, int option, String desc){
		FragmentActivity activity = getActivity();
		if(activity instanceof OrientedBarterTradeActivity) {
			OrientedBarterTradeActivity activityBarterTrade = ((OrientedBarterTradeActivity)activity);
			// Requests fresh status counts before the view switches to the chosen order.
			activityBarterTrade.getTradeStatusCount(false);
			activityBarterTrade.switchSpecialOrderFragment(orderCode, orderStatus, option, desc);
		}
	}
	
	/**刷新数据*/
	public void refreshData() {
		// Does nothing until initData has built the adapter.
		if(tradeListAdapter != null){
			tradeListAdapter.reload();
		}
	}
	
	/**刷新按钮样式*/
	public void updateTradeBtnStyle() {
		// Updates the buttons by reloading the whole list, the same as refreshData.
		if(tradeListAdapter != null){
			tradeListAdapter.reload();
		}
	}

}
